/*
 * Runs the server side of the team interface and keeps each player's client in step with it. init
 * registers the payload types, a handler for client action requests, a per-player tick hook and a
 * cleanup on server stop. Every fourth player tick it sends the membership-authority flag, a
 * summary of incoming crucible channel links and the current interface screen. project builds a
 * screen's text lines and numbered choices. sync stores that screen in SENT under a receipt id,
 * and handle runs a clicked choice only if the client's receipt, view and page still match it. All
 * per-player state lives in weak maps keyed by the player object.
 */
package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleBlockEntity;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleChannelService;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleMenu;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.data.PlayerEssenceData;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserMenu;
import com.telvibex.essence_ascendance.machine.BoundMachine;
import com.telvibex.essence_ascendance.machine.MachineAction;
import com.telvibex.essence_ascendance.machine.MachineBinding;
import com.telvibex.essence_ascendance.machine.MachineOwnerDisplay;
import com.telvibex.essence_ascendance.pylon.EssencePylonBlockEntity;
import com.telvibex.essence_ascendance.pylon.EssencePylonMenu;
import com.telvibex.essence_ascendance.team.MembershipAuthority;
import com.telvibex.essence_ascendance.team.MembershipResolution;
import com.telvibex.essence_ascendance.team.MembershipRuntime;
import com.telvibex.essence_ascendance.team.MembershipSnapshot;
import com.telvibex.essence_ascendance.team.NativeMembershipService;
import com.telvibex.essence_ascendance.team.PoolCapability;
import com.telvibex.essence_ascendance.team.PoolId;
import com.telvibex.essence_ascendance.team.TeamMenu;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class TeamInterfaceNetworkService {
    /**
     * The last interface payload each player was sent, with the menu and the exact choice list
     * behind it; handle looks up a client's action index here.
     */
    private static final Map<ServerPlayer, Sent> SENT = new WeakHashMap<>();
    /**
     * Last HUD payload sent per player, kept only to detect changes worth resending.
     */
    private static final Map<ServerPlayer, ChannelSessionsPayload> HUD = new WeakHashMap<>();
    /**
     * Last membership-availability flag sent per player; an absent entry never equals a Boolean,
     * so the first sync always sends.
     */
    private static final Map<ServerPlayer, Boolean> NATIVE_INTERFACE = new WeakHashMap<>();
    /**
     * Popup state (view and page) for a player who opened the team screen over a machine's own
     * menu; it is valid only while that same menu stays open.
     */
    private static final Map<ServerPlayer, TeamPopup> POPUPS = new WeakHashMap<>();
    /**
     * Guards init so repeated calls do not register payloads, receivers or events a second time.
     */
    private static boolean initialized;
    private TeamInterfaceNetworkService() {}

    public static void init() {
        if (initialized) return;
        initialized = true;
        // The server-to-client payload types are registered only when the platform environment is
        // the server.
        if (Platform.getEnvironment() == Env.SERVER) {
            NetworkManager.registerS2CPayloadType(TeamInterfacePayload.TYPE, TeamInterfacePayload.CODEC);
            NetworkManager.registerS2CPayloadType(ChannelSessionsPayload.TYPE, ChannelSessionsPayload.CODEC);
            NetworkManager.registerS2CPayloadType(MembershipInterfacePayload.TYPE, MembershipInterfacePayload.CODEC);
        }
        // Handling is queued through the network context, so it runs on the game thread rather
        // than the network thread, and only for server players.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, TeamInterfaceActionPayload.TYPE, TeamInterfaceActionPayload.CODEC,
                (message, context) -> context.queue(() -> {
                    if (context.getPlayer() instanceof ServerPlayer player) handle(player, message);
                }));
        TickEvent.PLAYER_POST.register((Player player) -> {
            if (!(player instanceof ServerPlayer server)) return;
            // All three checks run on the same tick (every fourth tick of the player's own
            // counter), in this order: availability flag, HUD, then interface screen.
            if (server.tickCount % 4 == 0) syncMembershipInterface(server);
            if (server.tickCount % 4 == 0) syncHud(server);
            if (server.tickCount % 4 == 0) sync(server, false);
        });
        LifecycleEvent.SERVER_STOPPED.register((MinecraftServer server) -> {
            // Entries for players of the stopped server are dropped, so a later server in the same
            // process starts with empty maps.
            SENT.keySet().removeIf(player -> player.level().getServer() == server);
            HUD.keySet().removeIf(player -> player.level().getServer() == server);
            POPUPS.keySet().removeIf(player -> player.level().getServer() == server);
            NATIVE_INTERFACE.keySet().removeIf(player -> player.level().getServer() == server);
        });
        EssenceAscendance.LOGGER.info("Registered team interface requests, authoritative menu synchronization and incoming-session HUD synchronization");
    }

    /**
     * Sends the flag when it differs from the last one sent, and resends it every 100 ticks.
     * Because this runs only on ticks divisible by 4 and 100 is a multiple of 4, tick 100 meets
     * both tests and the refresh does fire.
     */
    private static void syncMembershipInterface(ServerPlayer player) {
        boolean available = nativeInterfaceAvailable(player);
        // The cache is updated only after a send, so a skipped send (closed connection or channel
        // not registered) is retried on the next cycle.
        if ((!Objects.equals(NATIVE_INTERFACE.get(player), available) || player.tickCount % 100 == 0)
                && player.connection != null && player.connection.isAcceptingMessages()
                && NetworkManager.canPlayerReceive(player, MembershipInterfacePayload.TYPE)) {
            NetworkManager.sendToPlayer(player, new MembershipInterfacePayload(available));
            NATIVE_INTERFACE.put(player, available);
        }
    }

    /**
     * Builds the HUD summary from the player's crucible channel links. total carries the full
     * count but only the first 16 links are listed, each with its source position packed as a
     * long.
     */
    private static void syncHud(ServerPlayer player) {
        List<EssenceCrucibleChannelService.PlayerLink> links = EssenceCrucibleChannelService.links(player);
        ChannelSessionsPayload payload = new ChannelSessionsPayload(player.getId(), player.level().dimension().identifier(),
                links.size(), EssenceSavedData.get(player.level().getServer()).getPlayerData(player.getUUID()).crucibleChannelSelection(), player.level().getGameTime(), links.stream().limit(16).map(link ->
                new ChannelSessionsPayload.Link(link.source().pos().asLong(), link.generation(), link.feedback().reason().name(),
                        link.feedback().allocated(), link.feedback().actual())).toList());
        // Fields are compared one by one instead of comparing whole payloads, because the game
        // time differs on every call. A resend is also forced every 16 ticks, which is every
        // fourth call at this 4-tick rate.
        if ((HUD.get(player) == null || !payload.links().equals(HUD.get(player).links()) || payload.selection() != HUD.get(player).selection()
                || payload.total() != HUD.get(player).total() || player.tickCount % 16 == 0)
                && NetworkManager.canPlayerReceive(player, ChannelSessionsPayload.TYPE)) {
            NetworkManager.sendToPlayer(player, payload);
            HUD.put(player, payload);
        }
    }

    /**
     * A TeamMenu yields its machine and each machine menu yields its server-side block entity. Any
     * other menu gives null, which sync treats as having no popup.
     */
    public static BoundMachine machine(AbstractContainerMenu menu) {
        if (menu instanceof TeamMenu team) return team.machine();
        if (menu instanceof EssenceCrucibleMenu c) return c.serverCrucible();
        if (menu instanceof EssenceInfuserMenu i) return i.serverInfuser();
        if (menu instanceof EssencePylonMenu p) return p.serverPylon();
        return null;
    }

    /**
     * Opens the popup over the machine menu the player already has open. Outside the native
     * authority it only sends guidance text. It refuses when the current menu is a TeamMenu,
     * belongs to another machine, is not current, or the player lacks USE permission.
     */
    public static void open(ServerPlayer player, BoundMachine machine) {
        if (!nativeInterfaceAvailable(player)) {
            interfaceGuidance(player);
            return;
        }
        AbstractContainerMenu menu = player.containerMenu;
        if (menu instanceof TeamMenu || machine == null || machine(menu) != machine
                || !ServerMenuAccess.isCurrent(player, menu)
                || !machine.authorize(player, MachineAction.USE)) return;
        // A new popup starts at view 0, page 0. Removing SENT forces a fresh receipt, so clicks
        // from an older screen are rejected.
        POPUPS.put(player, new TeamPopup(menu));
        SENT.remove(player);
        sync(player, true);
    }

    /**
     * Under the native authority this points the player to opening the team screen from a machine;
     * otherwise it explains the external membership provider.
     */
    public static void interfaceGuidance(ServerPlayer player) {
        PlayerMessageCompat.send(player,
                nativeInterfaceAvailable(player)
                        ? Component.translatable("gui.essence_ascendance.team.open_machine_guidance")
                        : providerGuidance(player), false);
    }

    private static boolean nativeInterfaceAvailable(ServerPlayer player) {
        return EssenceSavedData.get(player.level().getServer()).membershipAuthority() == MembershipAuthority.NATIVE;
    }

    public static Component providerGuidance(ServerPlayer player) {
        TeamInterfacePayload.Text guidance = providerGuidanceText(player);
        return Component.translatable(guidance.key(), guidance.arguments().toArray());
    }

    /**
     * MembershipRuntime reports the player's pool as a state string. READY_SOLO and READY_TEAM
     * give the provider_guidance text and every other state gives provider_unavailable; both name
     * the authority.
     */
    private static TeamInterfacePayload.Text providerGuidanceText(ServerPlayer player) {
        EssenceSavedData saved = EssenceSavedData.get(player.level().getServer());
        MembershipAuthority authority = saved.membershipAuthority();
        String readiness = MembershipRuntime.interfaceState(
                player.level().getServer(), saved.resolvePool(player.getUUID()));
        return readiness.equals("READY_SOLO") || readiness.equals("READY_TEAM")
                ? TeamInterfacePayload.Text.of("provider_guidance", authority.displayName())
                : TeamInterfacePayload.Text.of("provider_unavailable", authority.displayName());
    }

    public static void openRestricted(ServerPlayer player, BoundMachine machine) {
        open(player, machine, TeamMenu.Kind.ACCESS);
    }

    /**
     * TEAM goes through the popup path. Any other kind opens a dedicated TeamMenu built as ACCESS.
     * This needs the server thread, a living player who is not spectating, and a machine within
     * reach.
     */
    public static void open(ServerPlayer player, BoundMachine machine, TeamMenu.Kind kind) {
        if (kind == TeamMenu.Kind.TEAM) {
            open(player, machine);
            return;
        }
        if (!player.level().getServer().isSameThread() || !player.isAlive() || player.isSpectator()
                || machine == null || !ServerMenuAccess.canReach(player, (BlockEntity) machine)) return;
        // Popup and sent state are cleared before the new menu opens, so no choice from the
        // earlier screen can be matched to it.
        POPUPS.remove(player);
        SENT.remove(player);
        player.openMenu(new SimpleMenuProvider((id, inventory, menuPlayer) ->
                new TeamMenu(id, inventory, machine, TeamMenu.Kind.ACCESS),
                Component.translatable("gui.essence_ascendance.team.access_title")));
        sync(player, true);
    }

    /**
     * Runs one client action against the current menu. A request carrying an older menu id is
     * ignored without feedback.
     */
    private static void handle(ServerPlayer player, TeamInterfaceActionPayload payload) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != payload.menuId()) return;
        // If the menu no longer counts as current, its state is dropped and nothing runs.
        if (!ServerMenuAccess.isCurrent(player, menu)) {
            SENT.remove(player);
            POPUPS.remove(player);
            return;
        }
        // Negative actions are control requests: -1 opens the popup, -4 closes it, -2 changes page.
        if (payload.action() == -1) {
            open(player, machine(menu));
            return;
        }
        if (payload.action() == -4) {
            POPUPS.remove(player);
            SENT.remove(player);
            return;
        }
        if (payload.action() == -2) {
            // Negative pages are refused here. Pages past the end are clamped later by sync.
            if (payload.page() < 0) return;
            if (menu instanceof TeamMenu team) {
                // An ACCESS menu accepts page changes only for view 1. A popup accepts them only
                // for its current view, so a page request from a screen the client has left is
                // dropped.
                if (team.kind != TeamMenu.Kind.ACCESS || payload.view() != 1) return;
                team.page = payload.page();
            } else {
                TeamPopup popup = POPUPS.get(player);
                if (popup == null || popup.menu != menu || payload.view() != popup.view) return;
                popup.page = payload.page();
            }
            sync(player, true);
            return;
        }
        // Re-projects first, so the comparison below uses current state. For example, if another
        // player approves a request after this screen was sent, the requests in the context
        // change, the receipt is renewed, the click is rejected and the fresh screen is
        // force-sent.
        sync(player, false);
        Sent sent = SENT.get(player);
        if (sent == null || sent.menu != menu || !sent.payload.receipt().equals(payload.receipt())
                || payload.view() != sent.payload.view() || payload.page() != sent.payload.page()
                || payload.action() < 0 || payload.action() >= sent.choices.size()) {
            sync(player, true);
            return;
        }
        // The action number is an index into the choices this player was actually sent, never a
        // code supplied by the client.
        Choice choice = sent.choices.get(payload.action());
        boolean completed = false;
        try {
            execute(player, menu, choice, payload.input());
            completed = true;
            // Navigation and opening the machine complete without an acknowledgement sound or
            // message.
            if (!Set.of("requests_open", "manage_open", "back", "open_machine")
                    .contains(choice.code)) {
                FeedbackDispatch.player(player, "interface.acknowledge");
            }
        } catch (IllegalArgumentException | IllegalStateException | ArithmeticException denied) {
            FeedbackDispatch.player(player, "interface.denied");
            // A refused input (such as a team name out of 1..80 characters) answers with the service's own check.
            PlayerMessageCompat.send(player, denied instanceof IllegalArgumentException
                    ? Component.literal(denied.getMessage())
                    : Component.translatable("gui.essence_ascendance.team.action_denied"), false);
        }
        // An action may replace or invalidate the menu. If the same menu is still open but no
        // longer counts as current, a completed action from a machine menu reopens that machine,
        // and openMachine re-checks permission and reach. Otherwise the updated screen is
        // force-sent.
        if (player.containerMenu != menu || !ServerMenuAccess.isCurrent(player, menu)) {
            SENT.remove(player);
            POPUPS.remove(player);
            if (completed && player.containerMenu == menu && !(menu instanceof TeamMenu)) {
                openMachine(player, machine(menu));
            }
        } else sync(player, true);
    }

    /**
     * Needs USE permission, reach and a machine that supplies its own menu; false becomes a denial
     * in execute. Crucible and pylon menus get an immediate sync after opening.
     */
    private static boolean openMachine(ServerPlayer player, BoundMachine machine) {
        if (machine == null || !machine.authorize(player, MachineAction.USE)
                || !ServerMenuAccess.canReach(player, (BlockEntity) machine)
                || !(machine instanceof MenuProvider provider)) return false;
        player.openMenu(provider);
        if (machine instanceof EssenceCrucibleBlockEntity) EssenceCrucibleNetworkService.forceSync(player);
        if (machine instanceof EssencePylonBlockEntity) EssencePylonNetworkService.forceSync(player);
        return true;
    }

    /**
     * Maps the action code to the confirmation text key 'confirm.<category>'. For example, 'leave'
     * gives 'confirm.departure' and an unlisted code gives 'confirm.action'. The confirmation and
     * input flags tell the client whether to confirm first and whether to collect text.
     */
    private static Choice choice(String code, String target, String key, boolean confirmation, boolean input, String... args) {
        String warning = switch (code) {
            case "create", "request", "approve" -> "sharing";
            case "request_personal", "approve_personal" -> "personal_request";
            case "leave", "remove", "disband" -> "departure";
            case "recover_machine" -> "recovery";
            case "transfer" -> "management";
            default -> "action";
        };
        return new Choice(code, target, new TeamInterfacePayload.Control(TeamInterfacePayload.Text.of(key, args),
                TeamInterfacePayload.Text.of("confirm." + warning), confirmation, input));
    }

    private static String name(ServerPlayer viewer, UUID id) {
        return MachineOwnerDisplay.playerName(viewer.level().getServer(), id);
    }

    /**
     * A team target is shown by its team name. Any other target is resolved to its personal owner
     * and shown by player name.
     */
    private static String destinationName(ServerPlayer viewer, NativeMembershipService.Request request) {
        return request.target().kind() == PoolId.Kind.TEAM
                ? MachineOwnerDisplay.teamName(viewer.level().getServer(), request.target())
                : name(viewer, EssenceSavedData.get(viewer.level().getServer()).personalOwner(request.target()));
    }

    /**
     * The binding is written to NBT text, so any change to it changes the projection context and
     * therefore the receipt.
     */
    private static String bindingContext(BoundMachine machine) {
        CompoundTag tag = new CompoundTag();
        machine.machineBinding().save(tag);
        return tag.toString();
    }

    /**
     * Builds one screen for a view: 1 is the machine-access screen, 2 lists requests, 3 manages
     * members, and any other value shows the main screen. The context string gathers the state the
     * choices depend on.
     */
    private static Projection project(ServerPlayer player, AbstractContainerMenu current, int view, int page) {
        EssenceSavedData saved = EssenceSavedData.get(player.level().getServer());
        UUID actor = player.getUUID();
        MembershipResolution resolved = saved.resolvePool(actor);
        MembershipAuthority authority = saved.membershipAuthority();
        MembershipSnapshot own = resolved.snapshot().orElse(null);
        BoundMachine machine = machine(current);
        List<TeamInterfacePayload.Text> lines = new ArrayList<>();
        List<Choice> choices = new ArrayList<>();
        String context = authority + ":" + resolved + ":" + (machine == null ? "" : bindingContext(machine));

        if (view == 1) {
            lines.add(TeamInterfacePayload.Text.of("access_denied"));
            if (machine != null && machine.authorize(player, MachineAction.USE)) {
                lines.set(0, TeamInterfacePayload.Text.of("access_granted"));
                choices.add(choice("open_machine", "", "open_machine", false, false));
            } else if (!nativeInterfaceAvailable(player)) {
                lines.add(providerGuidanceText(player));
            } else if (machine == null || machine.machineBinding().pool() == null || own == null) {
                lines.add(TeamInterfacePayload.Text.of("machine_help.unbound"));
            } else {
                PoolId target = machine.machineBinding().pool();
                List<NativeMembershipService.Request> requests =
                        saved.nativeMembership().requests(actor);
                context += requests;
                // Only the player's own outgoing request counts as pending here. While one exists,
                // cancel is offered instead of a new request.
                Optional<NativeMembershipService.Request> pending = requests.stream()
                        .filter(request -> request.applicant().equals(actor)).findFirst();
                if (pending.isPresent()) {
                    NativeMembershipService.Request request = pending.get();
                    lines.add(TeamInterfacePayload.Text.of(
                            request.target().kind() == PoolId.Kind.TEAM ? "pending_team" : "pending_personal",
                            destinationName(player, request)));
                    choices.add(choice("cancel", request.token().toString(), "cancel", false, false));
                } else if (!own.isSoloFor(actor)) {
                    lines.add(TeamInterfacePayload.Text.of("access_other_team"));
                } else if (target.authority() == MembershipAuthority.NATIVE && target.kind() == PoolId.Kind.TEAM) {
                    lines.add(TeamInterfacePayload.Text.of(
                            "access_request_team", MachineOwnerDisplay.teamName(player.level().getServer(), target)));
                    choices.add(choice("request", target.id().toString(), "request_access", true, false));
                } else if (machine.machineBinding().personalOwner() != null) {
                    UUID owner = machine.machineBinding().personalOwner();
                    lines.add(TeamInterfacePayload.Text.of("access_request_personal", name(player, owner)));
                    choices.add(choice("request_personal", owner.toString(), "request_access", true, false));
                } else {
                    lines.add(TeamInterfacePayload.Text.of("unavailable"));
                }
            }
            // Recovery is offered whatever the access outcome, whenever the machine allows this
            // player to recover it.
            if (machine != null && machine.canRecover(player)) {
                choices.add(choice("recover_machine", "", "recover_machine", true, false));
            }
            if (machine != null && machine.machineBinding().pool() != null) {
                MachineBinding binding = machine.machineBinding();
                lines.add(1, binding.pool().kind() == PoolId.Kind.TEAM
                        ? TeamInterfacePayload.Text.of("access_team_owner",
                        MachineOwnerDisplay.teamName(player.level().getServer(), binding.pool()))
                        : TeamInterfacePayload.Text.of("access_player_owner", name(player, binding.personalOwner())));
            }
            return new Projection(context, lines, choices);
        }
        // Views other than 1 show only provider guidance, with no choices, outside the native
        // authority.
        if (!nativeInterfaceAvailable(player)) {
            lines.add(providerGuidanceText(player));
            return new Projection(context, lines, choices);
        }
        if (own == null) {
            lines.add(TeamInterfacePayload.Text.of("unavailable"));
            return new Projection(context, lines, choices);
        }
        NativeMembershipService nativeService = saved.nativeMembership();
        List<NativeMembershipService.Request> requests = nativeService.requests(actor);
        context += requests;
        boolean solo = own.isSoloFor(actor);
        boolean owner = own.allows(actor, PoolCapability.MANAGE);

        if (view == 2) {
            if (requests.isEmpty()) {
                lines.add(TeamInterfacePayload.Text.of("no_requests"));
            } else {
                // The page picks one request and is capped at the last index; an empty list was
                // handled above.
                NativeMembershipService.Request request = requests.get(Math.min(page, requests.size() - 1));
                if (request.applicant().equals(actor)) {
                    lines.add(TeamInterfacePayload.Text.of(
                            request.target().kind() == PoolId.Kind.TEAM ? "pending_team" : "pending_personal",
                            destinationName(player, request)));
                    choices.add(choice("cancel", request.token().toString(), "cancel", false, false));
                } else {
                    // A request aimed at a SOLO pool is a personal request. Approving it asks the
                    // approver for text input, which execute passes on to decide.
                    boolean personal = request.target().kind() == PoolId.Kind.SOLO;
                    lines.add(TeamInterfacePayload.Text.of(personal ? "incoming_personal" : "incoming_team",
                            name(player, request.applicant()),
                            MachineOwnerDisplay.teamName(player.level().getServer(), own.pool())));
                    choices.add(choice(personal ? "approve_personal" : "approve", request.token().toString(),
                            personal ? "create_approve" : "approve_request", true, personal));
                    choices.add(choice("decline", request.token().toString(), "decline_request", false, false));
                }
            }
            choices.add(choice("back", "", "back", false, false));
        } else if (view == 3 && !solo && owner && own.members().size() > 1) {
            List<UUID> members = own.members().stream().filter(id -> !id.equals(actor)).toList();
            UUID member = members.get(Math.min(page, members.size() - 1));
            lines.add(TeamInterfacePayload.Text.of("your_team",
                    MachineOwnerDisplay.teamName(player.level().getServer(), own.pool())));
            lines.add(TeamInterfacePayload.Text.of("member_member", name(player, member)));
            choices.add(choice("transfer", member.toString(), "transfer", true, false, name(player, member)));
            choices.add(choice("remove", member.toString(), "remove", true, false, name(player, member)));
            choices.add(choice("back", "", "back", false, false));
        } else {
            lines.add(solo ? TeamInterfacePayload.Text.of("playing_solo")
                    : TeamInterfacePayload.Text.of("your_team",
                    MachineOwnerDisplay.teamName(player.level().getServer(), own.pool())));
            // Exactly one primary action by role: a solo player may create (with a name input), a
            // member without MANAGE may leave, a manager alone may disband, and a manager with
            // members may manage.
            if (solo) choices.add(choice("create", "", "create", true, true));
            else if (!owner) choices.add(choice("leave", "", "leave", true, false));
            else if (own.members().size() == 1) choices.add(choice("disband", "", "disband", true, false));
            else choices.add(choice("manage_open", "", "manage", false, false));
            if (!requests.isEmpty()) choices.add(choice("requests_open", "", "requests_count", false, false, Integer.toString(requests.size())));
        }
        return new Projection(context, lines, choices);
    }

    /**
     * Rebuilds and stores the screen for the player's current menu, sending it when forced or
     * changed. ACCESS TeamMenus need no popup. Any other menu needs a popup tied to it and USE
     * permission on its machine, or all state is dropped.
     */
    public static void sync(ServerPlayer player, boolean force) {
        AbstractContainerMenu menu = player.containerMenu;
        TeamPopup popup = POPUPS.get(player);
        boolean access = menu instanceof TeamMenu team && team.kind == TeamMenu.Kind.ACCESS;
        if (!ServerMenuAccess.isCurrent(player, menu)
                || !access && (popup == null || popup.menu != menu
                || machine(menu) == null || !machine(menu).authorize(player, MachineAction.USE))) {
            SENT.remove(player);
            POPUPS.remove(player);
            return;
        }
        int view = access ? 1 : popup.view;
        int page = access ? ((TeamMenu) menu).page : popup.page;
        int pages = 1;
        // pages stays 1 except for the request and manage views under the native authority.
        if (!access && nativeInterfaceAvailable(player)) {
            EssenceSavedData saved = EssenceSavedData.get(player.level().getServer());
            MembershipSnapshot own = saved.resolvePool(player.getUUID()).snapshot().orElse(null);
            if (view == 2 && own != null) pages = Math.max(1, saved.nativeMembership().requests(player.getUUID()).size());
            if (view == 3) {
                // The manage view falls back to view 0, page 0 once the player loses MANAGE or the
                // team drops below 2 members.
                if (own == null || !own.allows(player.getUUID(), PoolCapability.MANAGE) || own.members().size() < 2) { view = 0; popup.view = 0; page = 0; popup.page = 0; }
                else pages = own.members().size() - 1;
            }
        }
        // Clamps and writes back the page; for example, page 5 with 3 requests becomes 2. ACCESS
        // menus always have one page, so their page returns to 0.
        page = Math.min(page, pages - 1);
        if (access) ((TeamMenu) menu).page = page; else popup.page = page;
        Projection projection = project(player, menu, view, page);
        // A fixed copy makes the later equality checks and index lookups independent of later list
        // changes.
        List<Choice> choices = List.copyOf(projection.choices);
        Sent old = SENT.get(player);
        // The receipt only changes when the offered choices or their context change.
        UUID receipt = old == null || old.menu != menu || !old.context.equals(projection.context)
                || !old.choices.equals(choices) || old.payload.view() != view || old.payload.page() != page
                ? UUID.randomUUID() : old.payload.receipt();
        // The player's crucible channel selection and its revision are also sent with the screen.
        PlayerEssenceData data = EssenceSavedData.get(player.level().getServer()).getPlayerData(player.getUUID());
        // At most 48 text lines are sent.
        TeamInterfacePayload payload = new TeamInterfacePayload(menu.containerId, receipt, view, page, pages,
                projection.lines.stream().limit(48).toList(), choices.stream().map(Choice::control).toList(),
                data.crucibleChannelSelection(), data.crucibleChannelSelectionRevision());
        // Stored even when nothing is sent, so handle always checks against the latest projection.
        SENT.put(player, new Sent(menu, projection.context, choices, payload));
        // The receipt is part of the payload, so a renewed receipt always causes a send.
        if ((force || old == null || !payload.equals(old.payload))
                && NetworkManager.canPlayerReceive(player, TeamInterfacePayload.TYPE)) {
            NetworkManager.sendToPlayer(player, payload);
        }
    }

    /**
     * Runs one chosen action. A malformed target id throws IllegalArgumentException from UUID
     * parsing. Cases that yield false are turned into an IllegalStateException, so handle reports
     * every refusal the same way.
     */
    private static void execute(ServerPlayer player, AbstractContainerMenu menu, Choice choice, String input) {
        EssenceSavedData saved = EssenceSavedData.get(player.level().getServer());
        UUID actor = player.getUUID();
        BoundMachine machine = machine(menu);
        NativeMembershipService nativeService = saved.nativeMembership();
        boolean ok = switch (choice.code) {
            case "create" -> { nativeService.create(actor, input); yield true; }
            case "request" -> {
                // The stored target is a bare id; it is rebuilt here as a native team pool.
                nativeService.request(actor, new PoolId(MembershipAuthority.NATIVE, PoolId.Kind.TEAM, UUID.fromString(choice.target)), true);
                yield true;
            }
            case "request_personal" -> {
                nativeService.requestPersonal(actor, UUID.fromString(choice.target), true);
                yield true;
            }
            case "cancel" -> { nativeService.cancel(actor, UUID.fromString(choice.target)); yield true; }
            // Approve and decline share one service call, with the boolean telling them apart.
            case "approve", "decline" -> {
                nativeService.decide(actor, UUID.fromString(choice.target), choice.code.equals("approve")); yield true;
            }
            case "approve_personal" -> { nativeService.decide(actor, UUID.fromString(choice.target), true, input); yield true; }
            case "leave" -> { nativeService.leave(actor); yield true; }
            case "transfer" -> { nativeService.transfer(actor, UUID.fromString(choice.target)); yield true; }
            case "remove" -> { nativeService.remove(actor, UUID.fromString(choice.target)); yield true; }
            case "disband" -> { nativeService.disband(actor); yield true; }
            case "recover_machine" -> machine != null && machine.recover(player, actor);
            case "open_machine" -> openMachine(player, machine);
            // Navigation works only in a popup for this menu. requests_open sets view 2,
            // manage_open view 3 and back view 0, always from page 0.
            case "requests_open", "manage_open", "back" -> {
                TeamPopup popup = POPUPS.get(player);
                if (popup == null || popup.menu != menu) yield false;
                popup.view = choice.code.equals("requests_open") ? 2 : choice.code.equals("manage_open") ? 3 : 0;
                popup.page = 0; yield true;
            }
            default -> false;
        };
        if (!ok) throw new IllegalStateException("Action denied");
    }

    /**
     * code selects the branch in execute, target holds a UUID string or is empty, and control is
     * what the client displays. Record equality is part of the receipt check.
     */
    private record Choice(String code, String target, TeamInterfacePayload.Control control) {}
    /**
     * Mutable view and page for one popup, tied to the menu it was opened over.
     */
    private static final class TeamPopup {
        final AbstractContainerMenu menu;
        int view;
        int page;

        TeamPopup(AbstractContainerMenu menu) {
            this.menu = menu;
        }
    }
    /**
     * Output of project: the context string, the text lines and the choices offered.
     */
    private record Projection(String context, List<TeamInterfacePayload.Text> lines, List<Choice> choices) {}
    /**
     * Everything sync last produced for a player: the menu, context, choices and payload that
     * handle checks an action against.
     */
    private record Sent(AbstractContainerMenu menu, String context, List<Choice> choices, TeamInterfacePayload payload) {}
}
