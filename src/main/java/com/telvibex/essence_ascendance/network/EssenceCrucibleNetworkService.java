/*
 * Receives the crucible menu's client requests on the server and answers each accepted one with a
 * fresh state snapshot. Every incoming packet is queued onto the server thread, checked against
 * the player's open menu through menu(), and then applied. A channel toggle goes to the menu, a
 * selection action goes to select() behind a revision check, and a state request changes nothing.
 * Each accepted request ends in forceSync(), which reads the crucible and the player's saved data
 * and sends one StatePayload.
 */
package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.crucible.CrucibleChannelSelection;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleBlockEntity;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleChannelService;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleMenu;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.machine.MachineAction;

import dev.architectury.networking.NetworkManager;

import java.math.BigInteger;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Server side of the crucible menu: channel start/stop, essence selection, and the state its screen shows. */
public final class EssenceCrucibleNetworkService {
    /**
     * Guards init() against registering the payload type and receivers twice.
     */
    private static boolean initialized;

    private EssenceCrucibleNetworkService() {}

    /** What the crucible screen shows for the open menu. */
    public record StatePayload(int menuId, String storedUnits, String fillLimit, int selection, long selectionRevision,
                               boolean channeling, String reason) implements CustomPacketPayload {
        public static final Type<StatePayload> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("essence_ascendance", "essence_crucible_state"));
        /**
         * Fields are written and read in one fixed order, so adding or moving a field means
         * changing both lambdas together. Stored units and fill limit travel as decimal text
         * because they are BigInteger values, which can exceed a long, e.g. 20000000000000000000.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, StatePayload> CODEC = StreamCodec.of(
                (buffer, payload) -> {
                    buffer.writeVarInt(payload.menuId);
                    buffer.writeUtf(payload.storedUnits);
                    buffer.writeUtf(payload.fillLimit);
                    buffer.writeVarInt(payload.selection);
                    buffer.writeVarLong(payload.selectionRevision);
                    buffer.writeBoolean(payload.channeling);
                    buffer.writeUtf(payload.reason);
                },
                buffer -> new StatePayload(buffer.readVarInt(), buffer.readUtf(), buffer.readUtf(), buffer.readVarInt(),
                        buffer.readVarLong(), buffer.readBoolean(), buffer.readUtf()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public static void init() {
        if (initialized) return;
        // The flag is set before the registrations, so a second call returns at once.
        initialized = true;
        NetworkManager.registerS2CPayloadType(StatePayload.TYPE, StatePayload.CODEC);
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, EssenceCrucibleChannelPayload.TYPE, EssenceCrucibleChannelPayload.CODEC,
                (payload, context) -> context.queue(() -> {
                    // A toggle is honoured only for a menu that menu() approves, and the state is
                    // pushed back right away so the screen shows whether channeling actually
                    // started or stopped.
                    if (context.getPlayer() instanceof ServerPlayer player && menu(player, payload.menuId()) instanceof EssenceCrucibleMenu menu) {
                        menu.channel(player, payload.active());
                        forceSync(player);
                    }
                }));
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, EssenceCrucibleSelectionPayload.TYPE, EssenceCrucibleSelectionPayload.CODEC,
                (payload, context) -> context.queue(() -> {
                    if (context.getPlayer() instanceof ServerPlayer player && menu(player, payload.menuId()) != null) {
                        // The boolean from select() is ignored: a refused stale or invalid action
                        // still gets a sync, which gives the client the current selection and
                        // revision to retry from.
                        select(player, payload.action(), payload.expectedRevision());
                        forceSync(player);
                    }
                }));
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, EssenceCrucibleStateRequestPayload.TYPE, EssenceCrucibleStateRequestPayload.CODEC,
                (payload, context) -> context.queue(() -> {
                    if (context.getPlayer() instanceof ServerPlayer player && menu(player, payload.menuId()) != null) forceSync(player);
                }));
    }

    /** The player's open crucible menu with this id, while it is current and they may use its crucible. */
    private static EssenceCrucibleMenu menu(ServerPlayer player, int menuId) {
        // Yields null unless the id matches the open menu, the menu is still current, its crucible
        // exists on this side and the player may use it; callers treat null as a silent refusal.
        return player.containerMenu instanceof EssenceCrucibleMenu menu && menu.containerId == menuId
                && ServerMenuAccess.isCurrent(player, menu) && menu.serverCrucible() != null
                && menu.serverCrucible().authorize(player, MachineAction.USE) ? menu : null;
    }

    /**
     * Applies a selection action only when the client saw the current selection revision; a stale
     * action is dropped so a toggle never flips a bit the player did not see.
     */
    public static boolean select(ServerPlayer player, int action, long expectedRevision) {
        EssenceSavedData saved = EssenceSavedData.get(player.level().getServer());
        var data = saved.getPlayerData(player.getUUID());
        // Example: the client saw revision 7 but the stored revision is already 8, so the action
        // is dropped before any bit changes; an action that validAction rejects is dropped the
        // same way.
        if (data.crucibleChannelSelectionRevision() != expectedRevision || !CrucibleChannelSelection.validAction(action)) return false;
        data.setCrucibleChannelSelection(CrucibleChannelSelection.apply(data.crucibleChannelSelection(), action));
        // Marks the saved data so the changed selection is written out with the world.
        saved.setDirty();
        return true;
    }

    /** Sends the state of the player's open crucible menu, if one is open. */
    public static void forceSync(ServerPlayer player) {
        if (!(player.containerMenu instanceof EssenceCrucibleMenu menu) || menu.serverCrucible() == null) return;
        EssenceCrucibleBlockEntity crucible = menu.serverCrucible();
        var data = EssenceSavedData.get(player.level().getServer()).getPlayerData(player.getUUID());
        BigInteger stored = crucible.storedUnitsTotal();
        // Channeling state and feedback are looked up per player UUID on this crucible; the reason
        // is sent as its enum constant name, so the client must map it back by name.
        NetworkManager.sendToPlayer(player, new StatePayload(menu.containerId, stored.toString(),
                crucible.localFillLimit().toString(), data.crucibleChannelSelection(), data.crucibleChannelSelectionRevision(),
                EssenceCrucibleChannelService.isChanneling(crucible, player.getUUID()),
                EssenceCrucibleChannelService.feedback(crucible, player.getUUID()).reason().name()));
    }
}
