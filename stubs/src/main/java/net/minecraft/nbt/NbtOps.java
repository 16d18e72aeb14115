// Stand-in for Minecraft's net.minecraft.nbt.NbtOps: the codec format over NBT tags.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();
    /**
     * This stub uses its own empty StringTag, told apart by identity, as the empty value, unlike
     * the game's NbtOps, which uses the end tag.
     */
    private static final Tag EMPTY = new StringTag("");

    protected NbtOps() {
    }

    @Override
    public Tag empty() {
        return EMPTY;
    }

    @Override
    public Tag createNumeric(Number value) {
        return new NumericTag(value instanceof Long ? Tag.TAG_LONG : value instanceof Double ? Tag.TAG_DOUBLE : value instanceof Float ? Tag.TAG_FLOAT
                : value instanceof Byte ? Tag.TAG_BYTE : value instanceof Short ? Tag.TAG_SHORT : Tag.TAG_INT, value);
    }

    @Override
    public Tag createString(String value) {
        return new StringTag(value);
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach(e -> tag.put(e.getFirst().asString().orElseThrow(), e.getSecond()));
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input.asNumber().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a number: " + input));
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s && input != EMPTY ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return input instanceof ListTag list ? DataResult.success(list.stream()) : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<MapLike<Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag tag)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        return DataResult.success(new MapLike<>() {
            @Override
            public Tag get(Tag key) {
                return tag.get(key.asString().orElse(""));
            }

            @Override
            public Tag get(String key) {
                return tag.get(key);
            }

            @Override
            public Stream<Pair<Tag, Tag>> entries() {
                return tag.keySet().stream().map(k -> Pair.of((Tag) new StringTag(k), tag.get(k)));
            }
        });
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (map != EMPTY && !(map instanceof CompoundTag)) {
            return DataResult.error(() -> "Not a map: " + map);
        }
        CompoundTag result = map instanceof CompoundTag c ? c.copy() : new CompoundTag();
        result.put(key.asString().orElse(""), value);
        return DataResult.success(result);
    }

    @Override
    public DataResult<Tag> mergeToList(Tag list, Tag value) {
        if (list != EMPTY && !(list instanceof ListTag)) {
            return DataResult.error(() -> "Not a list: " + list);
        }
        ListTag result = list instanceof ListTag l ? l.copy() : new ListTag();
        result.add(value);
        return DataResult.success(result);
    }
}
