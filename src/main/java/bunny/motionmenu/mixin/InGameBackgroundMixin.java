package bunny.motionmenu.mixin;

import bunny.motionmenu.MenuAnimation;
import bunny.motionmenu.MenuConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Optionally makes the animated menu the background of screens opened while in
 * a world. Container screens and chat are left alone.
 */
@Mixin(Screen.class)
public class InGameBackgroundMixin {
    /** Whether the animation drew this screen's background the last time it was asked to. */
    @Unique
    private boolean motionmenu$drew;

    @Inject(method = "extractBackground", at = @At("HEAD"), cancellable = true)
    private void motionmenu$inGameBackground(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float tickDelta,
            CallbackInfo ci) {
        if (!MenuConfig.get().inGameBackground) {
            return;
        }
        // Outside a world this hook leaves the background alone.
        if (Minecraft.getInstance().level == null) {
            return;
        }

        Screen self = (Screen) (Object) this;
        // Containers and chat keep their vanilla background. motionmenu$drew then stays false, so
        // their vanilla blur stays too.
        if (self instanceof AbstractContainerScreen<?> || self instanceof ChatScreen) {
            return;
        }

        // Cancels only when the animation actually drew; otherwise the vanilla background remains
        // as the fallback.
        motionmenu$drew = MenuAnimation.get().draw(extractor, true, true);
        if (motionmenu$drew) {
            ci.cancel();
        }
    }

    /**
     * Cancels the vanilla blurred background on screens whose background is
     * drawn by this mod.
     */
    @Inject(method = "extractBlurredBackground", at = @At("HEAD"), cancellable = true)
    private void motionmenu$suppressVanillaBlur(GuiGraphicsExtractor extractor, CallbackInfo ci) {
        // Drawing the vanilla blur on top would hide the animated background.
        if (motionmenu$weDrawTheBackground()) {
            ci.cancel();
        }
    }

    /**
     * Whether this screen's background is drawn by us rather than by vanilla.
     */
    @Unique
    private boolean motionmenu$weDrawTheBackground() {
        // Outside a world the background is always ours.
        if (Minecraft.getInstance().level == null) {
            return true;
        }
        // Same config switch as motionmenu$inGameBackground. The excluded screens, and screens
        // where the animation could not draw, keep the vanilla background and its blur.
        return MenuConfig.get().inGameBackground && motionmenu$drew;
    }

}
