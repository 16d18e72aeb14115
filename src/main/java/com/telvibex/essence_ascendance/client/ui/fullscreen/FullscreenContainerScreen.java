package com.telvibex.essence_ascendance.client.ui.fullscreen;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** A menu screen drawn as one fullscreen composition that owns its widgets; they never join the screen's native lists. */
public abstract class FullscreenContainerScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    protected FullscreenContainerScreen(T menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }
}
