/*
 * Caches one thumbnail texture id per background name, made from its first frame. That frame comes
 * from a bundled resource for the built-in, from BackgroundLibrary.packFrame for packs, and from
 * the first file in BackgroundLibrary.frames otherwise. of loads a name on its first request and
 * keeps the result, null included, so a background without a readable first frame is not tried
 * again until forget removes its entry.
 */
package bunny.motionmenu;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

public final class BackgroundThumbs {

    /**
     * May hold null values. of uses containsKey so a cached null is told apart from a missing
     * entry.
     */
    private static final Map<String, Identifier> CACHE = new HashMap<>();

    private BackgroundThumbs() {
    }

    public static Identifier of(String background) {
        if (CACHE.containsKey(background)) {
            return CACHE.get(background);
        }

        Identifier id = load(background);
        CACHE.put(background, id);

        return id;
    }

    public static void forget(String background) {
        CACHE.remove(background);
    }

    private static Identifier load(String background) {
        try {
            byte[] png = firstFrame(background);

            if (png == null) {
                return null;
            }

            NativeImage image = NativeImage.read(png);
            // The image is uploaded and then registered under textureId("thumb_", background), the
            // id that of returns.
            DynamicTexture texture = new DynamicTexture("motionmenu-thumb", image.getWidth(), image.getHeight(), false);
            texture.setPixels(image);
            texture.upload();

            Identifier id = BackgroundLibrary.textureId("thumb_", background);
            Minecraft.getInstance().getTextureManager().register(id, texture);

            return id;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] firstFrame(String background) throws Exception {
        if (BackgroundLibrary.BUILT_IN.equals(background)) {
            try (InputStream in = BackgroundThumbs.class.getResourceAsStream("/assets/motionmenu/frames/0.png")) {
                // getResourceAsStream gives null when the resource is missing, and that gives a
                // null thumbnail.
                return in == null ? null : in.readAllBytes();
            }
        }

        if (BackgroundLibrary.isPack(background)) {
            List<Identifier> ids = BackgroundLibrary.packFrameIds(background);

            return ids.isEmpty() ? null : BackgroundLibrary.packFrame(ids.get(0));
        }

        List<Path> frames = BackgroundLibrary.frames(background);

        return frames.isEmpty() ? null : Files.readAllBytes(frames.get(0));
    }
}
