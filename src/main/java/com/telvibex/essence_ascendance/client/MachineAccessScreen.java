/*
 * Team-interface screen for machine access that uses InterfaceScreen's payload-driven layout and
 * controls unchanged.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.team.TeamMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class MachineAccessScreen extends InterfaceScreen {
    public MachineAccessScreen(TeamMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }
}
