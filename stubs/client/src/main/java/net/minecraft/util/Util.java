// Stand-in for Minecraft's Util: the platform's "open" actions print what would open.
package net.minecraft.util;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;

public final class Util {
    private Util() {}

    /**
     * Always LINUX, and its actions only print; Minecraft detects the host and opens.
     */
    public static OS getPlatform() { return OS.LINUX; }

    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

    public enum OS {
        LINUX;

        public void openUri(String uri) { say("open uri " + uri); }
        public void openUri(URI uri) { openUri(uri.toString()); }
        public void openPath(Path path) { say("open path " + path.toAbsolutePath()); }
        public void openFile(File file) { openPath(file.toPath()); }

        private static void say(String line) {
            System.out.println(line);
            System.out.flush();
        }
    }
}
