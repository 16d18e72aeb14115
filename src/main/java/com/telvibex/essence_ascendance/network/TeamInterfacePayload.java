/*
 * Describes one page of a team interface: its view and page position, the total page count, up to
 * 48 text lines, up to six controls, and the current channel selection with its revision. Each
 * Text carries a key and at most four string arguments, each limited to 192 characters. The
 * compact constructors copy the lists and reject out-of-range values. The decoder's count guard
 * checks each list length before reading any entry, so a malformed buffer fails with
 * IllegalArgumentException instead of building an oversize payload.
 */
package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.crucible.CrucibleChannelSelection;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TeamInterfacePayload(
    int menuId,
    UUID receipt,
    int view,
    int page,
    int pages,
    List<Text> lines,
    List<Control> controls,
    int selection,
    long selectionRevision)
    implements CustomPacketPayload {
  /**
   * Also caps the number of controls a single page may carry.
   */
  public static final int PAGE_SIZE = 6;
  public static final int MAX_LINES = 48;
  public static final int MAX_TEXT = 192;
  public static final Type<TeamInterfacePayload> TYPE =
      new Type<>(Identifier.fromNamespaceAndPath("essence_ascendance", "team_interface"));
  public static final StreamCodec<RegistryFriendlyByteBuf, TeamInterfacePayload> CODEC =
      StreamCodec.of(
          (b, p) -> {
            b.writeVarInt(p.menuId);
            b.writeUUID(p.receipt);
            b.writeVarInt(p.view);
            b.writeVarInt(p.page);
            b.writeVarInt(p.pages);
            b.writeVarInt(p.lines.size());
            p.lines.forEach(t -> writeText(b, t));
            b.writeVarInt(p.controls.size());
            p.controls.forEach(
                c -> {
                  writeText(b, c.label);
                  writeText(b, c.warning);
                  b.writeBoolean(c.confirmation);
                  b.writeBoolean(c.input);
                });
            b.writeVarInt(p.selection);
            b.writeVarLong(p.selectionRevision);
          },
          b -> {
            int id = b.readVarInt();
            UUID receipt = b.readUUID();
            int view = b.readVarInt();
            int page = b.readVarInt();
            int pages = b.readVarInt();
            List<Text> lines = new ArrayList<>();
            // The count is validated before the loop runs, so a prefix of 1000 throws at once
            // rather than reading lines.
            for (int n = count(b, MAX_LINES); n > 0; n--) lines.add(readText(b));
            List<Control> controls = new ArrayList<>();
            for (int n = count(b, PAGE_SIZE); n > 0; n--) {
              // Java evaluates these arguments left to right, which matches the write order of
              // label, warning, confirmation, input.
              controls.add(
                  new Control(readText(b), readText(b), b.readBoolean(), b.readBoolean()));
            }
            // Selection and its revision come last because the encoder writes them after the
            // controls; the constructor then re-checks every bound.
            return new TeamInterfacePayload(
                id, receipt, view, page, pages, lines, controls, b.readVarInt(), b.readVarLong());
          });

  public TeamInterfacePayload {
    // The copies make the record immutable and throw on null elements.
    lines = List.copyOf(lines);
    controls = List.copyOf(controls);
    // For example, view 4, pages 0, or page 2 with pages 2 all throw; pages must be at least 1, so
    // page 0 is always in range.
    if (lines.size() > MAX_LINES
        || controls.size() > PAGE_SIZE
        || view < 0
        || view > 3
        || pages < 1
        || page < 0
        || page >= pages
        || !CrucibleChannelSelection.valid(selection)
        || selectionRevision < 0) throw new IllegalArgumentException("Invalid interface bounds");
  }

  /**
   * Used for lines, controls and text arguments; negatives are rejected because a VarInt can
   * decode to a negative int.
   */
  private static int count(RegistryFriendlyByteBuf b, int maximum) {
    int n = b.readVarInt();
    if (n < 0 || n > maximum) throw new IllegalArgumentException("Oversized interface list");
    return n;
  }

  private static void writeText(RegistryFriendlyByteBuf b, Text text) {
    b.writeUtf(text.key, MAX_TEXT);
    b.writeVarInt(text.arguments.size());
    text.arguments.forEach(s -> b.writeUtf(s, MAX_TEXT));
  }

  private static Text readText(RegistryFriendlyByteBuf b) {
    String key = b.readUtf(MAX_TEXT);
    List<String> args = new ArrayList<>();
    // Four matches the argument limit in Text, so a decoded count never exceeds what the
    // constructor accepts.
    for (int n = count(b, 4); n > 0; n--) args.add(b.readUtf(MAX_TEXT));
    return new Text(key, args);
  }

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }

  public record Text(String key, List<String> arguments) {
    public Text {
      arguments = List.copyOf(arguments);
      if (key.length() > MAX_TEXT
          || arguments.size() > 4
          || arguments.stream().anyMatch(s -> s.length() > MAX_TEXT))
        throw new IllegalArgumentException("Interface text exceeds bounds");
    }

    /**
     * The short key gets the prefix, so of("title") yields gui.essence_ascendance.team.title, and
     * the full prefixed length is what is checked against MAX_TEXT.
     */
    public static Text of(String key, String... arguments) {
      return new Text("gui.essence_ascendance.team." + key, List.of(arguments));
    }
  }

  /**
   * The encoder writes both texts unconditionally, so neither label nor warning may be null.
   */
  public record Control(Text label, Text warning, boolean confirmation, boolean input) {}
}
