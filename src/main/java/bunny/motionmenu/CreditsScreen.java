/*
 * Shows a centred credits card over a blurred, dimmed backdrop: a spinning ring image behind a
 * profile picture, a name chip, a wrapped note and a Done button. init sizes the card from the
 * screen width and the wrapped note height, then places the button inside the card's bottom
 * padding. extractRenderState redraws everything each frame from the bounds that init cached.
 * Images load lazily through a static cache shared by all instances. Done, or a click outside the
 * card, returns to the parent screen, and removed hands the blur back.
 */
package bunny.motionmenu;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Props to me 🥹 — a simple glass card: a spinning loading ring behind my pfp, a name chip, and a small
 * "Um... hey..." note. Blurred backdrop, dark card.
 */
public class CreditsScreen extends Screen {

	private static final int AVATAR = 88;               // pfp
	/**
	 * 20px wider than the avatar, so with the avatar centred inside it 10px of ring shows on every
	 * side.
	 */
	private static final int RING = AVATAR + 20;        // loading ring bigger than the pfp behind it
	private static final int TEXTURE_SIZE = 256;

	/** Resolves a bundled texture by basename, caching (and the null) so each is loaded once. */
	private static final Map<String, Identifier> TEXTURES = new HashMap<>();

	/**
	 * A missing resource or any exception leaves id null and that null is stored too, so a failed
	 * image is never retried and every caller must null-check the result.
	 */
	private static Identifier texture(String name) {
		if (TEXTURES.containsKey(name)) return TEXTURES.get(name);
		Identifier id = null;
		try (InputStream in = CreditsScreen.class.getResourceAsStream("/assets/motionmenu/textures/gui/" + name + ".png")) {
			if (in != null) {
				NativeImage image = NativeImage.read(in.readAllBytes());
				DynamicTexture texture = new DynamicTexture("motionmenu-" + name, image.getWidth(), image.getHeight(), false);
				texture.setPixels(image);
				texture.upload();
				// The id is registered with the texture manager under a credits_ prefix in the
				// motionmenu namespace, and that is what blit later draws with.
				id = Identifier.fromNamespaceAndPath("motionmenu", "credits_" + name);
				Minecraft.getInstance().getTextureManager().register(id, texture);
			}
		} catch (Exception e) {
			// leave null → that part just won't draw
		}
		TEXTURES.put(name, id);
		return id;
	}
	private static final int PAD = 18;
	private static final int CARD_WIDTH = 360;
	private static final int ROW = 20;
	private static final int PANEL = 0xCC000000;
	private static final int PANEL_EDGE = 0x66FFFFFF;
	private static final int BODY = 0xFFC8C8C8;

	private static final int BLUR = 8;
	private static final int DIM = 45;

	private static final int SPIN_MS = 2600;            // one loading-ring rotation

	private static final String NOTE =
			"Um... hey, I'm Wren and I made this pack :)"
			+ "  I don't really know what else to write here - just so you know I was around. Hope you liked it! hehe";

	private final Screen parent;

	private int cardTop, cardBottom, cardLeft, cardWidth;

	public CreditsScreen(Screen parent) {
		super(Component.literal("Credits"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		MenuAnimation.requestBlur(this, BLUR, DIM);
		// Keeps at least 20px of margin on each side on narrow windows; e.g. width 300 gives
		// cardWidth 260 and cardLeft 20.
		cardWidth = Math.min(CARD_WIDTH, width - 40);
		cardLeft = (width - cardWidth) / 2;

		// Must run after cardWidth is set, because the note wraps to the card's inner width.
		int noteHeight = noteHeight();
		// Vertical budget mirroring the render pass: AVATAR + 32 is RING plus its 12px gap, then
		// the name chip ROW, a 10px gap, the note, a 16px gap and the Done ROW; e.g. a 20px note
		// gives 88+32+20+10+20+16+20 = 206, plus 36 of padding = 242.
		int content = AVATAR + 32 + 20 + 10 + noteHeight + 16 + ROW;
		// The card is never taller than the screen height minus 30, even when the content needs
		// more.
		int cardHeight = Math.min(height - 30, content + PAD * 2);
		cardTop = (height - cardHeight) / 2;
		cardBottom = cardTop + cardHeight;

		// Done is 160px wide, centred, and sits just above the bottom padding.
		addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
				.bounds(width / 2 - 80, cardBottom - PAD - ROW, 160, ROW).build());
	}

	private int noteHeight() {
		return font.wordWrapHeight(Component.literal(NOTE), cardWidth - PAD * 2);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Widgets get the click first so Done still works; only a click outside the card bounds
		// closes the screen, and a click inside that hits no widget returns false.
		if (super.mouseClicked(event, doubleClick)) return true;
		boolean inside = event.x() >= cardLeft && event.x() < cardLeft + cardWidth
				&& event.y() >= cardTop && event.y() < cardBottom;
		if (!inside) {
			onClose();
			return true;
		}
		return false;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
		int right = cardLeft + cardWidth;
		// card: dark translucent fill with a 1px light edge
		gfx.fill(cardLeft, cardTop, right, cardBottom, PANEL);
		gfx.fill(cardLeft, cardTop, right, cardTop + 1, PANEL_EDGE);
		gfx.fill(cardLeft, cardBottom - 1, right, cardBottom, PANEL_EDGE);
		gfx.fill(cardLeft, cardTop, cardLeft + 1, cardBottom, PANEL_EDGE);
		gfx.fill(right - 1, cardTop, right, cardBottom, PANEL_EDGE);

		// Widgets draw after the card fill so Done shows on top of it; the images and text below
		// are drawn after the widgets.
		super.extractRenderState(gfx, mouseX, mouseY, partialTick);

		int cx = width / 2;
		int y = cardTop + PAD;

		// ring centred behind the pfp; only the ring spins, around its own centre
		Identifier ring = texture("loader");
		if (ring != null) {
			// Angle follows wall-clock time, one full turn per SPIN_MS; e.g. 1300 ms into a cycle
			// gives 1300/2600 of 2π = π, a half turn.
			float angle = (System.currentTimeMillis() % SPIN_MS) / (float) SPIN_MS * (float) (2 * Math.PI);
			float rx = cx, ry = y + RING / 2f;
			// Translate to the ring centre, rotate, translate back, so the ring turns about its
			// own middle; push/pop keeps the rotation off the later draws.
			gfx.pose().pushMatrix();
			gfx.pose().translate(rx, ry);
			gfx.pose().rotate(angle);
			gfx.pose().translate(-rx, -ry);
			gfx.blit(RenderPipelines.GUI_TEXTURED, ring, cx - RING / 2, y,
					0, 0, RING, RING, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE);
			gfx.pose().popMatrix();
		}

		Identifier author = texture("author");
		if (author != null) {
			// Centred inside the ring box: (RING - AVATAR) / 2 = 10px in from the ring's top and
			// sides.
			gfx.blit(RenderPipelines.GUI_TEXTURED, author, cx - AVATAR / 2, y + (RING - AVATAR) / 2,
					0, 0, AVATAR, AVATAR, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE);
		}
		y += RING + 12;

		Component name = Component.literal("WrenPlays27");
		// Adds 14px of padding on each side of the name text.
		int nameWidth = font.width(name) + 28;
		int nameLeft = cx - nameWidth / 2;
		FlatStyle.panel(gfx, nameLeft, y, nameLeft + nameWidth, y + ROW, true, false, false);
		gfx.centeredText(font, name, cx, y + 6, FlatStyle.TEXT);
		y += ROW + 10;

		// Wraps to the same width that noteHeight measured, so the height reserved in init matches
		// what is drawn.
		gfx.textWithWordWrap(font, Component.literal(NOTE), cardLeft + PAD, y, cardWidth - PAD * 2, BODY);
	}

	@Override
	public void removed() {
		// Pairs with the requestBlur call in init.
		MenuAnimation.releaseBlur(this);
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(parent);
	}
}
