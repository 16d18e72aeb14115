// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the player this client controls, moved by its input.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;

public class LocalPlayer extends AbstractClientPlayer {
    public ClientInput input = new ClientInput();

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    public void aiStep() {
        Minecraft.getInstance().getTutorial().onInput(input);
    }

    private boolean canStartSprinting() {
        return hasEnoughImpulseToStartSprinting();
    }

    private boolean hasEnoughImpulseToStartSprinting() {
        return input.forwardImpulse >= 0.8F;
    }

    /** Closes the menu here and tells the server. */
    @Override
    public void closeContainer() {
        int id = containerMenu.containerId;
        super.closeContainer();
        Minecraft.getInstance().getConnection().send(new ServerboundContainerClosePacket(id));
    }
}
