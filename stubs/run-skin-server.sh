#!/bin/sh
# Starts the stand-in of Mojang's profile, session and skin services on 127.0.0.1 (after the build).
# Arguments: --port N (default 8765) and --skins DIR (default skins): <name>.png is a player's skin,
# an empty <name>.slim marks the slim model, <name>.cape.png is their cape; uploads land there too.
top=$(cd "$(dirname "$0")/.." && pwd)
exec java -cp "$top/stubs/skinserver/target/skin-server.jar:$top/stubs/client/target/lib/gson-2.11.0.jar" \
    standin.skins.SkinServer "$@"
