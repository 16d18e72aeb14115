// Stand-in for Fabric API's net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter: receives the quads a model emits.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

public interface QuadEmitter {
}
