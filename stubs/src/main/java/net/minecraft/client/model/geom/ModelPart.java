// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart: a model part's pivot (in pixels) and rotation (radians).
package net.minecraft.client.model.geom;

public class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;

    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    public PartPose storePose() {
        return new PartPose(x, y, z, xRot, yRot, zRot);
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        setRotation(pose.xRot(), pose.yRot(), pose.zRot());
    }

    /** Moves the pose to the part's pivot (pixels to blocks) and turns it by the part's rotation. */
    public void translateAndRotate(com.mojang.blaze3d.vertex.PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        pose.last().pose().rotateZYX(zRot, yRot, xRot);
    }

    public boolean visible = true;
}
