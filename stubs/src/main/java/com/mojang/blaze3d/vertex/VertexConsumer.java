// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexConsumer: takes the vertices of what is drawn; ignored here.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
