// Stand-in for Minecraft's net.minecraft.client.renderer.ItemInHandRenderer: draws the first-person hands; the host draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

/**
 * Every body here is empty, whereas Minecraft's methods transform the pose and draw the
 * first-person arms and items.
 */
public class ItemInHandRenderer {
    private void renderPlayerArm(PoseStack pose, SubmitNodeCollector collector, int light, float equipProgress, float swingProgress, HumanoidArm arm) {
    }

    private void applyItemArmTransform(PoseStack pose, HumanoidArm arm, float equipProgress) {
    }

    private void renderArmWithItem(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand, float swingProgress, ItemStack stack,
            float equipProgress, PoseStack pose, SubmitNodeCollector collector, int light) {
    }
}
