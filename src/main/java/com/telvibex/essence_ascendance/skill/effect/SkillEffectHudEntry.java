/*
 * Carries one HUD card from server to client as a record with immutable lists and a matching pair
 * of byte encoders. write puts the identifier, colour, title, detail, line count, lines and then
 * the meter fraction, and read takes them back in the same order.
 */
package com.telvibex.essence_ascendance.skill.effect;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

/** One card of the skill effect HUD: the skill, its colour, title, detail, lines and meter. */
public record SkillEffectHudEntry(Identifier skill, int color, Text title, Text detail, List<Text> lines, Meter meter) {
    public SkillEffectHudEntry {
        // List.copyOf makes the lines immutable and rejects null elements, so a card cannot change
        // after it is built.
        lines = List.copyOf(lines);
    }

    /** A translation key and its text arguments, resolved on the client. */
    public record Text(String key, List<String> args) {
        public Text {
            args = List.copyOf(args);
        }

        public static Text translated(String key, String... args) {
            return new Text(key, List.of(args));
        }

        void write(FriendlyByteBuf buffer) {
            buffer.writeUtf(key);
            buffer.writeVarInt(args.size());
            args.forEach(buffer::writeUtf);
        }

        /**
         * Reads in the exact order write uses: the key, a varint count, then that many strings.
         */
        static Text read(FriendlyByteBuf buffer) {
            String key = buffer.readUtf();
            int size = buffer.readVarInt();
            List<String> args = new ArrayList<>();
            for (int i = 0; i < size; i++) args.add(buffer.readUtf());
            return new Text(key, args);
        }
    }

    /** A filled fraction from 0 to 1; a negative fraction draws no meter. */
    public record Meter(float fraction) {
        public static Meter none() {
            return new Meter(-1.0F);
        }

        /**
         * With maximum 4, value 3 gives 0.75 and value 6 gives 1.0. A maximum of zero or less
         * yields 0.0, which is an empty meter rather than none.
         */
        public static Meter of(double value, double maximum) {
            return new Meter(maximum > 0.0D ? (float) Math.clamp(value / maximum, 0.0D, 1.0D) : 0.0F);
        }
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.writeIdentifier(skill);
        buffer.writeInt(color);
        title.write(buffer);
        detail.write(buffer);
        buffer.writeVarInt(lines.size());
        lines.forEach(line -> line.write(buffer));
        // The fraction is sent unclamped, so the -1 of none survives the trip and still draws no
        // meter.
        buffer.writeFloat(meter.fraction());
    }

    public static SkillEffectHudEntry read(FriendlyByteBuf buffer) {
        Identifier skill = buffer.readIdentifier();
        int color = buffer.readInt();
        Text title = Text.read(buffer);
        Text detail = Text.read(buffer);
        int size = buffer.readVarInt();
        List<Text> lines = new ArrayList<>();
        for (int i = 0; i < size; i++) lines.add(Text.read(buffer));
        return new SkillEffectHudEntry(skill, color, title, detail, lines, new Meter(buffer.readFloat()));
    }
}
