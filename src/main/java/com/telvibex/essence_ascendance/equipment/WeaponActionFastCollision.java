/*
 * Finds where a weapon's pivot-to-tip segment first meets block collision shapes, unloaded or
 * out-of-world cells, or living pickable entities as it moves between two sampled poses. A step
 * count taken from the poses' motion bound sets evenly spaced interpolated poses, and nearest()
 * tests each pose against terrain and entities, both widened by the blade radius. stab stops at
 * the first pose that hits and cuts its reach there. swipe shortens every pose that hits, passes
 * each contact to a visitor, and stops when the visitor returns false.
 */
package com.telvibex.essence_ascendance.equipment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/** Conservative fixed-size-bound CCD for simple-shape block terrain and active entities. */
public final class WeaponActionFastCollision {
    /**
     * Largest motion-bound distance one probe may cover before another interpolated pose is added.
     */
    private static final double PROBE_MOTION=0.40D;
    /**
     * Caps the work for very fast segments; past this cap, poses are spaced more than PROBE_MOTION
     * apart.
     */
    private static final int MAX_PROBES_PER_SEGMENT=48;
    /**
     * Widening applied to every tested box: half the blade width plus one pixel, about 0.110 +
     * 0.031 ≈ 0.142 blocks.
     */
    private static final double BLADE_RADIUS=WeaponActionGeometry.BLADE_WIDTH/2D+WeaponActionGeometry.PIXEL;

    public static WeaponActionCollision.Trace stab(WeaponActionGeometry.Pose previous,WeaponActionGeometry.Pose sample,ServerPlayer owner){
        int probes=probes(previous,sample);
        CollisionContext context=CollisionContext.of(owner);
        // Both endpoints are probed, so a pose already touching something at the start is reported
        // at fraction 0.
        for(int index=0;index<=probes;index++){
            double fraction=(double)index/probes;
            WeaponActionGeometry.Pose pose=WeaponActionGeometry.interpolate(previous,sample,fraction);
            Hit hit=nearest(owner,context,pose,false);
            if(hit!=null){
                // Two knots share the contact fraction: the pose as interpolated, and the same
                // pose with tipDistance cut to the hit distance from the pivot.
                WeaponActionGeometry.Pose shortened=pose.withDistance(hit.distance);
                return new WeaponActionCollision.Trace(List.of(
                        new WeaponActionGeometry.Knot(0D,previous),
                        new WeaponActionGeometry.Knot(fraction,pose),
                        new WeaponActionGeometry.Knot(fraction,shortened)
                ),new WeaponActionCollision.Contact(fraction,shortened,hit.candidate));
            }
        }
        // No pose hit, so the trace is just the two endpoints and the contact is null.
        return new WeaponActionCollision.Trace(List.of(new WeaponActionGeometry.Knot(0D,previous),new WeaponActionGeometry.Knot(1D,sample)),null);
    }

    public static WeaponActionCollision.Sweep swipe(WeaponActionGeometry.Pose previous,WeaponActionGeometry.Pose sample,ServerPlayer owner,Predicate<WeaponActionCollision.Contact> visitor){
        int probes=probes(previous,sample);
        CollisionContext context=CollisionContext.of(owner);
        ArrayList<WeaponActionGeometry.Knot> samples=new ArrayList<>(probes+2);
        samples.add(new WeaponActionGeometry.Knot(0D,previous));
        // Index 0 is recorded but not probed. Unlike stab, inflate=true makes entities count along
        // the whole segment from the pivot.
        for(int index=1;index<=probes;index++){
            double fraction=(double)index/probes;
            WeaponActionGeometry.Pose pose=WeaponActionGeometry.interpolate(previous,sample,fraction);
            Hit hit=nearest(owner,context,pose,true);
            // Every pose that hits is shortened, so the knots follow the blade cut back against
            // what it touches while the sweep carries on.
            WeaponActionGeometry.Pose solved=hit==null?pose:pose.withDistance(hit.distance);
            samples.add(new WeaponActionGeometry.Knot(fraction,solved));
            // When the visitor returns false, the sweep ends with the flag false and keeps the
            // knots up to and including this pose.
            if(hit!=null&&!visitor.test(new WeaponActionCollision.Contact(fraction,solved,hit.candidate)))
                return new WeaponActionCollision.Sweep(List.copyOf(samples),false);
        }
        return new WeaponActionCollision.Sweep(List.copyOf(samples),true);
    }

    private static int probes(WeaponActionGeometry.Pose previous,WeaponActionGeometry.Pose sample){
        double bound=WeaponActionGeometry.motionBound(previous,sample);
        // With the motionBound example of 1.117: 1.117 / 0.40 ≈ 2.79, giving 3 probes. A
        // motionless segment gives 0, which the clamp raises to 1 so the fraction never divides by
        // zero.
        return Math.clamp((int)Math.ceil(bound/PROBE_MOTION),1,MAX_PROBES_PER_SEGMENT);
    }

    /**
     * Distance is measured from the pose's pivot for terrain and entities alike.
     */
    private record Hit(double distance,WeaponActionCollision.Candidate candidate){}

    private static Hit nearest(ServerPlayer owner,CollisionContext context,WeaponActionGeometry.Pose pose,boolean inflate){
        ServerLevel level=owner.level();
        Vec3 start=pose.pivot();
        Vec3 end=pose.tip();
        // traverseBlocks visits the cells crossed by the pivot-to-tip line in order and stops at
        // the first callback that returns a Hit. Terrain is therefore the first blocking cell, not
        // a global minimum, and the final lambda yields null when no cell hits.
        Hit terrain=BlockGetter.traverseBlocks(start,end,owner,(ignored,cell)->{
            AABB unit=new AABB(cell);
            // Chunk presence is checked before any state query. Unloaded, out-of-border or
            // out-of-height cells count as a conservative unknown terrain contact.
            if(!level.hasChunkAt(cell)||!level.getWorldBorder().isWithinBounds(cell)||level.isOutsideBuildHeight(cell)){
                // Uses the point where the segment enters the cell. If the segment starts inside
                // the cell, clip finds nothing and the distance is 0.
                Vec3 hit=unit.clip(start,end).orElse(start);
                return new Hit(start.distanceTo(hit),new WeaponActionCollision.Candidate(unit,WeaponActionCollision.Kind.UNKNOWN_TERRAIN,null,true));
            }
            BlockState state=level.getBlockState(cell);
            if(state.isAir())return null;
            Hit closestBlock=null;
            // A cell may have several collision boxes. The nearest widened box wins, and the
            // candidate keeps the unwidened box.
            for(AABB localBox:state.getCollisionShape(level,cell,context).toAabbs()){
                AABB world=localBox.move(cell);
                AABB grown=world.inflate(BLADE_RADIUS);
                Vec3 point=grown.contains(start)?start:grown.clip(start,end).orElse(null);
                if(point==null)continue;
                double distance=start.distanceTo(point);
                if(closestBlock==null||distance<closestBlock.distance)
                    closestBlock=new Hit(distance,new WeaponActionCollision.Candidate(world,WeaponActionCollision.Kind.BLOCK,null,true));
            }
            return closestBlock;
        },ignored->null);

        // Stabs count entities only from the blade base outward, so the shaft cannot strike them.
        // For example, tipDistance 1.0 starts the test 0.470 along forward. Swipes test from the
        // pivot.
        double minimum=inflate?0D:Math.max(0D,pose.tipDistance()-WeaponActionGeometry.BLADE_LENGTH);
        Vec3 minimumPoint=start.add(pose.forward().scale(minimum));
        Hit closest=terrain;
        // Excludes the owner and keeps only living, non-spectator, pickable entities within the
        // widened segment box.
        for(Entity entity:level.getEntities(owner,new AABB(minimumPoint,end).inflate(BLADE_RADIUS),candidate->candidate.isAlive()&&!candidate.isSpectator()&&candidate.isPickable())){
            AABB box=entity.getBoundingBox();
            AABB grownBox=box.inflate(BLADE_RADIUS);
            // Distance is still taken from the pivot, so entity and terrain hits compare on one
            // scale.
            Vec3 hit=grownBox.contains(minimumPoint)?minimumPoint:grownBox.clip(minimumPoint,end).orElse(null);
            if(hit==null)continue;
            double distance=start.distanceTo(hit);
            // Terrain wins ties, because an entity must be nearer by more than 1e-9. Entities
            // within 1e-9 of each other are ordered by lower UUID, so query order does not matter.
            if(closest==null||distance<closest.distance-1e-9D
                    ||Math.abs(distance-closest.distance)<=1e-9D
                    &&closest.candidate.kind()==WeaponActionCollision.Kind.ENTITY
                    &&entity.getUUID().compareTo(closest.candidate.entity().getUUID())<0)
                closest=new Hit(distance,new WeaponActionCollision.Candidate(box,WeaponActionCollision.Kind.ENTITY,entity,false));
        }
        return closest;
    }

    private WeaponActionFastCollision(){}
}
