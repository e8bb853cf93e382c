package bunny.motionmenu.mixin;

import bunny.motionmenu.BackgroundScreen;
import bunny.motionmenu.ConfirmDialog;
import bunny.motionmenu.CreditsScreen;
import bunny.motionmenu.GearButton;
import bunny.motionmenu.MenuStyleScreen;
import bunny.motionmenu.SkinScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the gear button to every screen's top-right corner automatically, so a
 * newly added menu doesn't need to remember to include it.
 */
@Mixin(Screen.class)
public abstract class ScreenGearMixin {

    @Shadow
    public int width;

    @Shadow
    protected abstract <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget);

    /**
     * The descriptor picks the no-argument init, so the gear is added after the screen's own
     * widgets.
     */
    @Inject(method = "init()V", at = @At("TAIL"))
    private void motionmenu$addGear(CallbackInfo ci) {
        Screen self = (Screen) (Object) this;

        // Skip screens that should not get a gear: the title screen, containers,
        // chat, this mod's own screens, and the pause menu, which adds its own.
        if (self instanceof TitleScreen
                || self instanceof AbstractContainerScreen<?>
                || self instanceof ChatScreen
                || self instanceof MenuStyleScreen
                || self instanceof CreditsScreen
                || self instanceof BackgroundScreen
                || self instanceof SkinScreen
                || self instanceof ConfirmDialog
                || self.getClass().getName().endsWith("PauseScreen")) {
            return;
        }

        // Same position as the pause-menu gear; the current screen becomes the parent, so closing
        // the style screen comes back here.
        this.addRenderableWidget(new GearButton(this.width - GearButton.SIZE - 6, 6,
                () -> Minecraft.getInstance().gui.setScreen(new MenuStyleScreen(self))));
    }

}
