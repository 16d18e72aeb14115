// Stand-in for Minecraft's net.minecraft.client.model.EntityModel: the model an entity renderer poses for a render state.
package net.minecraft.client.model;

public abstract class EntityModel<T> extends Model<T> {
}
