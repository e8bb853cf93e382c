// Stand-in for Minecraft's Resource: one file served by a pack or the class path.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Resource {
    private final String sourcePackId;
    private final URL url;

    public Resource(String sourcePackId, URL url) { this.sourcePackId = sourcePackId; this.url = url; }

    public String sourcePackId() { return sourcePackId; }

    public InputStream open() throws IOException { return url.openStream(); }
}
