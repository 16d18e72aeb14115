/*
 * Tracks, for each server player, whether the main-hand item needs both hands and whether the
 * off-hand item fits with it, and caches the answer as a Decision that attack, off-hand use and
 * shield checks read. Per-player State lives in a synchronized weak map; reconcile and resolve
 * recompute the decision when the held stacks, their revisions, the selected slot or the policy
 * generation differ from what was captured, then sync it to the client through
 * TwoHandedPolicyPayload. begin/end nest a depth counter and enterCombat/exitCombat a per-thread
 * counter; while either is raised, full resolution is deferred. Until a decision is resolved and
 * current, callers get a PENDING decision, which forbids attacks.
 */
package com.telvibex.essence_ascendance.equipment;

import com.telvibex.essence_ascendance.gameplay.EquipmentObservations;
import com.telvibex.essence_ascendance.network.PlayerMessageCompat;
import com.telvibex.essence_ascendance.network.TwoHandedPolicyPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class TwoHandedEquipmentService {
    public enum Status { PENDING, COMPATIBLE, INCOMPATIBLE }

    /**
     * revision goes up each time resolve or the stackChanged fast path builds a new decision;
     * generation is the policy generation it was computed under, so a rules change makes it stale.
     */
    public record Decision(Status status, boolean twoHanded, boolean actionWeapon, boolean offhandUse,
                           boolean offhandVisible, long revision, long generation) {
        public boolean mayAttack() {
            return this.status == Status.COMPATIBLE;
        }
    }

    /**
     * Returned for players with no State and used as the first decision of every new State: off
     * hand visible but not usable, revision 0.
     */
    private static final Decision PENDING = new Decision(
            Status.PENDING, false, false, false, true, 0L, -1L);
    /**
     * Weak keys let an entry go once its player object is otherwise unreachable; the synchronized
     * wrapper guards single calls only, so iteration must hold the map's lock, as rulesChanged
     * does.
     */
    private static final Map<ServerPlayer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Per-thread nesting count of enterCombat/exitCombat calls; while it is nonzero, reconcile and
     * stackChanged skip full resolution.
     */
    private static final ThreadLocal<Integer> COMBAT = ThreadLocal.withInitial(() -> 0);

    private TwoHandedEquipmentService() {
    }

    /**
     * main and off are the exact stack instances last captured and are compared by identity;
     * mainKey and offKey come from the last resolve; depth counts begin calls not yet closed by
     * end; lastMessage is the game time of the last incompatibility message.
     */
    private static final class State {
        ItemStack main;
        ItemStack off;
        HandKey mainKey;
        HandKey offKey;
        int selected = -1;
        int depth;
        long mainRevision;
        long offRevision;
        long revision;
        long lastMessage = Long.MIN_VALUE;
        boolean refresh = true;
        Decision decision = PENDING;
    }

    private record HandKey(Item item, Object components) {
    }

    /**
     * Every empty stack maps to the same AIR key with null components, so two empty hands always
     * compare equal.
     */
    private static HandKey key(ItemStack stack) {
        return stack.isEmpty()
                ? new HandKey(Items.AIR, null)
                : new HandKey(stack.getItem(), TwoHandedEquipmentPolicy.semanticKey(stack));
    }

    private static long revision(ItemStack stack) {
        return ((EquipmentPolicyStack) (Object) stack).essenceAscendance$equipmentRevision();
    }

    /**
     * Any change of stack instance, selected hotbar slot, per-stack revision counter or policy
     * generation makes the cached decision stale.
     */
    private static boolean current(ServerPlayer player, State s) {
        return s.main == player.getMainHandItem()
                && s.off == player.getOffhandItem()
                && s.selected == selectedSlot(player)
                && s.mainRevision == revision(s.main)
                && s.offRevision == revision(s.off)
                && s.decision.generation() == TwoHandedEquipmentPolicy.generation();
    }

    /**
     * The cached decision is returned only outside begin/end, with no pending refresh, and while
     * still current. Otherwise refresh is flagged for the next reconcile, and a PENDING copy is
     * returned that keeps the old two-handed, action and visibility flags but disables off-hand
     * use.
     */
    public static Decision decision(ServerPlayer player) {
        State s = STATES.get(player);
        if (s == null) {
            return PENDING;
        }
        if (s.depth == 0 && !s.refresh && current(player, s)) {
            return s.decision;
        }
        s.refresh = true;
        return new Decision(Status.PENDING, s.decision.twoHanded(), s.decision.actionWeapon(),
                false, s.decision.offhandVisible(), s.revision,
                TwoHandedEquipmentPolicy.generation());
    }

    public static boolean validateAttack(ServerPlayer player) {
        Decision d = decision(player);
        if (d.status() == Status.INCOMPATIBLE) {
            State s = STATES.get(player);
            if (s == null) {
                return false;
            }
            // Rate limit: after a message at tick 100, an attack at tick 110 stays silent and one
            // at 120 resends; a game time below lastMessage also resends.
            long now = player.level().getGameTime();
            if (s.lastMessage == Long.MIN_VALUE || now < s.lastMessage || now - s.lastMessage >= 20L) {
                PlayerMessageCompat.send(player,
                        Component.translatable("message.essence_ascendance.incompatible_offhand"), true);
                s.lastMessage = now;
            }
        }
        // Only COMPATIBLE permits the attack, so a PENDING decision blocks it without any message.
        return d.mayAttack();
    }

    public static boolean permitsOffhandUse(Player player) {
        return player instanceof ServerPlayer server
                ? decision(server).offhandUse()
                : TwoHandedPolicyPayload.clientDecision(player).offhandUse();
    }

    public static boolean permitsHeldShield(Player player) {
        return permitsOffhandUse(player);
    }

    /**
     * Each begin needs a matching end; while depth is nonzero, decision reports PENDING and
     * reconcile does nothing.
     */
    public static void begin(Player player) {
        if (player instanceof ServerPlayer server) {
            STATES.computeIfAbsent(server, p -> new State()).depth++;
        }
    }

    /**
     * An end with no open begin is ignored; only the outermost end reconciles and, outside combat,
     * reports the equipment to EquipmentObservations.
     */
    public static void end(Player player) {
        if (!(player instanceof ServerPlayer server)) {
            return;
        }
        State s = STATES.get(server);
        if (s == null || s.depth == 0) {
            return;
        }
        if (--s.depth == 0) {
            reconcile(server);
            if (COMBAT.get() == 0) {
                EquipmentObservations.observe(server);
            }
        }
    }

    /**
     * If reconcile is deferred by depth or combat, the refresh flag stays set and the next
     * reconcile resolves.
     */
    public static void refresh(ServerPlayer player) {
        STATES.computeIfAbsent(player, p -> new State()).refresh = true;
        reconcile(player);
    }

    public static void reconcile(ServerPlayer player) {
        State s = STATES.computeIfAbsent(player, p -> new State());
        if (s.depth != 0) {
            return;
        }
        // During combat only an off-hand use in progress is stopped when the hands changed; full
        // resolution waits until combat ends.
        if (COMBAT.get() != 0) {
            if (!current(player, s) && player.isUsingItem()
                    && player.getUsedItemHand() == InteractionHand.OFF_HAND) {
                player.stopUsingItem();
            }
            return;
        }
        if (s.refresh || !current(player, s)) {
            resolve(player, s);
        } else {
            TwoHandedPolicyPayload.sync(player, s.decision);
        }
    }

    /**
     * Records stack identities, slot and revisions so current() holds right after, and calls
     * watchHand on each non-empty held stack.
     */
    private static void capture(ServerPlayer player, State s) {
        WeaponActionRuntime.equipmentChanged(player);
        s.main = player.getMainHandItem();
        s.off = player.getOffhandItem();
        s.selected = selectedSlot(player);
        s.mainRevision = revision(s.main);
        s.offRevision = revision(s.off);
        if (!s.main.isEmpty()) {
            ((EquipmentPolicyStack) (Object) s.main).essenceAscendance$watchHand(player);
        }
        if (!s.off.isEmpty()) {
            ((EquipmentPolicyStack) (Object) s.off).essenceAscendance$watchHand(player);
        }
    }

    /**
     * Keys are taken before capture and compared with those stored by the last resolve; with
     * unchanged rules and both keys equal, the cached decision is kept and resent without raising
     * its revision.
     */
    private static void resolve(ServerPlayer player, State s) {
        HandKey mainKey = key(player.getMainHandItem());
        HandKey offKey = key(player.getOffhandItem());
        boolean sameRules = s.decision.generation() == TwoHandedEquipmentPolicy.generation();
        boolean sameMain = sameRules && mainKey.equals(s.mainKey);
        boolean sameOff = sameRules && offKey.equals(s.offKey);
        capture(player, s);
        if (sameMain && sameOff) {
            s.refresh = false;
            TwoHandedPolicyPayload.sync(player, s.decision);
            return;
        }
        // Capabilities are looked up only when the main-hand key changed; otherwise the earlier
        // flags are reused.
        EquipmentWeaponCapabilities caps = sameMain ? null
                : TwoHandedEquipmentPolicy.capabilities(s.main);
        boolean two = sameMain ? s.decision.twoHanded()
                : caps.hands() == EquipmentWeaponCapabilities.HandRequirement.MAIN_HAND_TWO_HANDED;
        // A one-handed main hand is always compatible; for a two-handed one, the earlier result is
        // reused only if the off hand is unchanged and the earlier decision was also two-handed,
        // otherwise the policy checks the off-hand stack.
        boolean compatible = !two || (sameOff && s.decision.twoHanded()
                ? s.decision.mayAttack()
                : TwoHandedEquipmentPolicy.compatible(s.off, player));
        // Off-hand use and visibility both follow !two, so a two-handed weapon disables the off
        // hand whether or not it is compatible.
        s.decision = new Decision(
                compatible ? Status.COMPATIBLE : Status.INCOMPATIBLE,
                two,
                sameMain ? s.decision.actionWeapon()
                        : caps.melee() == EquipmentWeaponCapabilities.MeleeExecution.ACTION,
                !two,
                !two,
                ++s.revision,
                TwoHandedEquipmentPolicy.generation());
        s.mainKey = mainKey;
        s.offKey = offKey;
        s.refresh = false;
        if (two && player.isUsingItem()
                && player.getUsedItemHand() == InteractionHand.OFF_HAND) {
            player.stopUsingItem();
        }
        TwoHandedPolicyPayload.sync(player, s.decision);
    }

    public static void stackChanged(ServerPlayer player, ItemStack stack, boolean becameEmpty) {
        State s = STATES.get(player);
        // Stacks in neither hand are ignored.
        if (s == null || (stack != player.getMainHandItem() && stack != player.getOffhandItem())) {
            return;
        }
        // Fast path: when the captured off-hand stack empties under an unnested, current,
        // compatible decision, the decision stays COMPATIBLE and is only recaptured, given an
        // empty off key and a new revision, without asking the policy.
        if (becameEmpty
                && stack == s.off
                && s.decision.status() == Status.COMPATIBLE
                && s.depth == 0
                && s.main == player.getMainHandItem()
                && s.mainRevision == revision(s.main)
                && s.decision.generation() == TwoHandedEquipmentPolicy.generation()) {
            capture(player, s);
            s.offKey = new HandKey(Items.AIR, null);
            s.decision = new Decision(Status.COMPATIBLE, s.decision.twoHanded(),
                    s.decision.actionWeapon(), s.decision.offhandUse(),
                    s.decision.offhandVisible(), ++s.revision,
                    s.decision.generation());
            s.refresh = false;
            TwoHandedPolicyPayload.sync(player, s.decision);
            return;
        }
        s.refresh = true;
        // Inside begin/end or combat only the flag is set, so resolution happens at the closing
        // end or the next reconcile.
        if (s.depth == 0 && COMBAT.get() == 0) {
            reconcile(player);
        }
    }

    /**
     * Callers pair this with exitCombat in try/finally, as WeaponActionDamage does, so the count
     * returns to zero.
     */
    public static void enterCombat() {
        COMBAT.set(COMBAT.get() + 1);
    }

    public static void exitCombat() {
        COMBAT.set(COMBAT.get() - 1);
    }

    public static void rulesChanged() {
        // Entries are copied under the map lock so that reconcile, which itself touches the map,
        // runs outside the iteration.
        ArrayList<Map.Entry<ServerPlayer, State>> targets = new ArrayList<>();
        synchronized (STATES) {
            STATES.forEach((owner, state) -> {
                // A weak key cleared by the collector shows up as null and is skipped.
                if (owner != null) {
                    targets.add(Map.entry(owner, state));
                }
            });
        }
        for (Map.Entry<ServerPlayer, State> target : targets) {
            ServerPlayer player = target.getKey();
            // Skips entries from another thread, entries replaced or removed since the copy, and
            // players removed from the world.
            if (player.level().getServer().isSameThread()
                    && STATES.get(player) == target.getValue()
                    && !player.isRemoved()) {
                target.getValue().refresh = true;
                reconcile(player);
            }
        }
    }

    /**
     * Drops both this service's State and the payload's per-player record.
     */
    public static void forget(ServerPlayer player) {
        STATES.remove(player);
        TwoHandedPolicyPayload.forget(player);
    }

    private static int selectedSlot(ServerPlayer player) {
        return player.getInventory().getSelectedSlot();
    }
}
