// Stand-in for Minecraft's net.minecraft.client.model.player.PlayerModel: the player's humanoid model.
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel extends HumanoidModel<AvatarRenderState> {
}
