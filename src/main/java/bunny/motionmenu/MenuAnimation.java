package bunny.motionmenu;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Full-screen, animated background.
 *
 * A background is either the built-in frames, a background pack, or a folder
 * of frames. Whatever it is, it is played frame by frame at the configured speed,
 * and upcoming frames are decoded ahead on worker threads.
 */
public final class MenuAnimation {
    /** The mod id. Frames are bundled under assets/{MOD_ID}/frames. */
    public static final String MOD_ID = "motionmenu";

    /**
     * Every frame is uploaded into this one texture id, so only one background can be on screen at
     * a time; it is registered on the first upload after each load.
     */
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(MOD_ID, "menu_frame");

    /** How many frames ahead are read on the worker thread. */
    private static final int LOOKAHEAD = 8;

    /** Number of decoder threads reading ahead in parallel. */
    private static final int DECODERS = 3;

    /** Placeholder stored while a frame is being decoded in the background. */
    private static final NativeImage PENDING = new NativeImage(1, 1, false);

    /** Placeholder stored for a frame that could not be decoded, so playback passes over it. */
    private static final NativeImage FAILED = new NativeImage(1, 1, false);

    private static MenuAnimation instance;

    /** The encoded PNGs to play, in order. Swapped out whole on reload. */
    private volatile List<byte[]> encoded = List.of();
    /** Decoded frames by index, filled in by the worker ahead of playback. */
    private final Map<Integer, NativeImage> decoded = new ConcurrentHashMap<>();
    /**
     * Daemon threads, so pending decodes never keep the game process alive on exit; all DECODERS
     * threads share one name.
     */
    private final ExecutorService worker = Executors.newFixedThreadPool(DECODERS, r -> {
        Thread t = new Thread(r, "motionmenu-decoder");
        t.setDaemon(true);
        return t;
    });

    /** The background these frames were loaded for. */
    private String loadedBackground;
    private DynamicTexture texture;
    /** The frame on screen, and the frame uploaded into the texture. */
    private int playing;
    private long shownAt;
    private int width, height;
    /**
     * No frame has index -1, so the first due frame after a load is always uploaded.
     */
    private int uploaded = -1;

    private MenuAnimation() {
        load();
    }

    public static MenuAnimation get() {
        if (instance == null) {
            instance = new MenuAnimation();
        }
        return instance;
    }

    /** Drop the loaded frames (and GPU texture) so a changed background is picked up. */
    public static void reload() {
        if (instance != null) {
            instance.load();
        }
    }

    /** Holders that want the world blurred, and how much, via requestBlur(). */
    private static final Map<Object, int[]> blurHolders = new WeakHashMap<>();

    private static int blurBefore = -1;
    private static int forcedDim;

    /**
     * Blur and dim behind the open menu at the given strength, until released.
     * Several holders may hold the request at once; the strongest applies, and
     * the blur setting from before the first request is restored once all are gone.
     */
    public static void requestBlur(Object holder, int percent, int dimPercent) {
        // The setting is captured only when the first holder arrives, so a value already raised by
        // an earlier request is never recorded as the one to restore.
        if (blurHolders.isEmpty()) {
            blurBefore = Minecraft.getInstance().options
                    .getMenuBackgroundBlurriness();
        }
        // A second request from the same holder replaces its first one rather than adding to it.
        blurHolders.put(holder, new int[] {percent, dimPercent});
        applyBlur();
    }

    public static void releaseBlur(Object holder) {
        // Releasing a holder that holds nothing, or releasing twice, leaves the setting alone.
        if (blurHolders.remove(holder) != null) {
            applyBlur();
        }
    }

    private static void applyBlur() {
        int blur = 0;
        int dim = 0;
        for (int[] wanted : blurHolders.values()) {
            blur = Math.max(blur, wanted[0]);
            dim = Math.max(dim, wanted[1]);
        }
        forcedDim = dim;
        // -1 means nothing was ever captured, so 0 is restored. Example: setting 5 before,
        // requests of 3 and 8, gives 8; once both are released it goes back to 5.
        int restore = blurBefore < 0 ? 0 : blurBefore;
        // Blur is never set below the value from before the first request.
        Minecraft.getInstance().options.menuBackgroundBlurriness()
                .set(blurHolders.isEmpty() ? restore : Math.max(restore, blur));
    }

    /** How many frames the background animation currently has. */
    public int frameCount() {
        return encoded.size();
    }

    /** Keep the raw bytes of every frame so playback can start before decoding. */
    private void load() {
        String background = MenuConfig.get().background;
        List<byte[]> frames = BackgroundLibrary.BUILT_IN.equals(background)
                ? loadFromJar()
                : BackgroundLibrary.isPack(background)
                        ? BackgroundLibrary.packFrames(background)
                        : loadFromFolder(background);
        // A selected background that no longer exists falls back to the default,
        // rather than showing nothing at all.
        if (frames.isEmpty() && !BackgroundLibrary.BUILT_IN.equals(background)) {
            frames = loadFromJar();
        }
        // Resetting playback and clearing the texture makes the next draw show frame 0 at once,
        // sized to the new frames. Decoded frames not yet shown are freed.
        decoded.values().forEach(image -> {
            if (image != PENDING && image != FAILED) image.close();
        });
        decoded.clear();
        uploaded = -1;
        playing = 0;
        shownAt = 0L;
        texture = null;
        loadedBackground = background;
        // A new immutable list each load; prefetch tasks compare it by identity to drop work
        // queued for a replaced list.
        encoded = List.copyOf(frames);
    }

    private List<byte[]> loadFromJar() {
        List<byte[]> frames = new ArrayList<>();
        // Reads 0.png, 1.png and so on until the first missing index, so a gap ends the sequence;
        // a read error also stops there and keeps the frames read so far.
        for (int i = 0; ; i++) {
            String path = "/assets/" + MOD_ID + "/frames/" + i + ".png";
            try (InputStream in = MenuAnimation.class.getResourceAsStream(path)) {
                if (in == null) {
                    break;
                }
                frames.add(in.readAllBytes());
            } catch (IOException e) {
                break;
            }
        }
        return frames;
    }

    private List<byte[]> loadFromFolder(String background) {
        List<byte[]> frames = new ArrayList<>();
        // Unreadable files are skipped, so the remaining frames close up in BackgroundLibrary
        // order.
        for (Path frame : BackgroundLibrary.frames(background)) {
            try {
                frames.add(Files.readAllBytes(frame));
            } catch (IOException ignored) {
            }
        }
        return frames;
    }

    private int frameMs() {
        int fps = Math.max(1, MenuConfig.get().animationFps);
        // fps is clamped to at least 1 to avoid dividing by zero. 10 fps gives 100 ms; above 1000
        // fps this is 0 and every draw is due.
        return 1000 / fps;
    }

    /**
     * Decode a frame on the caller's thread. Only used while nothing is on screen yet. Gives FAILED
     * for bytes that are not an image.
     */
    private NativeImage decodeNow(int index) {
        // Read the volatile list once so the bounds check and get() see the same list.
        List<byte[]> frames = encoded;
        if (index >= frames.size()) {
            return null;
        }
        try {
            return NativeImage.read(frames.get(index));
        } catch (Exception e) {
            return FAILED;
        }
    }

    /** Read ahead up to LOOKAHEAD frames on the worker thread, once each. */
    private void prefetch(int from) {
        List<byte[]> frames = encoded;
        for (int i = 0; i < LOOKAHEAD; i++) {
            // Wraps around the end. With fewer than LOOKAHEAD frames an index repeats, and
            // putIfAbsent queues it only once. encoded must be non-empty here, or this divides by
            // zero; draw() returns before that.
            int index = (from + i) % frames.size();
            // PENDING claims the index, so each frame is queued once until it is shown or passed over.
            if (decoded.putIfAbsent(index, PENDING) == null) {
                worker.execute(() -> {
                    try {
                        if (frames == encoded) {
                            NativeImage image = NativeImage.read(frames.get(index));
                            // Checked again, as a reload during the decode makes this frame stale.
                            if (frames == encoded) {
                                decoded.put(index, image);
                            } else {
                                image.close();
                            }
                        } else {
                            decoded.remove(index); // reloaded under us
                        }
                    } catch (Exception e) {
                        // FAILED lets playback pass over the frame; it is tried again on its next turn.
                        if (frames == encoded) {
                            decoded.put(index, FAILED);
                        }
                    }
                });
            }
        }
    }

    /** Draw the current frame at the menu's opacity. Returns false if there is no image. */
    public boolean draw(GuiGraphicsExtractor gfx, boolean inWorld, boolean mayBlur) {
        // The background was changed since these frames were loaded.
        if (!MenuConfig.get().background.equals(loadedBackground)) {
            load();
        }
        if (encoded.isEmpty()) {
            return false;
        }

        long now = System.currentTimeMillis();
        // Before any texture exists the current frame is shown; after that the next one, wrapping.
        // Example: 12 frames, playing 11, want is 0.
        int want = texture == null ? playing : (playing + 1) % encoded.size();

        // Advance at most one frame per call, and only once its time has come.
        boolean due = texture == null || now - shownAt >= frameMs();

        // With a single frame, want equals uploaded after the first upload, so nothing is uploaded
        // again.
        if (due && want != uploaded) {
            NativeImage image = decoded.get(want);
            // A frame still decoding counts as not ready; the current frame stays up rather than
            // skipping ahead.
            if (image == PENDING) {
                image = null;
            }
            if (image == null && texture == null) {
                image = decodeNow(want); // only before anything is on screen
            }
            if (image == FAILED) {
                // A frame that does not decode is passed over; with nothing on screen yet, the next
                // draw tries the frame after it.
                decoded.remove(want);
                playing = texture == null ? (want + 1) % encoded.size() : want;
            } else if (image != null) {
                // Shown frames leave the map so the next loop round decodes them again.
                decoded.remove(want);
                playing = want;
                shownAt = now;
                if (texture == null) {
                    width = image.getWidth();
                    height = image.getHeight();
                    // Width and height come from the first frame shown after a load and also drive
                    // the cover scaling below.
                    texture = new DynamicTexture("motionmenu", width, height, false);
                    Minecraft.getInstance().getTextureManager().register(TEXTURE, texture);
                }
                texture.setPixels(image);
                texture.upload();
                uploaded = want;
            }
        }
        // Runs on every call, not only when a frame was due, so decoding keeps ahead of playback.
        prefetch(playing + 1);

        if (texture == null) {
            return false; // first frame could not be decoded yet
        }

        int screenWidth = gfx.guiWidth();
        int screenHeight = gfx.guiHeight();
        // Cover scaling: the image fills the screen and is cropped on the long side. Example:
        // 400x200 on 320x240 gives max(0.8, 1.2) = 1.2, drawn 480x240 at x = -80.
        float scale = Math.max(screenWidth / (float) width, screenHeight / (float) height);
        int drawWidth = Math.round(width * scale);
        int drawHeight = Math.round(height * scale);
        int x = (screenWidth - drawWidth) / 2;
        int y = (screenHeight - drawHeight) / 2;

        MenuConfig config = MenuConfig.get();
        // The opacity setting applies only in a world; the menu background is always fully opaque.
        int opacity = inWorld ? config.inGameOpacity : 100;
        paint(gfx, x, y, drawWidth, drawHeight, alpha(opacity));

        // Blur what has been drawn so far when blur is configured or requested,
        // then dim the whole screen.
        if (mayBlur && (config.backgroundBlur > 0 || !blurHolders.isEmpty())) {
            // Blur applies to everything drawn before this stratum, the background included.
            gfx.nextStratum();
            gfx.blurBeforeThisStratum();
        }
        int dim = Math.max(config.backgroundDim, forcedDim);
        if (dim > 0) {
            // Black at the given alpha. Example: 50 gives 127, so 0x7F000000.
            gfx.fill(0, 0, screenWidth, screenHeight, alpha(dim) << 24);
        }
        return true;
    }

    private static int alpha(int percent) {
        // Clamped to 0..255 so an out-of-range setting cannot spill into the colour bytes when
        // shifted. Example: 85 gives 216.
        return Math.max(0, Math.min(255, percent * 255 / 100));
    }

    private void paint(GuiGraphicsExtractor gfx, int x, int y, int w, int h, int a) {
        // White tint, so the texture keeps its own colours and only alpha changes.
        gfx.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y, 0.0f, 0.0f, w, h, width, height, width, height,
                a << 24 | 0x00FFFFFF);
    }
}
