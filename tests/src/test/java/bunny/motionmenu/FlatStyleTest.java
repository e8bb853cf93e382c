/*
 * Checks FlatStyle's fill and edge colours and its exit test against the default palette,
 * including which flag wins when several are set.
 */
package bunny.motionmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

/** The flat look's colour rules, with the default palette. */
class FlatStyleTest {
    @Test
    void disabledWinsThenExitThenHover() {
        InProcess.game();
        // The palette is reset first so each expected value is a default.
        MenuConfig.get().resetToDefaults(true); // other in-process tests may have changed the palette
        assertEquals(0x73CC2222, FlatStyle.fill(false, true, true), "disabled: blocked colour, idle alpha");
        assertEquals(0x8CFF5555, FlatStyle.fill(true, true, true));
        assertEquals(0x8C808080, FlatStyle.fill(true, true, false));
        assertEquals(0x4D808080, FlatStyle.edge(true, false, false), "faint edge at rest");
        assertEquals(0x99FF5555, FlatStyle.edge(true, true, true));
        assertEquals(0x99CC2222, FlatStyle.edge(false, false, true));
        assertTrue(FlatStyle.isExit(Component.literal("EXIT")));
        // "EXIT" counts as an exit label, but a longer label starting with Exit does not.
        assertFalse(FlatStyle.isExit(Component.literal("Exit game")));
    }
}
