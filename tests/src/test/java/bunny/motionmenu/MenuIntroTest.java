/*
 * Checks MenuIntro's timing and alpha fade in the test JVM. begin() starts the clock,
 * progress(delay) gives the eased share of introDurationMs, and fade scales only a colour's top
 * byte. Each test resets the shared MenuConfig afterwards because it changes its fields.
 */
package bunny.motionmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** MenuIntro's easing, in-process. A negative delay places the clock that far into the intro. */
class MenuIntroTest {
    @BeforeAll
    static void load() {
        InProcess.game();
    }

    @AfterEach
    void defaults() {
        MenuConfig.get().resetToDefaults(true);
    }

    @Test
    void progressEasesOutCubicallyAfterItsDelay() {
        MenuConfig.get().introDurationMs = 1_000_000;
        MenuIntro.begin();
        // A positive delay of 5,000 means the entry hasn't started yet, so it stays at 0.
        assertEquals(0f, MenuIntro.progress(5_000));
        // A quarter of the way in gives 1 - 0.75^3 = 0.578125, and halfway gives 1 - 0.5^3 =
        // 0.875. The 1,000,000 ms length keeps the real milliseconds the test takes inside the
        // tolerance.
        assertEquals(0.578125f, MenuIntro.progress(-250_000), 1e-3f);
        assertEquals(0.875f, MenuIntro.progress(-500_000), 1e-3f);
        assertEquals(1f, MenuIntro.progress(-1_000_000));
    }

    @Test
    void disabledIntroIsAlwaysSettled() {
        MenuConfig.get().introDurationMs = 1_000_000;
        MenuIntro.begin();
        assertEquals(1f, MenuIntro.progress(0, false));
        MenuConfig.get().introAnimation = false;
        assertEquals(1f, MenuIntro.progress(5_000));
    }

    @Test
    void fadeScalesOnlyTheAlpha() {
        // 0xFF * 0.5 = 127.5 becomes 0x7F, so the alpha is cut down rather than rounded. The
        // 0x5599FF part is untouched.
        assertEquals(0x7F5599FF, MenuIntro.fade(0xFF5599FF, 0.5f));
        assertEquals(0x005599FF, MenuIntro.fade(0xFF5599FF, 0f));
        assertEquals(0xFF5599FF, MenuIntro.fade(0xFF5599FF, 1f));
    }
}
