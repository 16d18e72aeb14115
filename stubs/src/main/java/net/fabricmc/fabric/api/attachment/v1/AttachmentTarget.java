// Stand-in for Fabric API's net.fabricmc.fabric.api.attachment.v1.AttachmentTarget: something that carries data attachments (entities).
package net.fabricmc.fabric.api.attachment.v1;

public interface AttachmentTarget {
    <A> A getAttachedOrElse(AttachmentType<A> type, A fallback);

    <A> void setAttached(AttachmentType<A> type, A value);
}
