package bunny.motionmenu.mixin;

import bunny.motionmenu.FlatStyle;
import bunny.motionmenu.MenuConfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the vanilla slider track and handle with a flat panel, filled up to the value in the
 * slider fill colour, when flat buttons are enabled. The label is still drawn as usual.
 */
@Mixin(AbstractSliderButton.class)
public abstract class FlatSliderMixin extends AbstractWidget {

    @Shadow
    protected double value;

    private FlatSliderMixin(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    @Inject(method = "extractTrackAndHandle", at = @At("HEAD"), cancellable = true)
    private void motionmenu$flatSlider(GuiGraphicsExtractor gfx, CallbackInfo ci) {
        if (!MenuConfig.get().flatButtons) {
            return;
        }

        boolean active = this.isActive();
        int left = this.getX(), top = this.getY(), bottom = top + this.getHeight();
        FlatStyle.panel(gfx, left, top, left + this.getWidth(), bottom, active, active && this.isHoveredOrFocused(), false);
        gfx.fill(left, top, left + (int) (this.value * this.getWidth()), bottom, FlatStyle.sliderFill());
        ci.cancel();
    }

}
