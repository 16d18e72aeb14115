// Stand-in for Minecraft's net.minecraft.nbt.NbtIo: writes a tag tree to a gzip file in the binary NBT format and reads it back.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    /** The root compound, named "", gzip compressed. */
    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        // This stub creates any missing parent folders first, unlike the game's writer, which
        // expects the folder to exist.
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            write(tag, out);
        }
    }

    /**
     * This stub reads without any limit on size or nesting depth, unlike the game's reader, which
     * takes an NbtAccounter that caps both.
     */
    public static CompoundTag readCompressed(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound");
            in.readUTF();
            return (CompoundTag) read(Tag.TAG_COMPOUND, in);
        }
    }

    private static void write(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case CompoundTag compound -> {
                for (String key : compound.keySet()) {
                    Tag value = compound.get(key);
                    out.writeByte(value.getId());
                    out.writeUTF(key);
                    write(value, out);
                }
                out.writeByte(Tag.TAG_END);
            }
            case ListTag list -> {
                out.writeByte(list.isEmpty() ? Tag.TAG_END : list.getFirst().getId());
                out.writeInt(list.size());
                for (Tag value : list) write(value, out);
            }
            case StringTag string -> out.writeUTF(string.value());
            case IntArrayTag ints -> {
                out.writeInt(ints.getAsIntArray().length);
                for (int value : ints.getAsIntArray()) out.writeInt(value);
            }
            case LongArrayTag longs -> {
                out.writeInt(longs.getAsLongArray().length);
                for (long value : longs.getAsLongArray()) out.writeLong(value);
            }
            case NumericTag number -> {
                Number value = number.value();
                switch (number.getId()) {
                    case Tag.TAG_BYTE -> out.writeByte(value.byteValue());
                    case Tag.TAG_SHORT -> out.writeShort(value.shortValue());
                    case Tag.TAG_INT -> out.writeInt(value.intValue());
                    case Tag.TAG_LONG -> out.writeLong(value.longValue());
                    case Tag.TAG_FLOAT -> out.writeFloat(value.floatValue());
                    default -> out.writeDouble(value.doubleValue());
                }
            }
            default -> throw new IOException("Unknown tag " + tag.getId());
        }
    }

    private static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case Tag.TAG_BYTE: return new NumericTag(id, in.readByte());
            case Tag.TAG_SHORT: return new NumericTag(id, in.readShort());
            case Tag.TAG_INT: return new NumericTag(id, in.readInt());
            case Tag.TAG_LONG: return new NumericTag(id, in.readLong());
            case Tag.TAG_FLOAT: return new NumericTag(id, in.readFloat());
            case Tag.TAG_DOUBLE: return new NumericTag(id, in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = in.readInt();
                return new IntArrayTag(values);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] values = new long[in.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = in.readLong();
                return new LongArrayTag(values);
            }
            case Tag.TAG_LIST: {
                byte type = in.readByte();
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) list.add(read(type, in));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte type = in.readByte(); type != Tag.TAG_END; type = in.readByte()) {
                    String key = in.readUTF();
                    compound.put(key, read(type, in));
                }
                return compound;
            }
            // Byte array tags (id 7) end up here with an IOException in this stub, unlike the
            // game's reader, which reads them.
            default: throw new IOException("Unknown tag " + id);
        }
    }
}
