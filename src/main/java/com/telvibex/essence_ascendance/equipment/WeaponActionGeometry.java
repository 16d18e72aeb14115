/*
 * Defines weapon dimensions in fractions of a block, and a Pose record that turns a pivot, yaw,
 * pitch, sweep, roll and reach into an orthonormal blade frame, a tip point, and oriented boxes
 * for the blade, the shaft and the full radial stroke. Box tests such oriented boxes against
 * axis-aligned boxes with a separating-axis test, both at rest and along a straight translation.
 * interpolate blends two poses, and motionBound bounds how far any blade point can move between
 * them, which the collision probing uses to space its samples.
 */
package com.telvibex.essence_ascendance.equipment;

import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Canonical animation and hit volume geometry. */
public final class WeaponActionGeometry {
    /**
     * 1/32 of a block.
     */
    public static final double PIXEL=1D/32D;

    /**
     * A pixel measured along a 45° diagonal, 1/32 ÷ √2 ≈ 0.0221 block; the lengths below are
     * counted in this unit.
     */
    public static final double DIAGONAL_PIXEL=PIXEL/Math.sqrt(2D);
    /**
     * 24 × 0.0221 ≈ 0.530 blocks; the width below is 10 × 0.0221 ≈ 0.221.
     */
    public static final double BLADE_LENGTH=24D*DIAGONAL_PIXEL;
    public static final double BLADE_WIDTH=10D*DIAGONAL_PIXEL;
    /** The blade is centered; it has no sideways offset. */
    public static final double BLADE_SIDE_OFFSET=0D;
    public static final double THICKNESS=PIXEL;
    public static final double SHAFT_WIDTH=3D*DIAGONAL_PIXEL;

    public static final double GRIP_OFFSET=14D*DIAGONAL_PIXEL;
    /**
     * 22 diagonal pixels ≈ 0.486, the reach of the blade base at rest; REST_TIP adds the blade for
     * 46 ≈ 1.017.
     */
    public static final double REST_ATTACHMENT=36D*DIAGONAL_PIXEL-GRIP_OFFSET;
    public static final double REST_TIP=REST_ATTACHMENT+BLADE_LENGTH;
    public static final double CONTACT_TOLERANCE=1D/4096D;
    public static final double BROAD_PHASE_MOTION=0.50D;

    /**
     * Shifts current by whole turns to lie within [-180, 180) of previous, so blending takes the
     * short way round.
     */
    public static double unwrapYaw(double previous,double current){
        // Java's % keeps the dividend's sign, so both corrections are needed. For example,
        // previous 170 and current -170 give -340, which becomes 20, returning 190.
        double shifted=(current-previous)%360D;
        if(shifted>=180D)shifted-=360D;
        if(shifted<-180D)shifted+=360D;
        return previous+shifted;
    }

    /**
     * Sampled weapon state. Angles are Minecraft yaw/pitch degrees.
     * sweepDegrees=0 is the pure radial stab; 90 is a perpendicular side swipe.
     */
    public record Pose(Vec3 pivot,double yaw,double pitch,double tipDistance,double sweepDegrees,double roll){
        public Pose(Vec3 pivot,double yaw,double pitch,double tipDistance){this(pivot,yaw,pitch,tipDistance,0D,0D);}
        public Pose(Vec3 pivot,double yaw,double pitch,double tipDistance,double sweepDegrees){this(pivot,yaw,pitch,tipDistance,sweepDegrees,0D);}

        /**
         * Yaw 0 points to +Z and yaw 90 to -X, while positive pitch points down.
         */
        private Vec3 aimForward(){
            double yawRad=Math.toRadians(yaw),pitchRad=Math.toRadians(pitch);
            return new Vec3(-Math.sin(yawRad)*Math.cos(pitchRad),-Math.sin(pitchRad),Math.cos(yawRad)*Math.cos(pitchRad));
        }
        private Vec3 aimRight(){
            // Rolls the level right axis around the aim direction.
            double rollRad=Math.toRadians(roll);
            // A horizontal unit axis perpendicular to the yaw heading, +X at yaw 0. Because it is
            // perpendicular to the aim, base·cos + (aim × base)·sin rotates it about the aim; at
            // yaw 0, pitch 0 and roll 90 this gives +Y.
            Vec3 base=new Vec3(Math.cos(Math.toRadians(yaw)),0D,Math.sin(Math.toRadians(yaw)));
            return base.scale(Math.cos(rollRad)).add(aimForward().cross(base).scale(Math.sin(rollRad)));
        }
        /**
         * Turns the aim toward aimRight by sweepDegrees within their plane; at sweep 90, forward
         * equals aimRight.
         */
        public Vec3 forward(){
            Vec3 aim=aimForward();
            double sweep=Math.toRadians(sweepDegrees);
            return aim.scale(Math.cos(sweep)).add(aimRight().scale(Math.sin(sweep)));
        }
        public Vec3 right(){
            Vec3 aimRight=aimRight();
            double sweep=Math.toRadians(sweepDegrees);
            // Derivative direction of forward() with respect to the sweep angle.
            return aimRight.scale(Math.cos(sweep)).subtract(aimForward().scale(Math.sin(sweep)));
        }
        /**
         * forward, right and up are mutually perpendicular unit vectors, as Box expects of its
         * axes.
         */
        public Vec3 up(){return forward().cross(right());}
        public Vec3 tip(){return pivot.add(forward().scale(tipDistance));}
        /**
         * The blade base; when tipDistance is below BLADE_LENGTH it lies behind the pivot.
         */
        public Vec3 attachment(){return pivot.add(forward().scale(tipDistance-BLADE_LENGTH));}
        /**
         * Clamping at 0 keeps a cut reach from placing the tip behind the pivot.
         */
        public Pose withDistance(double distance){return new Pose(pivot,yaw,pitch,Math.max(0D,distance),sweepDegrees,roll);}
        public Pose withSweep(double sweep){return new Pose(pivot,yaw,pitch,tipDistance,sweep,roll);}

        /**
         * Spans from BLADE_LENGTH behind the pivot out to the tip. With tipDistance 1.017 the
         * center is at 0.243 with half length 0.773, covering -0.530 to 1.017.
         */
        public Box radialBlade(){
            return new Box(pivot.add(forward().scale((tipDistance-BLADE_LENGTH)/2D)).add(right().scale(BLADE_SIDE_OFFSET)),
                    forward(),right(),up(),(tipDistance+BLADE_LENGTH)/2D,BLADE_WIDTH/2D,THICKNESS/2D);
        }
        /**
         * Only the blade, from attachment() to tip().
         */
        public Box blade(){
            return new Box(pivot.add(forward().scale(tipDistance-BLADE_LENGTH/2D)).add(right().scale(BLADE_SIDE_OFFSET)),
                    forward(),right(),up(),BLADE_LENGTH/2D,BLADE_WIDTH/2D,THICKNESS/2D);
        }
        /**
         * Pivot to blade base; a reach shorter than the blade gives a zero-length box at the
         * pivot.
         */
        public Box shaft(){
            double length=Math.max(0D,tipDistance-BLADE_LENGTH);
            return new Box(pivot.add(forward().scale(length/2D)),forward(),right(),up(),length/2D,SHAFT_WIDTH/2D,THICKNESS/2D);
        }
    }

    /** Posture sample at a fraction of the interpolated segment. */
    public record Knot(double fraction,Pose pose){}

    /** Oriented box given by its center, unit axes and half extents. */
    public record Box(Vec3 center,Vec3 forward,Vec3 right,Vec3 up,double length,double width,double thickness){
        public List<Vec3> axes(){return List.of(forward,right,up);}
        /**
         * Each world half extent sums every axis's absolute component times its half extent,
         * giving the tightest enclosing AABB before inflation.
         */
        public AABB bounds(double inflation){
            double x=Math.abs(forward.x)*length+Math.abs(right.x)*width+Math.abs(up.x)*thickness+inflation;
            double y=Math.abs(forward.y)*length+Math.abs(right.y)*width+Math.abs(up.y)*thickness+inflation;
            double z=Math.abs(forward.z)*length+Math.abs(right.z)*width+Math.abs(up.z)*thickness+inflation;
            return new AABB(center.x-x,center.y-y,center.z-z,center.x+x,center.y+y,center.z+z);
        }
        /**
         * Uses 15 separating axes: world X, Y and Z, the box axes, and their nine cross products.
         * Any separating axis means no overlap, and touching within 1e-10 counts as overlap.
         */
        public boolean intersects(AABB target,double inflation){
            Vec3 separation=target.getCenter().subtract(center);
            for(Vec3 axis:List.of(new Vec3(1D,0D,0D),new Vec3(0D,1D,0D),new Vec3(0D,0D,1D)))
                if(separates(axis,separation,target,inflation))return false;
            for(Vec3 boxAxis:axes()){
                if(separates(boxAxis,separation,target,inflation))return false;
                for(Vec3 axis:List.of(new Vec3(1D,0D,0D),new Vec3(0D,1D,0D),new Vec3(0D,0D,1D))){
                    if(separates(boxAxis.cross(axis),separation,target,inflation))return false;
                }
            }
            return true;
        }

        /** Dynamic OBB-vs-AABB time of contact along the given translation. */
        public double firstTranslation(AABB target,Vec3 velocity,double fullMotion,double inflation){
            // Holds the still-possible contact times [earliest, latest], starting at [0,
            // fullMotion] and narrowed by each axis.
            double[] interval=new double[]{0D,fullMotion};
            Vec3 separation=target.getCenter().subtract(center);
            for(Vec3 axis:List.of(new Vec3(1D,0D,0D),new Vec3(0D,1D,0D),new Vec3(0D,0D,1D)))
                if(!translationAxis(axis,separation,target,velocity,inflation,interval))return Double.NaN;
            for(Vec3 boxAxis:axes()){
                if(!translationAxis(boxAxis,separation,target,velocity,inflation,interval))return Double.NaN;
                for(Vec3 axis:List.of(new Vec3(1D,0D,0D),new Vec3(0D,1D,0D),new Vec3(0D,0D,1D)))
                    if(!translationAxis(boxAxis.cross(axis),separation,target,velocity,inflation,interval))return Double.NaN;
            }
            // Earliest contact time, which is 0 if the boxes already overlap; NaN means no contact
            // within fullMotion.
            return interval[0];
        }
        private boolean translationAxis(Vec3 axis,Vec3 separation,AABB target,Vec3 velocity,double inflation,double[] interval){
            double length=axis.length();
            // A near-zero cross product, from a box axis parallel to a world axis, imposes no
            // limit.
            if(length<1e-10D)return true;
            double radius=projectedRadius(axis,target,inflation);
            double current=separation.dot(axis);
            double speed=velocity.dot(axis);
            // With no motion along this axis, contact needs the boxes to overlap on it already.
            if(Math.abs(speed)<1e-12D)return Math.abs(current)<=radius+1e-10D;
            // Along the axis, separation changes as current − speed·t, so overlap holds between
            // these roots. For example, current 2, radius 1 and speed 1 give t in [1, 3].
            double a=(current-radius)/speed,b=(current+radius)/speed;
            interval[0]=Math.max(interval[0],Math.min(a,b));
            interval[1]=Math.min(interval[1],Math.max(a,b));
            return interval[0]<=interval[1]+1e-10D;
        }
        private boolean separates(Vec3 axis,Vec3 separation,AABB target,double inflation){
            double length=axis.length();
            if(length<1e-10D)return false;
            return Math.abs(separation.dot(axis))>projectedRadius(axis,target,inflation)+1e-10D;
        }
        /**
         * Axes are not normalized, but every term, including inflation·|axis|, scales by the same
         * length, so the comparisons need no division.
         */
        private double projectedRadius(Vec3 axis,AABB target,double inflation){
            return Math.abs(axis.dot(forward))*length
                    +Math.abs(axis.dot(right))*width
                    +Math.abs(axis.dot(up))*thickness
                    +inflation*axis.length()
                    +Math.abs(axis.x)*target.getXsize()/2D
                    +Math.abs(axis.y)*target.getYsize()/2D
                    +Math.abs(axis.z)*target.getZsize()/2D;
        }
    }

    /**
     * Every field, angles included, blends linearly: yaw 179 to -179 sweeps 358 degrees unless the
     * second yaw is first unwrapped, for example with unwrapYaw.
     */
    public static Pose interpolate(Pose before,Pose after,double fraction){
        return new Pose(before.pivot.lerp(after.pivot,fraction),
                before.yaw+(after.yaw-before.yaw)*fraction,
                before.pitch+(after.pitch-before.pitch)*fraction,
                before.tipDistance+(after.tipDistance-before.tipDistance)*fraction,
                before.sweepDegrees+(after.sweepDegrees-before.sweepDegrees)*fraction,
                before.roll+(after.roll-before.roll)*fraction);
    }

    /** Conservative composite for endpoint translation, fixed-size interpolation, and rotation. */
    public static double motionBound(Pose before,Pose after){
        // The sum of all angle changes in radians, which is at least the combined rotation angle.
        double angular=Math.toRadians(Math.abs(after.yaw-before.yaw)+Math.abs(after.pitch-before.pitch)+Math.abs(after.sweepDegrees-before.sweepDegrees)+Math.abs(after.roll-before.roll));
        // The farthest a blade point can lie from the pivot, padded by the blade length and width.
        double reach=Math.max(before.tipDistance,after.tipDistance)+BLADE_LENGTH+BLADE_WIDTH;
        // For example, a pivot move of 0.2, a fixed reach of 1.0 and a 30° yaw turn give 0.2 + 0 +
        // 0.524 × 1.751 ≈ 1.117.
        return before.pivot.distanceTo(after.pivot)+Math.abs(before.tipDistance-after.tipDistance)+angular*reach;
    }

    private WeaponActionGeometry(){}
}
