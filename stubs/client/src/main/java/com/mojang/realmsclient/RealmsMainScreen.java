// Stand-in for Minecraft's RealmsMainScreen: no realms, a way back.
package com.mojang.realmsclient;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.StandInMenuScreen;
import net.minecraft.network.chat.Component;

/**
 * Fetches no realms, unlike Minecraft's Realms screen.
 */
public class RealmsMainScreen extends StandInMenuScreen {
    public RealmsMainScreen(Screen parent) { super(Component.translatable("menu.online"), parent); }

    @Override
    protected void init() {
        row("Buy a Realm", b -> {}).active = false;
        back("gui.back");
        super.init();
    }
}
