package bunny.motionmenu;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Turns raw PNG bytes into a {@link PlayerSkin} the game can render. The skin and cape
 * are uploaded into two fixed textures that are reused for every preview.
 */
public final class SkinPreview {
    private static final Identifier SKIN_TEXTURE = Identifier.fromNamespaceAndPath("motionmenu", "preview_skin");
    private static final Identifier CAPE_TEXTURE = Identifier.fromNamespaceAndPath("motionmenu", "preview_cape");

    private static DynamicTexture skinTexture;
    private static DynamicTexture capeTexture;

    private SkinPreview() {}

    /** Decodes the PNGs and returns a skin to render, or null if the PNG is unreadable. */
    public static PlayerSkin of(byte[] png, boolean slim, byte[] cape) {
        // The skin has to decode first, because there is nothing to render without it. A cape that
        // will not decode never fails the preview.
        if (!push(png, true)) {
            return null;
        }
        // Both identifiers stay the same for every preview, so each new preview overwrites the
        // pixels of the one before.
        ClientAsset.Texture body = new ClientAsset.ResourceTexture(SKIN_TEXTURE, SKIN_TEXTURE);
        ClientAsset.Texture capeAsset = null;
        // An unreadable cape is dropped and the skin is shown without one.
        if (cape != null && push(cape, false)) {
            capeAsset = new ClientAsset.ResourceTexture(CAPE_TEXTURE, CAPE_TEXTURE);
        }
        // The same cape texture fills both the cape and the elytra slots.
        return PlayerSkin.insecure(body, capeAsset, capeAsset, slim ? PlayerModelType.SLIM : PlayerModelType.WIDE);
    }

    /** Uploads PNG bytes into a registered texture; returns false if the bytes were not an image. */
    private static boolean push(byte[] png, boolean isSkin) {
        try {
            NativeImage image = NativeImage.read(png);
            DynamicTexture texture = isSkin ? skinTexture : capeTexture;
            // Each texture is created and registered on first use, sized to that image, and again
            // when an image of another size comes. Every other call only replaces its pixels.
            if (texture == null || texture.getPixels().getWidth() != image.getWidth()
                    || texture.getPixels().getHeight() != image.getHeight()) {
                texture = new DynamicTexture("motionmenu", image.getWidth(), image.getHeight(), false);
                Minecraft.getInstance().getTextureManager().register(isSkin ? SKIN_TEXTURE : CAPE_TEXTURE, texture);
                if (isSkin) {
                    skinTexture = texture;
                } else {
                    capeTexture = texture;
                }
            }
            // The pixels reach the GPU only after upload, so the texture shows the new image only
            // after this call.
            texture.setPixels(image);
            texture.upload();
            return true;
        } catch (Exception e) {
            // Not a readable image.
            return false;
        }
    }
}
