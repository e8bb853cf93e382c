package bunny.motionmenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Shared "flat" look: no gradient, no border frame (just a 1px outline), and the user's palette.
 *  Fill/outline come from the saved {@link MenuConfig} (the exit button has its own colour),
 *  text from {@link #TEXT}/{@link #TEXT_DISABLED}. */
public final class FlatStyle {

	// label colours for enabled / disabled buttons
	public static final int TEXT = 0xFFFFFFFF;
	public static final int TEXT_DISABLED = 0xFFCC8888;

	private static final int IDLE_ALPHA = 0x73;
	private static final int HOVER_ALPHA = 0x8C;

	private FlatStyle() {
	}

	// the user's palette colour at the given alpha
	private static int tint(MenuConfig.Palette palette, int alpha) {
		// Keeps the palette's RGB and replaces its alpha. Example: 0xFF112233 at 0x73 gives
		// 0x73112233.
		return (alpha << 24) | (palette.argb & 0xFFFFFF);
	}

	/** Whether a button's label is the quit/"Exit" one, which gets the exit colour. */
	public static boolean isExit(Component message) {
		String label = message.getString();
		// Matches the translated quit label, or a literal "Exit" in any letter case.
		return label.equals(Component.translatable("menu.quit").getString()) || label.equalsIgnoreCase("Exit");
	}

	/** Tint of a menu row's fill — the same source of truth every panel/button paints with. */
	public static int fill(boolean active, boolean over, boolean exit) {
		MenuConfig config = MenuConfig.get();
		// Disabled wins: hover and exit do not change its tint.
		if (!active) return tint(config.buttonDisabled, IDLE_ALPHA);
		if (exit) return tint(config.exitButton, over ? HOVER_ALPHA : IDLE_ALPHA);
		return over ? tint(config.buttonHover, HOVER_ALPHA) : tint(config.buttonIdle, IDLE_ALPHA);
	}

	/** Outline in the palette colour: faint at rest, stronger when hovered or disabled. */
	public static int edge(boolean active, boolean over, boolean exit) {
		MenuConfig config = MenuConfig.get();
		int rgb = (!active ? config.buttonDisabled : exit ? config.exitButton : config.buttonHover).argb & 0xFFFFFF;
		// Faint (0x4D) only when active and not hovered. Both hovered and disabled get 0x99.
		return rgb | (!over && active ? 0x4D_000000 : 0x99_000000);
	}

	public static int text(boolean active) {
		return active ? TEXT : TEXT_DISABLED;
	}

	/** Draws one flat row: translucent fill, then a 1px outline. */
	public static void panel(GuiGraphicsExtractor gfx, int left, int top, int right, int bottom,
							 boolean active, boolean over, boolean exit) {
		// Fill first, then the outline on top, all four edges drawn inside the given bounds.
		gfx.fill(left, top, right, bottom, fill(active, over, exit));
		int edge = edge(active, over, exit);
		gfx.fill(left, top, right, top + 1, edge);
		gfx.fill(left, bottom - 1, right, bottom, edge);
		gfx.fill(left, top, left + 1, bottom, edge);
		gfx.fill(right - 1, top, right, bottom, edge);
	}
	/** Fill for the fraction of a filled-style slider — the user's sliderFill at fixed alpha. */
	public static int sliderFill() {
		return tint(MenuConfig.get().sliderFill, 0x66);
	}
}
