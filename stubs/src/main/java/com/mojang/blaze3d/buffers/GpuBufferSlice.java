// Stand-in for Mojang's com.mojang.blaze3d.buffers.GpuBufferSlice: a range of a GPU buffer; the host has none.
package com.mojang.blaze3d.buffers;

public interface GpuBufferSlice {
}
