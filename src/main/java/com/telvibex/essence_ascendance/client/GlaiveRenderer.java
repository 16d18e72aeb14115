/*
 * Draws a glaive weapon from seven mesh pieces, both in the world for every player holding one and
 * in the first-person hand view. Each frame, `beginFrame` clears shared state, `captureHand`
 * records each player's weapon pose from their animated hand model into `HELD`, and `renderWorld`
 * reads those poses. `renderWorld` first draws players mid-action from the network presentation
 * state, then draws resting glaives for the remaining holders. It also stores a `FirstPersonFrame`
 * for the local camera entity, which the first-person render and submit paths read to blend their
 * rest transform toward the attack transform. Body geometry is laid out from the butt along local
 * +z: a stretchable wooden shaft of repeated segments, then the two blade layers, with optional
 * clipping near the camera. `accept` ingests network action state and emits an impact pulse on
 * each new contact.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.client.armor.ArmorRenderTypes;
import com.telvibex.essence_ascendance.client.procedural.ProceduralWorldQueue;
import com.telvibex.essence_ascendance.client.transientfx.TransientWorldVisuals;
import com.telvibex.essence_ascendance.equipment.EquipmentAppearance;
import com.telvibex.essence_ascendance.equipment.GlaiveGrip;
import com.telvibex.essence_ascendance.equipment.WeaponActionGeometry;
import com.telvibex.essence_ascendance.equipment.WeaponActionPresentation;
import com.telvibex.essence_ascendance.equipment.WeaponActionRuntime;
import com.telvibex.essence_ascendance.item.AscendanceGlaiveItem;
import com.telvibex.essence_ascendance.network.WeaponActionStatePayload;
import com.telvibex.essence_ascendance.visual.transientfx.SemanticVisualColor;
import com.telvibex.essence_ascendance.visual.transientfx.TransientVisualIds;
import com.telvibex.essence_ascendance.visual.transientfx.VisualIntensity;
import com.telvibex.essence_ascendance.visual.transientfx.WorldVisualEvent;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class GlaiveRenderer {
    /**
     * Mesh names indexed by part number. Parts 0 and 1 are the blade layers drawn at the
     * attachment point, 2 is drawn at the butt, 3 only while the weapon is retracted, and 4 to 6
     * form the extended shaft, with 6 repeated.
     */
    private static final String[] PARTS = {"blade_base", "blade_accent", "butt_accent",
            "nochange", "wood_grip", "wood_front", "wood_repeat"};
    /**
     * One mesh per entry of `PARTS`, built once in the static block; `invalidateResources`
     * forwards invalidation to each of them.
     */
    private static final BlockbenchStaticMesh[] MESH = new BlockbenchStaticMesh[PARTS.length];
    /**
     * Render types are indexed by texture, not by mesh, so only four exist; index 3 serves every
     * wood mesh (parts 3 to 6).
     */
    private static final RenderType[] BODY = new RenderType[4];
    /**
     * Emissive render types, used only for material-1 parts whose appearance has a positive
     * emission alpha.
     */
    private static final RenderType[] GLOW = new RenderType[4];
    /**
     * Weapon pose per player UUID, taken from the hand model this frame; filled by `captureHand`,
     * read by `renderWorld`, emptied by `beginFrame`.
     */
    private static final Map<UUID, WeaponActionGeometry.Pose> HELD = new HashMap<>();
    /**
     * Set by `renderWorld` only when the camera entity is in first person during an extended
     * action; null means the first-person paths draw pure rest, and a blend of 1 or more means the
     * world pass already drew the weapon.
     */
    private static FirstPersonFrame firstPerson;
    static {
        for (int i = 0; i < PARTS.length; i++) {
            // the wood pieces past index 3 share the "nochange" texture
            int texture = i < 4 ? i : 3;
            Identifier png = resource("textures/item/ascendance_glaive/"
                    + PARTS[texture] + ".png");
            MESH[i] = new BlockbenchStaticMesh(resource("meshes/item/ascendance_glaive/"
                    + PARTS[i] + ".eamesh"), png);
            // Only the first four iterations have their own texture, so only they create render
            // types.
            if (i < 4) {
                BODY[i] = RenderTypes.entityCutout(png);
                GLOW[i] = ArmorRenderTypes.emission(png);
            }
        }
    }
    private GlaiveRenderer() {
    }
    private static Identifier resource(String path) {
        return Identifier.fromNamespaceAndPath("essence_ascendance", path);
    }
    public static void invalidateResources() {
        for (BlockbenchStaticMesh mesh : MESH) mesh.invalidate();
    }
    /**
     * Compares the newly accepted state against the one stored before it, so a pulse fires once
     * per new contact. It fires only for physical contact in an extended phase when there was no
     * earlier state, the action id changed, the earlier state had no contact, or the contacted
     * entity changed. Repeated packets for the same action touching the same entity emit nothing
     * further.
     */
    public static void accept(WeaponActionStatePayload payload, long now) {
        // Must be read before `accept`, which may replace the stored state for this owner.
        WeaponActionStatePayload.ClientState before =
                WeaponActionStatePayload.presentation(payload.owner());
        // A rejected payload neither updates state nor emits a pulse.
        if (!WeaponActionStatePayload.accept(payload, now)) return;
        WeaponActionRuntime.Snapshot state = payload.state();
        if (state.physicalContact()
                && WeaponActionPresentation.extended(state.phase())
                && (before == null || before.state().actionId() != state.actionId()
                || !before.state().physicalContact()
                || before.state().contactedEntity() != state.contactedEntity())) {
            // The tier name is looked up with `valueOf`, so every tier name must also exist in
            // `SemanticVisualColor`, or an IllegalArgumentException is thrown. The seed XORs the
            // action id with the sample time so separate samples get different seeds.
            TransientWorldVisuals.emit(new WorldVisualEvent(
                    TransientVisualIds.WORLD_IMPACT_PULSE, payload.dimension(),
                    state.current().blade().center(), -1, -1, null,
                    state.current().forward(), .25F, .5F, VisualIntensity.MICRO,
                    SemanticVisualColor.valueOf(state.tier().name()), 6,
                    state.actionId() ^ state.sampledAt(), 0F, 0F));
        }
    }
    /**
     * Only the main hand is checked; a glaive in the off hand counts as not held.
     */
    public static boolean held(Player player) {
        return player.getMainHandItem().getItem() instanceof AscendanceGlaiveItem;
    }
    /**
     * Must run before any `captureHand` of the frame, or poses and the first-person frame from the
     * last frame would be reused.
     */
    public static void beginFrame() {
        HELD.clear();
        firstPerson = null;
    }
    /**
     * Calls made outside an in-world frame or a first-person body render return without recording
     * anything. Blend is 0 with no animation frame (pure rest), forced to 1 while the first-person
     * body renders, and taken from the animation otherwise.
     */
    public static void captureHand(Player player, PoseStack modelHand) {
        if (!ProceduralWorldQueue.inWorldFrame() && !GlaiveFirstPersonBody.rendering()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        WeaponActionPresentation.Frame frame = GlaivePlayerAnimation.frame(player,
                mc.getDeltaTracker().getGameTimeDeltaPartialTick(true));
        float blend = frame == null ? 0F
                : GlaiveFirstPersonBody.rendering() ? 1F : frame.blend();
        // A later capture for the same player within one frame replaces the earlier one.
        HELD.put(player.getUUID(), heldFromModel(modelHand, player.getMainArm(),
                ClientCameraCompat.position(mc.gameRenderer.getMainCamera()),
                frame == null ? null : frame.pose(), blend));
    }
    /**
     * Blend is 1 when an attack pose is given and 0 without one, so the attack's tip distance is
     * used in full or not at all.
     */
    public static WeaponActionGeometry.Pose heldFromModel(PoseStack modelHand, HumanoidArm main,
            Vec3 camera, WeaponActionGeometry.Pose attack) {
        return heldFromModel(modelHand, main, camera, attack,
                attack == null ? 0F : 1F);
    }
    /**
     * Converts the hand's model matrix into a world pose: hand point, shaft direction tilted by up
     * to 45 degrees with blend, yaw and pitch read from that direction, a blended tip distance,
     * and roll measured from the model's x axis.
     */
    public static WeaponActionGeometry.Pose heldFromModel(PoseStack modelHand, HumanoidArm main,
            Vec3 camera, WeaponActionGeometry.Pose attack, float blend) {
        Vec3 hand = handFromModel(modelHand, main, camera);
        Matrix4f matrix = modelHand.last().pose();
        // The angle passed grows linearly with blend, from 0 at rest to 45 at full attack.
        Vector3f f = matrix.transformDirection(
                GlaivePlayerAnimation.shaft(45F * blend)).normalize();
        Vector3f r = matrix.transformDirection(new Vector3f(1, 0, 0)).normalize();
        Vec3 forward = new Vec3(f.x, f.y, f.z);
        Vec3 right = new Vec3(r.x, r.y, r.z);
        // A forward of (0,0,1) gives yaw 0 and (-1,0,0) gives yaw 90; the clamp stops rounding
        // just beyond ±1 from making asin return NaN.
        double yaw = Math.toDegrees(Math.atan2(-f.x, f.z));
        double pitch = Math.toDegrees(Math.asin(Math.clamp(-f.y, -1F, 1F)));
        // The attack tip is projected onto the shaft direction and floored at 0, then blended from
        // REST_TIP toward it. For example, a projection of 3 at blend 0.5 lands halfway between
        // REST_TIP and 3.
        double distance = attack == null ? WeaponActionGeometry.REST_TIP
                : WeaponActionGeometry.REST_TIP + (Math.max(0, attack.tip()
                .subtract(hand).dot(forward)) - WeaponActionGeometry.REST_TIP) * blend;
        // A roll-free pose, built only so its up and right axes can serve as the reference for
        // measuring roll.
        WeaponActionGeometry.Pose basis = new WeaponActionGeometry.Pose(
                hand, yaw, pitch, distance);
        // Roll is the angle of the model's right vector in the basis's right/up plane: 0 when it
        // matches basis right, 90 when it matches basis up.
        double roll = Math.toDegrees(Math.atan2(right.dot(basis.up()),
                right.dot(basis.right())));
        return new WeaponActionGeometry.Pose(hand, yaw, pitch, distance, 0, roll);
    }
    /**
     * Transforms a point 1/16 unit to the grip side (sign from `GlaiveGrip`) and half a unit up
     * the hand. It then adds the camera position, so `modelHand` must hold camera-relative
     * coordinates.
     */
    public static Vec3 handFromModel(PoseStack modelHand, HumanoidArm main, Vec3 camera) {
        var point = modelHand.last().pose().transformPosition(
                new Vector3f(-GlaiveGrip.sign(main) / 16F, .5F, 0));
        return camera.add(point.x, point.y, point.z);
    }
    public static WeaponActionGeometry.Pose rest(Player player, float partial) {
        return GlaiveGrip.rest(player, partial, view(player, partial));
    }
    public static WeaponActionGeometry.Pose view(Player player, float partial) {
        return GlaiveGrip.frame(player.getEyePosition(partial),
                player.getViewYRot(partial), player.getViewXRot(partial));
    }
    /**
     * Makes two passes: the first draws active actions from network presentations, the second
     * draws resting glaives from captured hand poses. Everything is flushed once at the end.
     */
    public static void renderWorld(Camera camera, Matrix4f view, Matrix4f projection,
                                   float partial) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) return;
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        // Owners drawn or claimed in the first pass, so the resting pass does not draw them a
        // second time.
        HashSet<UUID> rendered = new HashSet<>();
        for (WeaponActionStatePayload.ClientState entry :
                WeaponActionStatePayload.presentations(level.dimension().identifier(),
                        level.getGameTime())) {
            WeaponActionPresentation.Frame frame =
                    entry.frame(level.getGameTime(), partial);
            // Entries not in an extended phase, or with no blend, are left to the resting pass.
            if (!WeaponActionPresentation.extended(frame.phase())
                    || frame.blend() <= 0F) continue;
            WeaponActionStatePayload payload = entry.payload();
            Entity entity = level.getEntity(payload.entityId());
            // If the entity is not loaded client-side, the entry is still drawn from the
            // presentation pose. A loaded entity is skipped if it is not the owning living player
            // holding a glaive in the slot recorded by the action; skipped owners stay out of
            // `rendered`, so they may still get a rest draw.
            if (entity != null && (!(entity instanceof Player player)
                    || !player.getUUID().equals(payload.owner())
                    || !player.isAlive() || !held(player)
                    || player.getInventory().getSelectedSlot()
                    != entry.state().selectedSlot())) continue;
            WeaponActionGeometry.Pose weapon = frame.pose();
            if (entity instanceof Player heldPlayer) {
                // The captured hand pose takes precedence, so the glaive follows the animated
                // hand; the network pose is used only when no hand was captured.
                weapon = HELD.getOrDefault(heldPlayer.getUUID(), weapon);
            }
            // For the local first-person camera, the view-space transform and projection are
            // stored for the hand pass. Below full blend the world draw is left to that pass; at
            // full blend the weapon is drawn here and the hand pass returns early.
            if (entity == ClientCameraCompat.entity(camera)
                    && minecraft.options.getCameraType().isFirstPerson()) {
                // Both matrices are copied so the stored frame keeps this moment's values, even if
                // the shared matrices change before the hand pass reads them.
                firstPerson = new FirstPersonFrame(new Matrix4f(RenderSystem.getModelViewMatrix())
                        .mul(bodyTransform(weapon, ClientCameraCompat.position(camera), view)),
                        new Matrix4f(projection), weapon, frame.blend());
                if (frame.blend() < 1F) {
                    rendered.add(payload.owner());
                    continue;
                }
            }
            draw(weapon, payload.appearance(), camera, view, buffers, 0D);
            rendered.add(payload.owner());
        }
        for (AbstractClientPlayer player : level.players()) {
            // The local player in first person is skipped here because the first-person hand paths
            // draw their weapon.
            if (!player.isAlive() || player.isSpectator() || !held(player)
                    || rendered.contains(player.getUUID())
                    || ClientCameraCompat.entity(camera) == player
                    && minecraft.options.getCameraType().isFirstPerson()) continue;
            WeaponActionGeometry.Pose weapon = HELD.get(player.getUUID());
            // Players whose hand was not captured this frame are not drawn.
            if (weapon == null) continue;
            draw(weapon, EquipmentAppearance.resolve(player, player.getMainHandItem()),
                    camera, view, buffers, 0D);
        }
        buffers.endBatch();
    }
    public static void renderFirstPersonRest(Player player, PoseStack pose,
                                             MultiBufferSource buffers, int light) {
        renderFirstPerson(player, pose, buffers, light);
    }
    /**
     * Draws the glaive in the first-person hand at rest, or blended toward the stored attack
     * transform when an action is running. Returns at once at full blend because `renderWorld`
     * drew it in world space.
     */
    public static void renderFirstPerson(Player player, PoseStack pose,
                                         MultiBufferSource buffers, int light) {
        if (firstPerson != null && firstPerson.blend() >= 1F) {
            return;
        }
        firstPersonRestTransform(player.getMainArm(), pose);
        double distance = WeaponActionGeometry.REST_TIP;
        if (firstPerson != null) {
            float blend = firstPerson.blend();
            // View-rotation-projection times the inverse view rotation leaves the camera's
            // projection alone; this is compared against the projection stored by the world pass.
            Matrix4f projection = new Matrix4f(Minecraft.getInstance().gameRenderer.getMainCamera()
                    .getViewRotationProjectionMatrix(new Matrix4f()))
                    .mul(new Matrix4f(Minecraft.getInstance().gameRenderer.getMainCamera()
                            .getViewRotationMatrix(new Matrix4f())).invert());
            Matrix4f transform = firstPersonTransform(pose.last().pose(),
                    firstPerson.transform(), blend,
                    projection, firstPerson.projection(), RenderSystem.getModelViewMatrix());
            // The blended transform already contains the rest placement, so it goes into a fresh
            // stack; reusing `pose` would apply the rest transform twice.
            pose = new PoseStack();
            pose.mulPose(transform);
            // Same interpolation of tip distance as `heldFromModel`: REST_TIP at blend 0, the
            // attack's tip distance at blend 1.
            distance += (firstPerson.weapon().tipDistance()
                    - WeaponActionGeometry.REST_TIP) * blend;
        }
        // Only the tip distance of this pose is read by the body renderers; position and angles
        // come from `pose`.
        renderBody(new WeaponActionGeometry.Pose(Vec3.ZERO, 0, 0, distance),
                EquipmentAppearance.resolve(player, player.getMainHandItem()),
                pose, buffers, light);
    }
    /**
     * Same steps as `renderFirstPerson`, but geometry goes to a `SubmitNodeCollector` instead of
     * buffers.
     */
    public static void submitFirstPerson(Player player, PoseStack pose,
                                         SubmitNodeCollector collector, int light) {
        if (firstPerson != null && firstPerson.blend() >= 1F) return;
        firstPersonRestTransform(player.getMainArm(), pose);
        double distance = WeaponActionGeometry.REST_TIP;
        if (firstPerson != null) {
            float blend = firstPerson.blend();
            Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
            Matrix4f projection = new Matrix4f(camera.getViewRotationProjectionMatrix(new Matrix4f()))
                    .mul(new Matrix4f(camera.getViewRotationMatrix(new Matrix4f())).invert());
            Matrix4f transform = firstPersonTransform(pose.last().pose(),
                    firstPerson.transform(), blend, projection,
                    firstPerson.projection(), RenderSystem.getModelViewMatrix());
            pose = new PoseStack();
            pose.mulPose(transform);
            distance += (firstPerson.weapon().tipDistance()
                    - WeaponActionGeometry.REST_TIP) * blend;
        }
        submitBody(new WeaponActionGeometry.Pose(Vec3.ZERO, 0, 0, distance),
                EquipmentAppearance.resolve(player, player.getMainHandItem()),
                pose, collector, light, 0);
    }

    /**
     * Uses the same layout as `renderBody` and `renderFromButt`, but through the collector. Origin
     * moves back by GRIP_OFFSET to the butt, and a cutoff of 0 means no clipping.
     */
    public static void submitBody(WeaponActionGeometry.Pose weapon,
                                  EquipmentAppearance appearance, PoseStack pose,
                                  SubmitNodeCollector collector, int light,
                                  double cameraCutoff) {
        pose.pushPose();
        try {
            pose.translate(0, 0, -WeaponActionGeometry.GRIP_OFFSET);
            // A nonzero cutoff is shifted by GRIP_OFFSET so it is measured from the butt, like all
            // z values below.
            double cutoff = cameraCutoff == 0 ? 0
                    : cameraCutoff + WeaponActionGeometry.GRIP_OFFSET;
            // `attachment` is the blade start measured from the butt; `extension` is how far the
            // tip sits past rest, negative when retracted.
            double attachment = weapon.tipDistance()
                    - WeaponActionGeometry.BLADE_LENGTH + WeaponActionGeometry.GRIP_OFFSET;
            double extension = weapon.tipDistance() - WeaponActionGeometry.REST_TIP;
            // The butt piece is skipped entirely whenever clipping is active.
            if (cutoff == 0) {
                submitPart(2, appearance, pose, collector, light, 0);
            }
            if (extension < 0) {
                // When retracted, the piece is clipped so nothing reaches past one diagonal pixel
                // beyond the attachment; it is skipped when that upper bound does not exceed the
                // cutoff.
                if (attachment + WeaponActionGeometry.DIAGONAL_PIXEL > cutoff) {
                    MESH[3].submitClipped(pose, collector, BODY[3], light,
                            OverlayTexture.NO_OVERLAY, 0xFFFFFF, 0xFF, 0, 1,
                            attachment + WeaponActionGeometry.DIAGONAL_PIXEL, cutoff);
                }
            } else if (cutoff == 0) {
                MESH[4].submit(pose, collector, BODY[3], light,
                        OverlayTexture.NO_OVERLAY, 0xFFFFFF, 0xFF);
            } else {
                MESH[4].submitClipped(pose, collector, BODY[3], light,
                        OverlayTexture.NO_OVERLAY, 0xFFFFFF, 0xFF, 0, 1,
                        Double.POSITIVE_INFINITY, cutoff);
            }
            // A nested push keeps the shaft and blade translations from leaking into the outer
            // stack level.
            pose.pushPose();
            try {
                // Saved so each repeat segment is placed from the same base, instead of stacking
                // its offset on the previous one.
                Matrix4f shaftOrigin = new Matrix4f(pose.last().pose());
                pose.translate(0, 0, extension);
                if (extension >= 0) {
                    if (cutoff == 0) {
                        MESH[5].submit(pose, collector, BODY[3], light,
                                OverlayTexture.NO_OVERLAY, 0xFFFFFF, 0xFF);
                    } else {
                        MESH[5].submitClipped(pose, collector, BODY[3], light,
                                OverlayTexture.NO_OVERLAY, 0xFFFFFF, 0xFF, 0, 1,
                                Double.POSITIVE_INFINITY, cutoff - extension);
                    }
                    // Count of repeat segments behind the front piece, with extension capped at
                    // 64. For example, an extension of 2.5 repeat lengths gives 3 segments at
                    // offsets 1.5, 0.5 and -0.5 repeat lengths; an extension of 0 gives none.
                    int repeats = (int) Math.ceil(
                            Math.min(64, extension) / REPEAT_LENGTH);
                    pose.pushPose();
                    try {
                        for (int i = 1; i <= repeats; i++) {
                            double offset = extension - i * REPEAT_LENGTH;
                            // Overwrites the top matrix rather than multiplying it, so the offset
                            // is absolute from `shaftOrigin`.
                            pose.last().pose().set(shaftOrigin)
                                    .translate(0, 0, (float) offset);
                            double cut = cutoff - offset;
                            // `cut` is the cutoff in the segment's own z. A segment is drawn whole
                            // when clipping is off or `cut` is at most 13 diagonal pixels;
                            // otherwise it is clipped below `cut`.
                            if (cutoff == 0 || cut
                                    <= 13 * WeaponActionGeometry.DIAGONAL_PIXEL) {
                                MESH[6].submit(pose, collector, BODY[3], light,
                                        OverlayTexture.NO_OVERLAY, 0xFFFFFF, 0xFF);
                            } else {
                                MESH[6].submitClipped(pose, collector, BODY[3],
                                        light, OverlayTexture.NO_OVERLAY,
                                        0xFFFFFF, 0xFF, 0, 1,
                                        Double.POSITIVE_INFINITY, cut);
                            }
                        }
                    } finally {
                        pose.popPose();
                    }
                }
                // Still offset by `extension`, so the blade sits at the rest attachment shifted by
                // the extension.
                pose.translate(0, 0, WeaponActionGeometry.REST_ATTACHMENT
                        + WeaponActionGeometry.GRIP_OFFSET);
                // Converts the cutoff to blade-local z. A cutoff before the attachment floors to
                // 0, which the part methods treat as unclipped.
                double bladeCutoff = cutoff == 0 ? 0
                        : Math.max(0, cutoff - attachment);
                submitPart(0, appearance, pose, collector, light, bladeCutoff);
                submitPart(1, appearance, pose, collector, light, bladeCutoff);
            } finally {
                pose.popPose();
            }
        } finally {
            pose.popPose();
        }
    }
    /**
     * Part 0 takes material 0's tint and other parts take material 1's. Only material-1 parts with
     * a positive emission alpha get a second glow pass at a fixed light value, independent of
     * world light.
     */
    private static void submitPart(int part, EquipmentAppearance appearance,
                                   PoseStack pose, SubmitNodeCollector collector,
                                   int light, double minimumZ) {
        int material = part == 0 ? 0 : 1;
        if (minimumZ == 0) {
            MESH[part].submit(pose, collector, BODY[part], light,
                    OverlayTexture.NO_OVERLAY, appearance.tint(material), 0xFF);
        } else {
            MESH[part].submitClipped(pose, collector, BODY[part], light,
                    OverlayTexture.NO_OVERLAY, appearance.tint(material), 0xFF, 0, 1,
                    Double.POSITIVE_INFINITY, minimumZ);
        }
        if (material == 1
                && appearance.emissionAlpha() > 0) {
            if (minimumZ == 0) {
                MESH[part].submit(pose, collector, GLOW[part], 0xF000F0,
                        OverlayTexture.NO_OVERLAY, appearance.luminousRgb(),
                        appearance.emissionAlpha());
            } else {
                MESH[part].submitClipped(pose, collector, GLOW[part],
                        0xF000F0, OverlayTexture.NO_OVERLAY,
                        appearance.luminousRgb(), appearance.emissionAlpha(),
                        0, 1, Double.POSITIVE_INFINITY, minimumZ);
            }
        }
    }

    /**
     * Spacing between repeated shaft segments, two diagonal pixels long.
     */
    public static final double REPEAT_LENGTH = 2 * WeaponActionGeometry.DIAGONAL_PIXEL;

    /**
     * Each step applies in the frame left by the one before, so the order of the trident
     * transform, axis flip, lift and rotation must stay as written.
     */
    public static void firstPersonRestTransform(HumanoidArm main, PoseStack pose) {
        ClientTridentTransform2612.apply(main, pose);
        pose.scale(1, -1, -1);
        pose.translate(0, .6875, 0);
        pose.mulPose(Axis.XP.rotationDegrees(90));
    }

    /**
     * The correction here is just an x/y scale of the projection, passed straight to the blending
     * step without any hand view matrix.
     */
    public static Matrix4f firstPersonTransform(Matrix4f rest, Matrix4f attack,
                                                float blend, float projectionX,
                                                float projectionY) {
        return firstPersonTransform(rest, attack, blend,
                new Matrix4f().scaling(projectionX, projectionY, 1));
    }

    /**
     * Since handProjection × correction equals worldProjection, a fully blended vertex drawn with
     * the hand projection lands where the world projection would put it. Rest is blended in
     * world-view space by prefixing `handView`, and the result is premultiplied by its inverse
     * because the caller's renderer applies `handView` again.
     */
    public static Matrix4f firstPersonTransform(Matrix4f rest, Matrix4f attack,
                                                float blend, Matrix4f handProjection,
                                                Matrix4f worldProjection,
                                                Matrix4f handView) {
        Matrix4f correction = new Matrix4f(handProjection).invert()
                .mul(worldProjection);
        Matrix4f transform = firstPersonTransform(
                new Matrix4f(handView).mul(rest), attack, blend, correction);
        return new Matrix4f(handView).invert().mul(transform);
    }

    /**
     * Blends translation and scale linearly and rotation by slerp, then premultiplies a matrix
     * lerped from zero toward `correction` by blend. At blend 1 the result is correction × attack,
     * assuming attack has no shear.
     */
    private static Matrix4f firstPersonTransform(Matrix4f rest,
                                                 Matrix4f attack, float blend,
                                                 Matrix4f correction) {
        Vector3f position = rest.getTranslation(new Vector3f())
                .lerp(attack.getTranslation(new Vector3f()), blend);
        // Rotations are normalized first so scaled matrices still yield unit quaternions for
        // slerp.
        Quaternionf rotation = rest.getUnnormalizedRotation(new Quaternionf())
                .normalize().slerp(attack.getUnnormalizedRotation(
                        new Quaternionf()).normalize(), blend);
        Vector3f scale = rest.getScale(new Vector3f())
                .lerp(attack.getScale(new Vector3f()), blend);
        return new Matrix4f().lerp(correction, blend)
                .translate(position).rotate(rotation).scale(scale);
    }

    /**
     * JOML's mCR setters fill columns, so local x maps to right, y to up and z to forward. The
     * pivot is taken relative to the camera before narrowing to float, keeping values small.
     */
    public static Matrix4f bodyTransform(WeaponActionGeometry.Pose weapon,
                                         Vec3 camera, Matrix4f view) {
        Vec3 o = weapon.pivot().subtract(camera);
        Vec3 r = weapon.right(), u = weapon.up(), f = weapon.forward();
        return new Matrix4f(view)
                .translate((float) o.x, (float) o.y, (float) o.z)
                .mul(new Matrix4f()
                        .m00((float) r.x).m01((float) r.y).m02((float) r.z)
                        .m10((float) u.x).m11((float) u.y).m12((float) u.z)
                        .m20((float) f.x).m21((float) f.y).m22((float) f.z));
    }
    /**
     * Builds the same camera-relative placement as `bodyTransform` on a fresh stack, then samples
     * world light at the blade attachment point.
     */
    private static void draw(WeaponActionGeometry.Pose weapon,
                             EquipmentAppearance appearance, Camera camera, Matrix4f view,
                             MultiBufferSource.BufferSource buffers, double cameraCutoff) {
        PoseStack pose = new PoseStack();
        pose.mulPose(view);
        Vec3 o = weapon.pivot().subtract(ClientCameraCompat.position(camera));
        pose.translate(o.x, o.y, o.z);
        Vec3 r = weapon.right(), u = weapon.up(), f = weapon.forward();
        pose.mulPose(new Matrix4f()
                .m00((float) r.x).m01((float) r.y).m02((float) r.z)
                .m10((float) u.x).m11((float) u.y).m12((float) u.z)
                .m20((float) f.x).m21((float) f.y).m22((float) f.z));
        ClientLevel level = Minecraft.getInstance().level;
        BlockPos block = BlockPos.containing(weapon.attachment());
        // fall back to a fixed medium light when the chunk is not loaded
        int light = level.hasChunkAt(block)
                ? ClientLightCompat.packed(level, block) : 0xA000A0;
        renderBody(weapon, appearance, pose, buffers, light, cameraCutoff);
    }

    public static void renderBody(WeaponActionGeometry.Pose weapon,
                                  EquipmentAppearance appearance, PoseStack pose,
                                  MultiBufferSource buffers, int light) {
        renderBody(weapon, appearance, pose, buffers, light, 0);
    }

    /**
     * Shifts the origin back to the butt and moves a nonzero cutoff by the same GRIP_OFFSET; 0
     * stays 0, meaning unclipped.
     */
    public static void renderBody(WeaponActionGeometry.Pose weapon,
                                  EquipmentAppearance appearance, PoseStack pose,
                                  MultiBufferSource buffers, int light,
                                  double cameraCutoff) {
        pose.pushPose();
        try {
            pose.translate(0, 0, -WeaponActionGeometry.GRIP_OFFSET);
            renderFromButt(weapon, appearance, pose, buffers, light,
                    cameraCutoff == 0 ? 0
                            : cameraCutoff + WeaponActionGeometry.GRIP_OFFSET);
        } finally {
            pose.popPose();
        }
    }

    /**
     * Same layout and clipping rules as `submitBody`, using buffers; all wood meshes share one
     * buffer since they share BODY[3].
     */
    private static void renderFromButt(WeaponActionGeometry.Pose weapon,
                                       EquipmentAppearance appearance, PoseStack pose,
                                       MultiBufferSource buffers, int light,
                                       double cameraCutoff) {
        double attachment = weapon.tipDistance()
                - WeaponActionGeometry.BLADE_LENGTH + WeaponActionGeometry.GRIP_OFFSET;
        double extension = weapon.tipDistance() - WeaponActionGeometry.REST_TIP;
        if (cameraCutoff == 0) part(2, appearance, pose, buffers, light, 0);
        var wood = buffers.getBuffer(BODY[3]);
        if (extension < 0) {
            if (attachment + WeaponActionGeometry.DIAGONAL_PIXEL > cameraCutoff) {
                MESH[3].renderClipped(pose, wood, light, OverlayTexture.NO_OVERLAY,
                        0xFFFFFF, 0xFF, 0, 1,
                        attachment + WeaponActionGeometry.DIAGONAL_PIXEL, cameraCutoff);
            }
        } else if (cameraCutoff == 0) {
            MESH[4].render(pose, wood, light, OverlayTexture.NO_OVERLAY,
                    0xFFFFFF, 0xFF);
        } else {
            MESH[4].renderClipped(pose, wood, light, OverlayTexture.NO_OVERLAY,
                    0xFFFFFF, 0xFF, 0, 1, Double.POSITIVE_INFINITY, cameraCutoff);
        }
        pose.pushPose();
        try {
            Matrix4f shaftOrigin = new Matrix4f(pose.last().pose());
            pose.translate(0, 0, extension);
            if (extension >= 0) {
                if (cameraCutoff == 0) {
                    MESH[5].render(pose, wood, light, OverlayTexture.NO_OVERLAY,
                            0xFFFFFF, 0xFF);
                } else {
                    MESH[5].renderClipped(pose, wood, light,
                            OverlayTexture.NO_OVERLAY, 0xFFFFFF, 0xFF, 0, 1,
                            Double.POSITIVE_INFINITY, cameraCutoff - extension);
                }
                int repeats = (int) Math.ceil(Math.min(64, extension) / REPEAT_LENGTH);
                pose.pushPose();
                try {
                    for (int i = 1; i <= repeats; i++) {
                        double offset = extension - i * REPEAT_LENGTH;
                        pose.last().pose().set(shaftOrigin)
                                .translate(0, 0, (float) offset);
                        double cut = cameraCutoff - offset;
                        if (cameraCutoff == 0 || cut
                                <= 13 * WeaponActionGeometry.DIAGONAL_PIXEL) {
                            MESH[6].render(pose, wood, light, OverlayTexture.NO_OVERLAY,
                                    0xFFFFFF, 0xFF);
                        } else {
                            MESH[6].renderClipped(pose, wood, light,
                                    OverlayTexture.NO_OVERLAY, 0xFFFFFF, 0xFF, 0, 1,
                                    Double.POSITIVE_INFINITY, cut);
                        }
                    }
                } finally {
                    pose.popPose();
                }
            }
            pose.translate(0, 0, WeaponActionGeometry.REST_ATTACHMENT
                    + WeaponActionGeometry.GRIP_OFFSET);
            double bladeCutoff = cameraCutoff == 0 ? 0
                    : Math.max(0, cameraCutoff - attachment);
            part(0, appearance, pose, buffers, light, bladeCutoff);
            part(1, appearance, pose, buffers, light, bladeCutoff);
        } finally {
            pose.popPose();
        }
    }
    private static void part(int part, EquipmentAppearance appearance, PoseStack pose,
                             MultiBufferSource buffers, int light, double minimumZ) {
        int material = part == 0 ? 0 : 1;
        var body = buffers.getBuffer(BODY[part]);
        if (minimumZ == 0) {
            MESH[part].render(pose, body, light, OverlayTexture.NO_OVERLAY,
                    appearance.tint(material), 0xFF);
        } else {
            MESH[part].renderClipped(pose, body, light, OverlayTexture.NO_OVERLAY,
                    appearance.tint(material), 0xFF, 0, 1,
                    Double.POSITIVE_INFINITY, minimumZ);
        }
        if (material == 1
                && appearance.emissionAlpha() > 0) {
            // The body batch for this part is flushed before its glow buffer is fetched, so the
            // tinted body is drawn before the emissive layer over it.
            if (buffers instanceof MultiBufferSource.BufferSource source) {
                source.endBatch(BODY[part]);
            }
            var glow = buffers.getBuffer(GLOW[part]);
            if (minimumZ == 0) {
                MESH[part].render(pose, glow, 0xF000F0,
                        OverlayTexture.NO_OVERLAY, appearance.luminousRgb(),
                        appearance.emissionAlpha());
            } else {
                MESH[part].renderClipped(pose, glow,
                        0xF000F0, OverlayTexture.NO_OVERLAY,
                        appearance.luminousRgb(), appearance.emissionAlpha(), 0, 1,
                        Double.POSITIVE_INFINITY, minimumZ);
            }
        }
    }
    /**
     * Camera-space weapon transform, projection, pose and blend captured by the world pass for the
     * first-person paths of the same frame.
     */
    private record FirstPersonFrame(Matrix4f transform, Matrix4f projection,
                                    WeaponActionGeometry.Pose weapon,
                                    float blend) {
    }
}
