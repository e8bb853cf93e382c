package bunny.motionmenu.mixin;

import bunny.motionmenu.ConfirmDialog;
import bunny.motionmenu.FlatStyle;
import bunny.motionmenu.MenuConfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the default button background sprite with a flat panel when flat
 * buttons are enabled.
 *
 * <p>Only the background sprite is replaced; the message is still drawn as usual.
 */
@Mixin(AbstractButton.class)
public abstract class FlatButtonMixin extends AbstractWidget {

    private FlatButtonMixin(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /**
     * Runs before the vanilla sprite and can cancel it. Cancelling here leaves the label drawing
     * untouched.
     */
    @Inject(method = "extractDefaultSprite", at = @At("HEAD"), cancellable = true)
    private void motionmenu$flatBackground(GuiGraphicsExtractor gfx, CallbackInfo ci) {
        // Returning without cancelling lets the vanilla sprite draw as normal.
        if (!MenuConfig.get().flatButtons) {
            return;
        }

        boolean active = this.isActive();
        // Buttons marked dangerous by the confirm dialog, or exit buttons
        // recognised by their label, get the danger style.
        boolean danger = ConfirmDialog.isDangerous(this) || FlatStyle.isExit(this.getMessage());

        // Hover styling is only applied to active buttons.
        FlatStyle.panel(gfx, this.getX(), this.getY(),
                this.getX() + this.getWidth(), this.getY() + this.getHeight(),
                active, active && this.isHoveredOrFocused(), danger);

        // Cancelled only after the flat panel is drawn, so the button is never left without a
        // background.
        ci.cancel();
    }

}
