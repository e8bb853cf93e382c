#!/bin/sh
# Starts the stand-in client (Minecraft and Fabric Loader stand-ins) with the built mod; the client reads
# its commands from standard input. --with-video puts the Video Loader stand-in on the class path too;
# every other argument goes to the client (--gameDir, --username, --uuid, --accessToken, --width, --height).
top=$(cd "$(dirname "$0")/.." && pwd)
cp="$top/stubs/client/target/stand-in-client.jar:$top/stubs/client/target/lib/*:$top/mod/target/motionmenu.jar"
if [ "$1" = --with-video ]; then
    cp="$cp:$top/stubs/videoloader/target/video-loader.jar"
    shift
fi
# tinyfd asks zenity when DISPLAY is set; the stand-in zenity answers from `pick`.
PATH="$top/stubs:$PATH" DISPLAY="${DISPLAY:-:0}" STANDIN_PICK="${STANDIN_PICK:-$(mktemp -u)}" \
    exec java -Djava.awt.headless=true $JAVA_OPTS -cp "$cp" net.fabricmc.loader.launch.Knot "$@"
