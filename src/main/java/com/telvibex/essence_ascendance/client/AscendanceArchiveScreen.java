package com.telvibex.essence_ascendance.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The archive screen the client installs in the archive bridge; nothing in the code gives it content yet. */
public final class AscendanceArchiveScreen extends Screen {
    private AscendanceArchiveScreen() {
        super(Component.translatable("gui.essence_ascendance.archive.title"));
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new AscendanceArchiveScreen());
    }
}
