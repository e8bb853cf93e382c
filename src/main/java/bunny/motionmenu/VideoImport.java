package bunny.motionmenu;

import net.minecraft.client.gui.screens.Screen;

/**
 * What the menu needs from the Video Loader companion mod. The companion provides the
 * implementation through an entrypoint; see {@link VideoLoader}.
 */
public interface VideoImport {
    /**
     * The import dialog: a file picker for one or many clips, the name fields when there is
     * exactly one, and the advanced section for trimming and speed.
     */
    void openImporter(Screen parent);

    /** The running imports as they happen - the progress overlay. */
    void openOverlay(Screen parent);

    /** The decoder setup page that imports jump to when a clip cannot be read. */
    void openDecoderSetup(Screen parent);

    /** Whether an import is in flight. */
    boolean running();

    /** The clip currently being processed, for the overlay's label. */
    String file();

    /** The background it will become. */
    String backgroundName();

    /** The progress in [0,1] shown on the overlay's bar. */
    float progress();

    /** Frames decoded so far, for the overlay's figure. */
    int done();

    /** Collects the finished import, or null while it runs. */
    Result take();

    /**
     * @param name   what the background is called
     * @param frames how many frames it decoded into
     * @param error  why it could not be made, or null on success
     */
    record Result(String name, int frames, String error, boolean cancelled) {
        /**
         * Failure depends on error alone. The cancelled flag is separate, so a cancelled import
         * counts as failed only if it also carries an error.
         */
        public boolean failed() {
            return error != null;
        }
    }
}
