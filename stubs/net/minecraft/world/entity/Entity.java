// Stand-in for Minecraft 26.x: an entity with a type, a position, a rotation and a bounding box.
// No physics: it stays where it is put.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    protected Level level;
    private int id = NEXT_ID.incrementAndGet();
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean removed;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private Component customName;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Marks the entity removed; its level drops it. */
    public void discard() {
        // Only sets a flag, while the real method records a removal reason and notifies the level.
        removed = true;
    }

    public void setPos(double x, double y, double z) {
        // Only stores the position, while the real method also updates the cached block position
        // and bounding box.
        position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 pos) {
        position = pos;
    }

    /** Moves the entity and sets its rotation in one go. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public Vec3 position() {
        return position;
    }

    /** The position at a partial tick; entities here do not move between ticks. */
    public Vec3 getPosition(float partialTick) {
        // The real method interpolates from the previous tick's position.
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public int getBlockX() {
        return Mth.floor(position.x);
    }

    public int getBlockY() {
        return Mth.floor(position.y);
    }

    public int getBlockZ() {
        return Mth.floor(position.z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(getBlockX() >> 4, getBlockZ() >> 4);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        // The real setter does not clamp, and clamping happens in callers such as snapTo.
        this.xRot = Mth.clamp(xRot, -90.0f, 90.0f);
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float getEyeHeight() {
        return type.getEyeHeight();
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(position.x - half, position.y, position.z - half,
                position.x + half, position.y + getBbHeight(), position.z + half);
    }

    public Vec3 getEyePosition() {
        return position.add(0, getEyeHeight(), 0);
    }

    public Vec3 getEyePosition(float partialTick) {
        return getEyePosition();
    }

    /** The unit vector the entity looks along (yaw 0 looks south, +z; pitch 90 looks down). */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0f);
    }

    /** Casts a ray from the eyes along the view vector; the result is a block hit or a miss. */
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 from = getEyePosition(partialTick);
        Vec3 to = from.add(getViewVector(partialTick).scale(distance));
        return level.clip(new ClipContext(from, to, ClipContext.Block.OUTLINE,
                hitFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public boolean startRiding(Entity vehicle) {
        // Refuses while already riding, while the real method dismounts first and also checks that
        // the vehicle accepts passengers.
        if (vehicle == this || this.vehicle != null) {
            return false;
        }
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    /** Whether {@code entity} rides this entity, directly or through other passengers. */
    public boolean hasIndirectPassenger(Entity entity) {
        for (Entity passenger : passengers) {
            if (passenger == entity || passenger.hasIndirectPassenger(entity)) {
                return true;
            }
        }
        return false;
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    public Component getCustomName() {
        return customName;
    }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    @Override
    public String toString() {
        // The real class prints the name, id, level and exact coordinates instead.
        return getClass().getSimpleName() + "[" + EntityType.getKey(type) + " #" + id + " at "
                + BlockPos.containing(position).toShortString() + "]";
    }
}
