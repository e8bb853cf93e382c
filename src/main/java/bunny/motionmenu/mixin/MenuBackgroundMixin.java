package bunny.motionmenu.mixin;

import bunny.motionmenu.MenuAnimation;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Plays the animated menu behind every menu out of a world: vanilla draws its panorama there, the
 * title screen included, and the selected background takes its place.
 */
@Mixin(Screen.class)
public class MenuBackgroundMixin {

    @Inject(method = "extractPanorama", at = @At("HEAD"), cancellable = true)
    private void motionmenu$menuBackground(GuiGraphicsExtractor graphics, float partialTick, CallbackInfo ci) {
        // Cancels only when the animation drew; otherwise vanilla's panorama is kept.
        if (MenuAnimation.get().draw(graphics, false, true)) {
            ci.cancel();
        }
    }

}
