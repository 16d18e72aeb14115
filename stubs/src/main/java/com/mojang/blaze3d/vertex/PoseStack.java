// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack: a stack of transforms; here it counts its depth.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    private int depth;

    public void pushPose() {
        depth++;
    }

    public void popPose() {
        depth--;
    }
}
