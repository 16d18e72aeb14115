// Stand-in for Fabric API's net.fabricmc.fabric.api.blockgetter.v2.RenderDataBlockEntity: a block entity that hands render data to block models.
package net.fabricmc.fabric.api.blockgetter.v2;

public interface RenderDataBlockEntity {
    default Object getRenderData() {
        return null;
    }
}
