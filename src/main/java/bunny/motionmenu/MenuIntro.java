package bunny.motionmenu;

/**
 * Drives the first-opening slide-in and fade.
 */
public final class MenuIntro {
    /**
     * 0 until begin() is called, so elapsed time is huge and progress is 1, meaning no intro.
     */
    private static long start;

    private MenuIntro() {
    }

    /** Restart the intro clock. Call when the menu screen opens. */
    public static void begin() {
        start = System.currentTimeMillis();
    }

    /** 0 = just appeared, 1 = fully settled. Eased out. */
    public static float progress(int delayMs) {
        return progress(delayMs, MenuConfig.get().introAnimation);
    }

    /** Same clock and easing, gated by a caller-chosen toggle. */
    public static float progress(int delayMs, boolean enabled) {
        MenuConfig config = MenuConfig.get();
        if (!enabled) {
            return 1f;
        }
        // At least 1 ms, so the division below is safe.
        int duration = Math.max(1, config.introDurationMs);
        long elapsed = System.currentTimeMillis() - start - delayMs;
        if (elapsed <= 0) {
            return 0f;
        }
        if (elapsed >= duration) {
            return 1f;
        }
        float t = (float) elapsed / duration;
        float inverse = 1f - t;
        // Example: half way, t = 0.5 gives 1 - 0.125 = 0.875.
        return 1f - inverse * inverse * inverse; // cubic ease-out
    }

    /** A delay that makes a list of n items settle one after another. */
    public static int stagger(int index) {
        // Negative settings count as 0. Example: index 3 at 45 ms gives 135 ms.
        return index * Math.max(0, MenuConfig.get().introStaggerMs);
    }

    /** Pixel offset along X for a panel flying in from a side. */
    public static float offsetX(MenuConfig.Dir from, float progress) {
        return from.dx * (1f - progress) * MenuConfig.get().introDistance;
    }

    /** Pixel offset along Y for a panel flying in from top or bottom. */
    public static float offsetY(MenuConfig.Dir from, float progress) {
        return from.dy * (1f - progress) * MenuConfig.get().introDistance;
    }

    /** Fade an ARGB colour by 0..1. */
    public static int fade(int argb, float progress) {
        // >>> keeps the sign bit out of alpha. Example: 0xFF at 0.5 gives 127.
        int alpha = (int) (((argb >>> 24) & 0xFF) * progress);
        return (alpha << 24) | (argb & 0x00FFFFFF);
    }
}
