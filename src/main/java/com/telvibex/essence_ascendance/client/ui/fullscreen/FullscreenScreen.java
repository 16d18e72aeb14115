package com.telvibex.essence_ascendance.client.ui.fullscreen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A screen drawn as one fullscreen composition that owns its widgets; they never join the screen's native lists. */
public abstract class FullscreenScreen extends Screen {
    protected FullscreenScreen(Component title) {
        super(title);
    }
}
