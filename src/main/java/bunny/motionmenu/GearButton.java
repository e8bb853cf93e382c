package bunny.motionmenu;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * The settings gear button. Draws the white cog PNG
 * ({@code assets/motionmenu/textures/gui/gear.png}) on a flat plate:
 *
 * <ul>
 *   <li><b>Plate</b> — a {@link FlatStyle} panel, brighter when hovered.
 *   <li><b>Cog</b> — the white texture tinted slightly faded at rest and full white on hover, optionally spinning.
 * </ul>
 */
public class GearButton extends AbstractWidget {

	public static final int SIZE = 20;
	private static final int ICON = 14;
	private static final int TEXTURE_SIZE = 64;

	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("motionmenu", "gear_icon");

	// tints multiplied over the white cog: slightly faded at rest, full white on hover
	private static final int IDLE = 0xCCFFFFFF;
	private static final int HOVER = 0xFFFFFFFF;

	/**
	 * Static, so the gear texture is tried once for all gear buttons. Set before loading, so a
	 * failed or missing PNG is never retried.
	 */
	private static boolean loaded;

	private final Runnable action;

	public GearButton(int x, int y, Runnable action) {
		super(x, y, SIZE, SIZE, Component.literal("Menu Style"));
		this.action = action;
	}

	private static void ensureLoaded() {
		if (loaded) return;
		loaded = true;
		try (InputStream in = GearButton.class.getResourceAsStream("/assets/motionmenu/textures/gui/gear.png")) {
			if (in == null) return;
			NativeImage image = NativeImage.read(in.readAllBytes());
			DynamicTexture texture = new DynamicTexture("motionmenu-gear", image.getWidth(), image.getHeight(), false);
			texture.setPixels(image);
			texture.upload();
			Minecraft.getInstance().getTextureManager().register(TEXTURE, texture);
		} catch (Exception e) {
			// ignored — not retried; the plate still draws
		}
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
		// While the style screen is open the gear draws nothing. It still gives up the hand
		// cursor, so the hand does not stay stuck on.
		if (Minecraft.getInstance().gui.screen() instanceof MenuStyleScreen) { // hidden while open
			CursorHint.hand(this, false);
			return;
		}
		// slides in from the configured corner with the menu intro
		float introProgress = MenuIntro.progress(MenuIntro.stagger(1));
		// The outer push carries the intro slide. It is popped last, after any spin push.
		gfx.pose().pushMatrix();
		gfx.pose().translate(
				MenuIntro.offsetX(MenuConfig.get().cornerFrom, introProgress),
				MenuIntro.offsetY(MenuConfig.get().cornerFrom, introProgress));
		ensureLoaded();
		// Focus brightens the plate and cog, but only real mouse hover shows the hand cursor.
		boolean hovered = isHoveredOrFocused();
		CursorHint.hand(this, isHovered()); 		// pointing hand while it's under the cursor
		FlatStyle.panel(gfx, getX(), getY(), getX() + SIZE, getY() + SIZE, true, hovered, false);

		// (20 - 14) / 2 = 3px inset centres the 14px icon on the 20px plate.
		int inset = (SIZE - ICON) / 2;
		int iconX = getX() + inset;
		int iconY = getY() + inset;
		MenuConfig config = MenuConfig.get();
		boolean spinning = config.gearSpin;
		if (spinning) {
			// Period floored at 200ms. Example: with gearSpinMs = 1000, 250ms into a cycle gives
			// π/2.
			float period = Math.max(200, config.gearSpinMs);
			float angle = (System.currentTimeMillis() % (long) period) / period * (float) (2 * Math.PI);
			gfx.pose().pushMatrix();
			// Rotates about the icon's centre, not the widget corner.
			gfx.pose().translate(iconX + ICON / 2f, iconY + ICON / 2f);
			gfx.pose().rotate(angle);
			gfx.pose().translate(-(iconX + ICON / 2f), -(iconY + ICON / 2f));
		}
		gfx.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, iconX, iconY,
				0, 0, ICON, ICON, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE,
				hovered ? HOVER : IDLE);
		// Pops in reverse order: the spin first, then the intro offset.
		if (spinning) gfx.pose().popMatrix();
		gfx.pose().popMatrix();
	}

	@Override
	public void onClick(MouseButtonEvent event, boolean doubleClick) {
		action.run();
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		output.add(NarratedElementType.TITLE, getMessage());
	}
}
