package bunny.motionmenu;

import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Keeps the real game cursor at default, and swaps it to the pointing hand while any button is under it.
 * Shared so every button that uses it behaves the same. Tracks who owns the hand so sliding between two
 * buttons can't flicker the cursor off/on.
 *
 * <p>The hand cursor is created once, on first need, and reused.
 */
final class CursorHint {
	private static long hand;
	private static boolean created;
	private static boolean showingHand;
	private static Object owner;

	private CursorHint() {
	}

	/** Call once per frame from each button's render, with whether the cursor is over it. */
	static void hand(Object widget, boolean over) {
		// The last widget that reports "over" takes the hand. A widget that reports "not over"
		// clears it only while it still owns it, so moving between buttons never drops the hand.
		if (over) {
			owner = widget;
			show(true);
		} else if (owner == widget) {
			owner = null;
			show(false);
		}
	}

	private static void show(boolean wanted) {
		// Skips GLFW calls when nothing changes.
		if (wanted == showingHand) return;
		var minecraft = Minecraft.getInstance();
		if (minecraft.getWindow() == null) return;
		long window = minecraft.getWindow().handle();
		if (window == 0L) return;
		if (wanted && !created) {
			// Set before creating the cursor, so a failed create (0) is never retried.
			created = true;
			hand = GLFW.glfwCreateStandardCursor(GLFW.GLFW_POINTING_HAND_CURSOR);
		}
		if (wanted && hand == 0L) return; // could not create one: keep the default rather than an invisible cursor
		// A cursor of 0 restores the system default.
		GLFW.glfwSetCursor(window, wanted ? hand : 0L);
		showingHand = wanted;
	}
}
