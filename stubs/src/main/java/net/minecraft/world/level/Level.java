// Stand-in for Minecraft's net.minecraft.world.level.Level: holds blocks, block entities and entities by position; one dimension with a game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.core.Direction;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockGetter {
    private final WorldBorder worldBorder = new WorldBorder();

    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    public abstract boolean isClientSide();

    public abstract List<? extends Player> players();

    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    /** The server of a server level; null on the client. */
    public MinecraftServer getServer() {
        return null;
    }

    public long getGameTime() {
        return gameTime;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public boolean hasChunkAt(BlockPos pos) {
        // Only the build height decides here, while the game also needs the chunk to be loaded.
        return !isOutsideBuildHeight(pos);
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        // The bounds are fixed at -64 up to 319 here, while the game takes them from the dimension
        // type.
        return pos.getY() < -64 || pos.getY() >= 320;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Sets the state; the old block entity goes, and a block that is an EntityBlock gets a new one. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState oldState = getBlockState(pos);
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) {
            old.preRemoveSideEffects(pos, oldState);
            old.setRemoved();
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) setBlockEntity(created);
        }
        // This always returns true and ignores the flags, while the game returns false for an
        // unchanged or out-of-bounds state.
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // A fluid here is cleared along with the block, while the game leaves the fluid's own
        // block in its place.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos().immutable(), blockEntity);
    }

    public boolean addFreshEntity(Entity entity) {
        // This always returns true and accepts duplicates, while the game's server level refuses a
        // second entity with the same UUID.
        entities.add(entity);
        return true;
    }

    /** Living entities added to the level, then the players; removed ones drop out. */
    public List<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(players());
        return all;
    }

    public Entity getEntity(UUID id) {
        return getAllEntities().stream().filter(e -> e.getUUID().equals(id)).findFirst().orElse(null);
    }

    public Entity getEntity(int id) {
        return getAllEntities().stream().filter(e -> e.getId() == id).findFirst().orElse(null);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return getAllEntities().stream().filter(e -> e != except && e.getBoundingBox().intersects(box) && filter.test(e)).toList();
    }

    /** The chunk at chunk coordinates with the block entities in it; every chunk of the host is loaded. */
    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        // The status and load arguments are ignored, and each call builds a new chunk from the
        // current block entities.
        Map<BlockPos, BlockEntity> inside = new HashMap<>();
        blockEntities.forEach((pos, blockEntity) -> {
            if (pos.getX() >> 4 == x && pos.getZ() >> 4 == z) inside.put(pos, blockEntity);
        });
        return new LevelChunk(new ChunkPos(x, z), inside);
    }

    public HolderLookup.Provider registryAccess() {
        return new HolderLookup.Provider() {
        };
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player player : players()) if (player.getUUID().equals(id)) return player;
        return null;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return getAllEntities().stream().filter(type::isInstance).map(type::cast)
                .filter(e -> e.getBoundingBox().intersects(box) && filter.test(e)).toList();
    }
    /** True when no block's collision box in the cells the box touches intersects it (entities do not collide here). */
    public boolean noCollision(Entity entity, AABB box) {
        // Only the cells the box overlaps are scanned, while the game also scans one cell around
        // it, so that shapes taller than a block can collide.
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB shape : getBlockState(pos).getCollisionShape(this, pos).toAabbs())
                        if (shape.move(pos).intersects(box)) return false;
                }
        return true;
    }

    /** Host: the game time and the blocks, each with its block entity's saved data. */
    public CompoundTag save() {
        ListTag list = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("pos", pos.asLong());
            entry.putString("block", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity != null) entry.put("block_entity", blockEntity.saveWithoutMetadata(registryAccess()));
            list.add(entry);
        });
        CompoundTag tag = new CompoundTag();
        tag.putLong("time", gameTime);
        tag.put("blocks", list);
        return tag;
    }

    /** Host: sets the saved blocks; each block entity is loaded before it joins the level. */
    public void load(CompoundTag tag) {
        gameTime = tag.getLongOr("time", 0L);
        for (Tag value : tag.getListOrEmpty("blocks")) {
            CompoundTag entry = (CompoundTag) value;
            Block block = BuiltInRegistries.BLOCK.getValue(Identifier.tryParse(entry.getStringOr("block", "")));
            if (block == null || block == Blocks.AIR) continue;
            BlockPos pos = BlockPos.of(entry.getLongOr("pos", 0L));
            BlockState state = block.defaultBlockState();
            blocks.put(pos, state);
            BlockEntity blockEntity = block instanceof EntityBlock entityBlock ? entityBlock.newBlockEntity(pos, state) : null;
            if (blockEntity == null) continue;
            blockEntity.loadWithComponents(ValueInput.of(entry.getCompoundOrEmpty("block_entity"), registryAccess()));
            setBlockEntity(blockEntity);
        }
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }
    /** The first block cell the ray hits: a collision box, or with fluids a fluid block; else a miss at the end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        return BlockGetter.traverseBlocks(from, to, context, (ray, pos) -> {
            BlockState state = getBlockState(pos);
            // SOURCE_ONLY acts like ANY here, while the game skips flowing fluids for it.
            if (ray.fluid() != ClipContext.Fluid.NONE && !state.getFluidState().isEmpty()) {
                // Fluid hits report the UP face here, while the game gives the face the ray
                // entered.
                return new AABB(pos).clip(from, to).map(hit -> new BlockHitResult(hit, Direction.UP, pos, false)).orElse(null);
            }
            return state.getCollisionShape(this, pos).clip(from, to, pos);
        }, ray -> BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to)));
    }
    /** One above the highest non-air block of the column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored, so every non-air block counts.
        for (int y = 319; y >= -64; y--) if (!getBlockState(new BlockPos(x, y, z)).isAir()) return y + 1;
        return -64;
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursion) {
        return setBlock(pos, state, flags);
    }
}
