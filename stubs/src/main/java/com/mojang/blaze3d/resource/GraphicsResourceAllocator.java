// Stand-in for Mojang's com.mojang.blaze3d.resource.GraphicsResourceAllocator: hands out a frame's graphics resources; the host has none.
package com.mojang.blaze3d.resource;

public interface GraphicsResourceAllocator {
}
