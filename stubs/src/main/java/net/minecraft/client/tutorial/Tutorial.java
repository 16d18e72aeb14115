// Stand-in for Minecraft's net.minecraft.client.tutorial.Tutorial: told of each movement input; does nothing here.
package net.minecraft.client.tutorial;

import net.minecraft.client.player.ClientInput;

public class Tutorial {
    public void onInput(ClientInput input) {
    }
}
