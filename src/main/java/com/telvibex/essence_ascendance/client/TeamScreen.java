/*
 * Screen for a TeamMenu that adds nothing to InterfaceScreen, passing menu, inventory and title
 * straight through.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.team.TeamMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class TeamScreen extends InterfaceScreen {
    public TeamScreen(TeamMenu menu, Inventory inventory, Component title) { super(menu, inventory, title); }
}
