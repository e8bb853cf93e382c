/*
 * Adds the gear button to the pause menu and can replace that menu's background with the animated
 * menu. The gear is added after vanilla init, so it joins the existing widgets and opens the style
 * screen with the pause menu as parent. The background hook runs first and cancels vanilla only
 * when the animation reports it drew. Otherwise the vanilla background is used.
 */
package bunny.motionmenu.mixin;

import bunny.motionmenu.GearButton;
import bunny.motionmenu.MenuAnimation;
import bunny.motionmenu.MenuConfig;
import bunny.motionmenu.MenuStyleScreen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Themes the in-game Escape menu: adds the gear button and, when enabled, paints
 * the animated menu as its background.
 */
@Mixin(PauseScreen.class)
public abstract class PauseScreenMixin extends Screen {

    private PauseScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void motionmenu$addGear(CallbackInfo ci) {
        // Placed 6 px in from the top and right edges using the width known at init.
        this.addRenderableWidget(new GearButton(this.width - GearButton.SIZE - 6, 6,
                () -> this.minecraft.gui.setScreen(new MenuStyleScreen(this))));
    }

    @Inject(method = "extractBackground", at = @At("HEAD"), cancellable = true)
    private void motionmenu$background(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick,
            CallbackInfo ci) {
        if (!MenuConfig.get().pauseBackground) {
            return;
        }
        // Cancelling only on success means a failed draw still falls back to the vanilla
        // background.
        if (MenuAnimation.get().draw(graphics, true, true)) {
            ci.cancel();
        }
    }

}
