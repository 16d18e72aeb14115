// Stand-in for Minecraft's net.minecraft.world.entity.Entity: a thing in a level with a position, a view direction and motion; carries Fabric data attachments.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.portal.TeleportTransition;

public abstract class Entity implements AttachmentTarget {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private int id = NEXT_ID.incrementAndGet();
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private RemovalReason removalReason;
    public int tickCount;
    public boolean hurtMarked;

    protected Entity(Level level) {
        this.level = level;
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION;
        /** Killed or discarded entities are gone for good; unloads and dimension changes are not. */
        public boolean shouldDestroy() { return this == KILLED || this == DISCARDED; }
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void setPos(Vec3 pos) { position = pos; }

    /** Width and height of the entity's box (players: 0.6 by 1.8). */
    protected float width() { return 0.6F; }
    protected float height() { return 1.8F; }
    /**
     * Here every entity's eye sits at 1.53 (1.8 times 0.85); the game reads eye height from each
     * entity's dimensions, 1.62 for a standing player.
     */
    public float getEyeHeight() { return height() * 0.85F; }
    public Vec3 getEyePosition() { return position.add(0.0, getEyeHeight(), 0.0); }
    /**
     * The partial tick is ignored here; the game interpolates from the previous tick's position.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }
    public AABB getBoundingBox() {
        double half = width() / 2.0;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + height(), getZ() + half);
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    /**
     * Both ignore the partial tick here; the game blends the previous and current rotation.
     */
    public float getViewYRot(float partialTick) { return yRot; }
    public float getViewXRot(float partialTick) { return xRot; }

    /** The unit vector the entity looks along (yaw 0 looks south, +z; pitch 90 looks down). */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    public boolean isAlive() { return removalReason == null; }
    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public void remove(RemovalReason reason) { removalReason = reason; }
    public void discard() { remove(RemovalReason.DISCARDED); }

    /**
     * Fixed answers here; the game tracks ground contact, water and lava as the entity moves.
     */
    public boolean onGround() { return true; }
    public boolean isInWater() { return false; }
    public boolean isInLava() { return false; }
    public boolean isPassenger() { return false; }
    public boolean isVehicle() { return false; }
    public boolean isSpectator() { return false; }
    /** Whether aiming can select the entity; living entities can be. */
    public boolean isPickable() { return false; }
    public float getPickRadius() { return 0.0F; }
    public boolean isShiftKeyDown() { return false; }
    public boolean isSprinting() { return sprinting; }

    @Override
    @SuppressWarnings("unchecked")
    public <A> A getAttachedOrElse(AttachmentType<A> type, A fallback) {
        return (A) attachments.getOrDefault(type, fallback);
    }

    @Override
    public <A> void setAttached(AttachmentType<A> type, A value) {
        if (value == null) attachments.remove(type);
        else attachments.put(type, value);
    }
    private boolean sprinting;
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    public double distanceToSqr(Vec3 point) { return position().distanceToSqr(point); }

    public double fallDistance;
    public boolean isAttackable() { return true; }
    public boolean skipAttackInteraction(Entity attacker) { return false; }
    /** Plain entities take no damage; living entities override. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    public HolderLookup.Provider registryAccess() { return level.registryAccess(); }
    public boolean isAlliedTo(Entity other) { return false; }
    /** The client takes a motion the server sent. */
    public void lerpMotion(Vec3 motion) { setDeltaMovement(motion); }
    private static final EntityType<Entity> UNTYPED = new EntityType<>(MobCategory.MISC, 5);
    private boolean noGravity;
    /**
     * Every entity reports the same MISC type here; in the game each entity has its own.
     */
    public EntityType<?> getType() { return UNTYPED; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isEyeInFluid(TagKey<Fluid> tag) { return level.getFluidState(BlockPos.containing(getEyePosition())).is(tag); }
    public float maxUpStep() { return 0.0F; }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }

    public boolean isInvisible() { return false; }
    /**
     * Ignores the partial tick too; the game interpolates.
     */
    public Vec3 getPosition(float partialTick) { return position(); }

    /**
     * Empty here, so no reason is stored; in the game remove goes through this method, while here
     * remove sets the field itself.
     */
    public void setRemoved(RemovalReason reason) {
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    /** Moves the entity by the offset (the host checks no collision). */
    public void move(MoverType type, Vec3 movement) { setPos(position().add(movement)); }
    /** Teleports the entity as the transition says; returns it where it arrived (this host moves nothing). */
    public Entity teleport(TeleportTransition transition) { return this; }
}
