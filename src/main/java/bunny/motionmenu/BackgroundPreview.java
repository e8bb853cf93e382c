package bunny.motionmenu;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * One continuously playing, downscaled preview per background for the browser.
 *
 * Frames are decoded on a small worker pool a few at a time, ahead of the
 * playhead. Backgrounds with more frames than their share of the budget keep
 * only a forward window of decoded frames and evict the rest.
 */
public final class BackgroundPreview {

    /**
     * Every frame is stretched to exactly this size, whatever its aspect ratio.
     */
    private static final int WIDTH = 320;
    private static final int HEIGHT = 180;

    private static final int LOOKAHEAD = 10;
    private static final int DECODERS = 4;
    /**
     * Cap on decodes queued or running per player, so one background cannot fill the shared pool.
     */
    private static final int IN_FLIGHT = 2;

    /** One browser shares these between every listed background. */
    private static final int FRAME_BUDGET = 600;

    /** Bounds of each background's share of the frame budget. */
    private static final int MIN_FRAMES = 40;
    /**
     * Share is FRAME_BUDGET / players clamped to these bounds: 3 players give 200, capped to 120;
     * 20 players give 30, raised to 40.
     */
    private static final int MAX_FRAMES = 120;

    private static final Map<String, Player> players = new HashMap<>();

    /**
     * Daemon threads so the pool never keeps the game process alive.
     */
    private static final ExecutorService worker = Executors.newFixedThreadPool(DECODERS, task -> {
        Thread thread = new Thread(task, "motionmenu-preview");
        thread.setDaemon(true);
        return thread;
    });

    private BackgroundPreview() {
    }

    /**
     * Null until the background has a decoded frame on screen.
     */
    public static Identifier of(String background) {
        return players.computeIfAbsent(background, Player::new).frame();
    }

    public static void keepOnly(Set<String> visible) {
        Iterator<Map.Entry<String, Player>> entries = players.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, Player> entry = entries.next();
            if (!visible.contains(entry.getKey())) {
                entry.getValue().close();
                entries.remove();
            }
        }
    }

    public static void stopAll() {
        keepOnly(Set.of());
    }

    private static final class Player {
        private final String background;
        /** preview_ and the name, as BackgroundLibrary.textureId builds it. */
        private final Identifier id;
        private final Map<Integer, NativeImage> ready = new ConcurrentHashMap<>();
        /** Frames whose bytes did not decode; playback passes over them and they are not queued again. */
        private final Set<Integer> failed = ConcurrentHashMap.newKeySet();
        /**
         * Null until listed and again after close; decode compares against it by identity to spot
         * stale work.
         */
        private volatile List<Source> frames;
        private volatile boolean listing;
        private volatile boolean windowed;
        /** Number of decodes queued or running for this player. */
        private final AtomicInteger inFlight = new AtomicInteger();
        private DynamicTexture texture;
        /**
         * Negative means nothing has been uploaded yet.
         */
        private int uploaded = -1;
        private long shownAt;

        Player(String background) {
            this.background = background;
            this.id = BackgroundLibrary.textureId("preview_", background);
        }

        Identifier frame() {
            if (frames == null) {
                list();
                return null;
            }
            if (frames.isEmpty()) return null;

            long now = System.currentTimeMillis();
            // Next frame, wrapping: with 5 frames, after 4 comes 0.
            int want = uploaded < 0 ? 0 : (uploaded + 1) % frames.size();
            // Frames that did not decode are passed over.
            for (int n = 0; n < frames.size() && failed.contains(want); n++) want = (want + 1) % frames.size();
            // The first frame shows as soon as it is decoded; later ones wait a full step.
            boolean due = uploaded < 0 || now - shownAt >= step();
            // If the next frame is not decoded yet, the current one stays up and playback waits.
            if (due && ready.containsKey(want)) {
                if (texture == null) {
                    texture = new DynamicTexture("motionmenu-preview", WIDTH, HEIGHT, false);
                    Minecraft.getInstance().getTextureManager().register(id, texture);
                }
                texture.getPixels().copyFrom(ready.get(want));
                texture.upload();
                uploaded = want;
                shownAt = now;
                // Drops only frames outside the lookahead window from the shown one.
                evict(want);
            }
            // Decode the frames ahead of the playhead.
            prefetch(uploaded < 0 ? 0 : uploaded + 1);

            return uploaded < 0 ? null : id;
        }

        private long step() {
            // 24 fps gives 41 ms per frame; the max guards a zero or negative setting.
            return 1000L / Math.max(1, MenuConfig.get().animationFps);
        }

        private void list() {
            // Stops a second listing from being queued while the first is still running.
            if (listing) return;
            listing = true;
            worker.execute(() -> {
                List<Source> all = read(background);
                // Uses the number of players present when the worker runs.
                int share = Math.max(MIN_FRAMES, Math.min(MAX_FRAMES, FRAME_BUDGET / Math.max(1, players.size())));
                // Sources longer than their share keep only a window of decoded
                // frames; the rest decode once and stay ready.
                windowed = all.size() > share;
                // Written after windowed, so a thread that sees the list also sees the matching
                // flag.
                frames = all;
            });
        }

        private void evict(int showing) {
            if (!windowed) return;
            int size = frames.size();
            for (Map.Entry<Integer, NativeImage> entry : ready.entrySet()) {
                // Distance ahead of the shown frame, wrapping: with 50 frames, showing 48, frame 2
                // is 4 ahead and kept.
                int ahead = (entry.getKey() - showing + size) % size;
                if (ahead > LOOKAHEAD) {
                    ready.remove(entry.getKey());
                    entry.getValue().close();
                }
            }
        }

        private void prefetch(int from) {
            // Snapshot so each queued decode is tied to this list and can tell when it went stale.
            List<Source> sources = frames;
            for (int i = 0; i < LOOKAHEAD; i++) {
                // The rest of the window is queued on later calls once slots free up.
                if (inFlight.get() >= IN_FLIGHT) return;
                int index = (from + i) % sources.size();
                if (ready.containsKey(index) || failed.contains(index)) continue;
                inFlight.incrementAndGet();
                worker.execute(() -> {
                    try {
                        decode(sources, index);
                    } finally {
                        inFlight.decrementAndGet();
                    }
                });
            }
        }

        private void decode(List<Source> sources, int index) {
            // Stale after a keepOnly/close — a frame would leak unreleased.
            if (sources != frames || ready.containsKey(index)) return;
            try (NativeImage full = NativeImage.read(sources.get(index).bytes())) {
                NativeImage small = new NativeImage(WIDTH, HEIGHT, false);
                full.resizeSubRectTo(0, 0, full.getWidth(), full.getHeight(), small);
                // Checked again after the put because close may have run during the decode; the
                // image would otherwise never be freed.
                ready.put(index, small);
                if (sources != frames && ready.remove(index, small)) small.close();
            } catch (Exception e) {
                failed.add(index);
            }
        }

        void close() {
            // Cleared first so decodes still running see themselves stale and close their own
            // images.
            frames = null;
            // Each image is closed by whoever removes it, this or a decode that finds itself stale.
            for (Integer index : ready.keySet()) {
                NativeImage image = ready.remove(index);
                if (image != null) image.close();
            }
            if (texture != null) {
                Minecraft.getInstance().getTextureManager().release(id);
                texture = null;
            }
        }
    }

    /**
     * Bytes are read only at decode time, so listing a background loads no frame data.
     */
    private interface Source {
        byte[] bytes() throws Exception;
    }

    private static List<Source> read(String background) {
        List<Source> frames = new ArrayList<>();
        if (BackgroundLibrary.isPack(background)) {
            for (Identifier id : BackgroundLibrary.packFrameIds(background)) {
                frames.add(() -> BackgroundLibrary.packFrame(id));
            }
            return frames;
        }
        if (BackgroundLibrary.BUILT_IN.equals(background)) {
            // Bundled frames are numbered from 0 with no gaps; the first missing number ends the
            // list.
            for (int i = 0; ; i++) {
                String path = "/assets/motionmenu/frames/" + i + ".png";
                if (BackgroundPreview.class.getResource(path) == null) break;
                frames.add(() -> {
                    try (InputStream in = BackgroundPreview.class.getResourceAsStream(path)) {
                        return in.readAllBytes();
                    }
                });
            }
            return frames;
        }
        for (Path frame : BackgroundLibrary.frames(background)) {
            frames.add(() -> Files.readAllBytes(frame));
        }
        return frames;
    }
}
