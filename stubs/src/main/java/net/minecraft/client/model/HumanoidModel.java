// Stand-in for Minecraft's net.minecraft.client.model.HumanoidModel: a humanoid model with its two arms.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public class HumanoidModel<T> extends EntityModel<T> {
    public final ModelPart rightArm = new ModelPart();
    public final ModelPart leftArm = new ModelPart();
}
