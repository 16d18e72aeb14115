// Stand-in for Fabric API's net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry: creates attachment types from a builder.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class AttachmentRegistry {
    private AttachmentRegistry() {}

    public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> setup) {
        Builder<A> builder = new Builder<>();
        setup.accept(builder);
        // Only builds the type here; Fabric API also registers each created attachment type under
        // its id.
        return new AttachmentType<>(id, builder.codec, builder.predicate);
    }

    public static final class Builder<A> {
        private StreamCodec<? super RegistryFriendlyByteBuf, A> codec;
        private AttachmentSyncPredicate predicate;

        public Builder<A> syncWith(StreamCodec<? super RegistryFriendlyByteBuf, A> codec, AttachmentSyncPredicate predicate) {
            this.codec = codec;
            this.predicate = predicate;
            return this;
        }
    }
}
