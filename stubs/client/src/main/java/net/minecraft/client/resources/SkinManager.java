// Stand-in for Minecraft's SkinManager: every lookup gives one generated default skin.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public class SkinManager {
    public static final Identifier DEFAULT_SKIN = Identifier.withDefaultNamespace("skins/default");
    private PlayerSkin skin;

    /**
     * The profile and requireSecure are ignored, so all lookups share one generated skin, whereas
     * Minecraft loads the profile's skin or a default chosen by UUID.
     */
    public Supplier<PlayerSkin> createLookup(GameProfile profile, boolean requireSecure) {
        PlayerSkin s = defaultSkin();
        return () -> s;
    }

    private PlayerSkin defaultSkin() {
        if (skin == null) {
            NativeImage img = new NativeImage(64, 64, true);
            fill(img, 0, 0, 32, 16, 0xFFB4845A);   // head
            fill(img, 8, 0, 24, 8, 0xFF3B2A1A);    // hair on top
            fill(img, 8, 8, 16, 10, 0xFF3B2A1A);   // fringe
            fill(img, 9, 12, 11, 13, 0xFFFFFFFF);  // eyes
            fill(img, 13, 12, 15, 13, 0xFFFFFFFF);
            fill(img, 0, 16, 16, 32, 0xFF2A3A8C);  // right leg
            fill(img, 16, 16, 40, 32, 0xFF2AA0A0); // body
            fill(img, 40, 16, 56, 32, 0xFFB4845A); // right arm
            fill(img, 16, 48, 32, 64, 0xFF2A3A8C); // left leg
            fill(img, 32, 48, 48, 64, 0xFFB4845A); // left arm
            Minecraft.getInstance().getTextureManager().register(DEFAULT_SKIN, new DynamicTexture("default skin", img));
            ClientAsset.Texture body = new ClientAsset.ResourceTexture(DEFAULT_SKIN, DEFAULT_SKIN);
            skin = PlayerSkin.insecure(body, null, null, PlayerModelType.WIDE);
        }
        return skin;
    }

    private static void fill(NativeImage img, int x0, int y0, int x1, int y1, int argb) {
        for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) img.setPixel(x, y, argb);
    }
}
