// Stand-in for Fabric API's net.fabricmc.fabric.api.attachment.v1.AttachmentType: a kind of data attached to entities, optionally synced.
package net.fabricmc.fabric.api.attachment.v1;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public record AttachmentType<A>(Identifier identifier, StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec, AttachmentSyncPredicate syncPredicate) {
}
