/*
 * Drives the outcome producers end to end on a started server and checks which facts they publish.
 * Before any test runs, the private static listener of each of the combat, companion, survival and
 * movement buses is replaced by a wrapper. The wrapper appends every fact to FACTS and then hands
 * it on to the consumer registered at start. Each test begins through player(), which clears
 * FACTS, then calls the hooks the mixins would call (hurt, capture and committed, moved, removed)
 * and reads the recorded facts by type. Rod sessions are read straight from the per-server tracker
 * in RodOutcomes by reflection.
 */
package com.telvibex.essence_ascendance.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvibex.essence_ascendance.attunement.AttunementGameplay;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.equipment.EquipmentDamageService;
import com.telvibex.essence_ascendance.equipment.TwoHandedEquipmentService;
import com.telvibex.essence_ascendance.equipment.WeaponActionRuntime;
import com.telvibex.essence_ascendance.item.AscendanceEquipmentContent;
import com.telvibex.essence_ascendance.mixin.MovementBoostMixin;
import com.telvibex.essence_ascendance.skill.SkillIds;
import com.telvibex.essence_ascendance.skill.effect.RecentHostileCombat;
import com.telvibex.essence_ascendance.tier.AscendanceTiers;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import dev.architectury.event.events.common.PlayerEvent;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OutcomeProducersTest {
    /**
     * Shared by all tests and cleared only by player(), so a test must join its first player
     * before it produces facts. Facts keep the order in which the buses delivered them.
     */
    private static final List<Object> FACTS = new ArrayList<>();

    /**
     * A minimal mob marked as Enemy, with empty hands and a setItemInHand that stores nothing, so
     * the producers treat it as a hostile victim.
     */
    static final class Hostile extends Mob implements Enemy {
        /**
         * Registered once when the class loads, under the default-namespace zombie identifier.
         * This is why kill facts report minecraft:zombie as the victim type.
         */
        static final EntityType<Hostile> TYPE = Registry.register(BuiltInRegistries.ENTITY_TYPE,
                Identifier.withDefaultNamespace("zombie"), new EntityType<>(MobCategory.MONSTER, 8));
        Hostile(Level level) { super(level); }
        @Override public EntityType<?> getType() { return TYPE; }
        @Override public ItemStack getItemInHand(InteractionHand hand) { return ItemStack.EMPTY; }
        @Override public void setItemInHand(InteractionHand hand, ItemStack stack) { }
    }

    @BeforeAll
    static void buses() throws Exception {
        // The start registers the achievements as each bus's one consumer; the facts are also recorded here.
        Main.start(false, new PrintStream(OutputStream.nullOutputStream()));
        // Each bus keeps its consumer in a private static field named listener. Reflection reads
        // the registered consumer and puts the recorder in its place.
        for (Class<?> bus : List.of(CombatOutcomes.class, CompanionOutcomes.class, SurvivalOutcomes.class, MovementOutcomes.class)) {
            java.lang.reflect.Field field = bus.getDeclaredField("listener");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            java.util.function.BiConsumer<Object, Object> registered = (java.util.function.BiConsumer<Object, Object>) field.get(null);
            // The fact is recorded first and then forwarded, so the achievements still receive
            // every fact while the test sees it too. A null consumer is skipped.
            field.set(null, (java.util.function.BiConsumer<Object, Object>) (server, fact) -> {
                FACTS.add(fact);
                if (registered != null) registered.accept(server, fact);
            });
        }
    }

    private static ServerPlayer player(String name) throws Exception {
        // Clearing here drops facts left over from earlier tests or from the start itself.
        FACTS.clear();
        return Main.start(false, new PrintStream(OutputStream.nullOutputStream())).join(name);
    }

    private static <T> List<T> facts(Class<T> type) {
        return FACTS.stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static CombatOutcome.Kill kill(ServerPlayer player, Hostile victim) {
        // Builds a fixed kill fact with hit id hit:1 and an unknown weapon, stamped with the
        // overworld's current game time. It is fed straight to the companion producer without any
        // damage pass.
        return new CombatOutcome.Kill(new CombatOutcome.Context("hit:1", player.getUUID(), victim.getUUID(),
                "minecraft:zombie", true, "minecraft:overworld",
                player.level().getServer().overworld().getGameTime(), CombatOutcome.Weapon.UNKNOWN),
                64.0D, 64.0D, false, false, 1.0D, false, 1);
    }

    /** The native hurt as the damage mixins wrap it: the pass, its health write and a death it causes. */
    private static boolean hurt(LivingEntity target, DamageSource source, float amount) {
        return AttunementGameplay.damage(target, source, amount, () -> {
            // A one-slot array lets the inner lambda report whether hurtServer accepted the
            // damage.
            boolean[] accepted = new boolean[1];
            EquipmentDamageService.observeSkillHealthDamage(target, source,
                    () -> accepted[0] = target.hurtServer((ServerLevel) target.level(), source, amount));
            // Defeat is reported only after the health write, and only if the hit removed the
            // target.
            if (target.isRemoved()) AttunementGameplay.defeated(target, source);
            return accepted[0];
        });
    }

    @Test
    void aPlayersKillOfAHostileIsACombatFactButNotWhileAnAdministrativeActionRuns() throws Exception {
        ServerPlayer player = player("Fighter");
        DamageSource strike = new DamageSource(player, player);
        Hostile first = new Hostile(player.level());
        try (var ignored = AttunementGameplay.suppressAdministrativeOutcomes()) {
            assertTrue(hurt(first, strike, 30.0F));
        }
        // The kill was accepted, but inside the suppression scope neither damage facts nor kill
        // facts reach the buses.
        assertTrue(FACTS.isEmpty());
        Hostile second = new Hostile(player.level());
        hurt(second, strike, 5.0F);
        hurt(second, strike, 30.0F);
        // The second hit of 30 is reported as a loss of 15, which is the health left after the
        // first hit of 5. The loss is therefore capped at the health that remained, not the amount
        // asked for.
        assertEquals(List.of(5.0D, 15.0D), facts(CombatOutcome.Damage.class).stream().map(CombatOutcome.Damage::loss).toList());
        CombatOutcome.Kill kill = facts(CombatOutcome.Kill.class).getFirst();
        assertEquals("minecraft:zombie", kill.context().victimType());
        assertTrue(kill.context().hostile());
        assertTrue(kill.noBoots());
    }

    @Test
    void catsWatchedThroughAFightAreUndamagedEvidenceUntilHurtAndAnOwnedCatsKillIsBonded() throws Exception {
        ServerPlayer player = player("Keeper");
        var server = player.level().getServer();
        // A world loaded from a save: its game time runs ahead of the server's tick count.
        for (int i = 0; i < 50; i++) server.overworld().tick();
        Cat cat = new Cat(player.level());
        cat.setTame(true, false);
        cat.setOwner(player);
        player.level().addFreshEntity(cat);
        Hostile hostile = new Hostile(player.level());
        player.level().addFreshEntity(hostile);
        // Spawning, the recorded hostile hit and the kill each fall on a separate server tick.
        server.tickServer();
        RecentHostileCombat.acceptedEncounterDamage(player, hostile);
        server.tickServer();
        CompanionOutcomes.playerKilled(player, kill(player, hostile));
        // The cat was never hurt during this fight, so its evidence is complete.
        assertTrue(facts(CompanionOutcome.CatKill.class).getFirst().cats().getFirst().completeUndamagedEvidence());
        // Accepted damage to the cat invalidates it and spoils its evidence for this fight.
        DamageSource hit = new DamageSource(hostile, hostile);
        // The capture of the cat's state is taken first and then handed to committed together with
        // the 2.0 damage.
        CompanionOutcomes.committed(cat, hit, CompanionOutcomes.capture(cat, hit, "hit:2"), 2.0D, false);
        assertEquals("accepted_damage", facts(CompanionOutcome.CatInvalidated.class).getFirst().reason());
        CompanionOutcomes.playerKilled(player, kill(player, hostile));
        // A later kill in the same fight now reports the cat's evidence as incomplete.
        assertFalse(facts(CompanionOutcome.CatKill.class).getLast().cats().getFirst().completeUndamagedEvidence());
        DamageSource bite = new DamageSource(cat, cat);
        // Here the cat is the attacker and the hostile is the victim. The committed hit with the
        // true flag yields a bonded kill credited to the owner at commit time.
        CompanionOutcomes.committed(hostile, bite, CompanionOutcomes.capture(hostile, bite, "hit:3"), 20.0D, true);
        CompanionOutcome.BondedKill bonded = facts(CompanionOutcome.BondedKill.class).getFirst();
        assertTrue(bonded.hostile());
        assertEquals(player.getUUID(), bonded.ownerAtCommit());
    }

    @Test
    void aMealCountsOnlyInAFightAndADefeatedPlayerEndsALife() throws Exception {
        ServerPlayer player = player("Eater");
        // No fight is running yet, so this meal publishes nothing.
        SurvivalOutcomes.automaticMeal(player);
        assertTrue(FACTS.isEmpty());
        // An accepted hit from a hostile opens the fight that the meals are counted in.
        RecentHostileCombat.acceptedEncounterDamage(player, new Hostile(player.level()));
        SurvivalOutcomes.automaticMeal(player);
        SurvivalOutcomes.automaticMeal(player);
        // The count runs within the fight, so the second meal reports two completed meals.
        assertEquals(2, facts(SurvivalOutcome.AutomaticMeal.class).getLast().completedMeals());
        // The fight ends exactly the configured 200 ticks after the last hit.
        for (int tick = 0; tick < 200; tick++) player.level().getServer().tickServer();
        SurvivalOutcomes.automaticMeal(player);
        // There are still two facts, so the meal after the fight ended was not reported.
        assertEquals(2, facts(SurvivalOutcome.AutomaticMeal.class).size());
        AttunementGameplay.defeated(player, new DamageSource());
        // A defeat of the player publishes exactly one death fact.
        assertEquals(1, facts(SurvivalOutcome.Death.class).size());
    }

    @Test
    void momentumFilledBySprintingIsReportedOnceButNotWhileAnAdministrativeActionRuns() throws Exception {
        ServerPlayer player = player("Sprinter");
        var data = EssenceSavedData.get(player.level().getServer()).getPlayerData(player.getUUID());
        // A tier together with one rank of Momentum Vault makes the movement producer track the
        // sprint.
        data.setTier(AscendanceTiers.DORMANT);
        data.setSkillRank(SkillIds.MOMENTUM_VAULT, 1);
        player.setSprinting(true);
        try (var ignored = AttunementGameplay.suppressAdministrativeOutcomes()) {
            // Twenty-five sprinting ticks inside the scope fill momentum without publishing any
            // fact.
            for (int i = 0; i < 25; i++) player.level().getServer().tickServer();
        }
        for (int i = 0; i < 5; i++) player.level().getServer().tickServer();
        // Five more sprinting ticks after the scope closed still publish nothing, so a fill
        // reached while suppressed is not reported late.
        assertTrue(facts(MovementOutcome.Momentum.class).isEmpty());
        player.setSprinting(false);
        // A single tick without sprinting is enough to end the sprint.
        player.level().getServer().tickServer();
        player.setSprinting(true);
        for (int i = 0; i < 25; i++) player.level().getServer().tickServer();
        // The reported maximum is left when the sprint ends, then filled again.
        assertEquals(List.of(0.0D, 20.0D), facts(MovementOutcome.Momentum.class).stream()
                .map(MovementOutcome.Momentum::amount).toList());
    }
    @Test
    void aPlayersOwnMovesSampledFromTheirPreMovePositionsMakeTheSprintPath() throws Exception {
        ServerPlayer player = player("Runner");
        var data = EssenceSavedData.get(player.level().getServer()).getPlayerData(player.getUUID());
        data.setTier(AscendanceTiers.DORMANT);
        data.setSkillRank(SkillIds.MOMENTUM_VAULT, 1);
        player.setSprinting(true);
        for (int i = 0; i < 8; i++) {
            // Movement intent is set before every step, as the player's own input would set it.
            AttunementGameplay.setMovementIntent(player, true);
            var before = player.position();
            player.setPos(before.add(0.25, 0, 0));
            // The player is first moved 0.25 along x, and then moved() is handed the pre-move
            // position, so each sample spans one step.
            MovementOutcomes.moved(player, before, "minecraft:overworld");
            player.level().getServer().tickServer();
        }
        // The first sampled move opens the session; the next seven make its path.
        assertEquals(1.75, facts(MovementOutcome.Sprint.class).getLast().horizontalPath(), 1e-9);
    }

    @Test
    void aRocketUsedWhileGlidingBoostsTheGlideOnTheAchievementsBus() throws Exception {
        ServerPlayer player = player("Glider");
        player.startFallFlying();
        // As the glide mixin hands on at the head of Player.startFallFlying.
        MovementOutcomes.beginGlide(player);
        // The mixin's handler is private, so it is looked up by name and parameter types and then
        // made accessible.
        java.lang.reflect.Method boost = MovementBoostMixin.class.getDeclaredMethod("essenceAscendance$boost",
                Level.class, net.minecraft.world.entity.player.Player.class, InteractionHand.class,
                org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable.class);
        boost.setAccessible(true);
        // An empty anonymous subclass supplies an instance to invoke the handler on, and the
        // callback info is passed as null.
        boost.invoke(new MovementBoostMixin() {}, player.level(), player, InteractionHand.MAIN_HAND, null);
        // A rocket used after the glide began counts as one boost.
        assertEquals(1, facts(MovementOutcome.Glide.class).getLast().boosts());
    }

    @Test
    void aKnockedBackRodTargetAndATeleportedPlayersAnchorLoseTheirRodAttribution() throws Exception {
        ServerPlayer player = player("Hauler");
        Hostile pulled = new Hostile(player.level());
        var state = new com.telvibex.essence_ascendance.gathering.RodAttachmentState();
        state.survivalCast = state.survivalAttachment = true;
        state.attachedTarget = pulled.getUUID();
        // The first call, with the hostile as the moved entity and a false flag, records a target
        // session. The second call, with the player and a true flag, records an anchor session.
        RodOutcomes.forced(player, new net.minecraft.world.entity.projectile.FishingHook(player, player.level(), 0, 0), state, pulled, false,
                new net.minecraft.world.phys.Vec3(0, 1, 0));
        var anchorState = new com.telvibex.essence_ascendance.gathering.RodAttachmentState();
        anchorState.survivalCast = anchorState.survivalAttachment = true;
        RodOutcomes.forced(player, new net.minecraft.world.entity.projectile.FishingHook(player, player.level(), 0, 0), anchorState, player, true,
                new net.minecraft.world.phys.Vec3(0, 1, 0));
        java.lang.reflect.Field trackers = RodOutcomes.class.getDeclaredField("TRACKERS");
        trackers.setAccessible(true);
        // TRACKERS maps each server to its tracker, and the cast here is unchecked.
        RodTrajectoryTracker tracker = ((java.util.Map<?, RodTrajectoryTracker>) trackers.get(null)).get(player.level().getServer());
        assertTrue(tracker.target(pulled.getUUID()) != null && tracker.anchor(player.getUUID()) != null);
        // As the knockback and teleport mixins hand on at the head of LivingEntity.knockback and ServerPlayer.teleport.
        RodOutcomes.competingImpulse(pulled);
        // Knockback drops only the target's attribution, while the player's anchor stays.
        assertTrue(tracker.target(pulled.getUUID()) == null && tracker.anchor(player.getUUID()) != null);
        RodOutcomes.teleported(player);
        // A teleport then drops the anchor as well.
        assertTrue(tracker.anchor(player.getUUID()) == null);
    }

    @Test
    void anAdministrativeEditHidesItsKillsAndOnCloseRefreshesTheEditedPlayersHands() throws Exception {
        ServerPlayer player = player("Admin");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AscendanceEquipmentContent.GLAIVE.get()));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(AscendanceEquipmentContent.SHIELD.get()));
        player.level().getServer().tickServer();
        // The scope covers the player and a hostile. Closing it through try-with-resources
        // triggers the refresh of the hands.
        try (var scope = AdministrativeEquipmentMutation.begin(List.of(player, new Hostile(player.level())))) {
            hurt(new Hostile(player.level()), new DamageSource(player, player), 30.0F);
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            // Inside the scope, clearing the off hand leaves the two-handed decision pending.
            assertEquals(TwoHandedEquipmentService.Status.PENDING, TwoHandedEquipmentService.decision(player).status());
        }
        // The kill made during the edit published nothing.
        assertTrue(FACTS.isEmpty());
        // Closing the scope re-evaluated the hands, and a glaive with an empty off hand is
        // compatible.
        assertEquals(TwoHandedEquipmentService.Status.COMPATIBLE, TwoHandedEquipmentService.decision(player).status());
        hurt(new Hostile(player.level()), new DamageSource(player, player), 30.0F);
        // Outside the scope, the same kind of kill is published once.
        assertEquals(1, facts(CombatOutcome.Kill.class).size());
    }

    @Test
    void aTamedCatChangingOwnerInvalidatesOnlyThePreviousOwner() throws Exception {
        ServerPlayer first = player("Breeder");
        // A second player joins through another start call rather than player(), so FACTS is not
        // cleared.
        ServerPlayer second = Main.start(false, new PrintStream(OutputStream.nullOutputStream())).join("Adopter");
        Cat cat = new Cat(first.level());
        cat.setTame(true, false);
        cat.setOwner(first);
        // A tame cat with no previous owner and a false flag publishes nothing.
        CompanionOutcomes.ownershipChanged(cat, null, false);
        assertTrue(FACTS.isEmpty());
        cat.setOwner(second);
        // Passing the first owner as the previous owner, with a true flag, invalidates the cat for
        // that owner only. The result is one fact, with reason ownership_lost and the first player
        // as actor.
        CompanionOutcomes.ownershipChanged(cat, first.getUUID(), true);
        CompanionOutcome.CatInvalidated lost = facts(CompanionOutcome.CatInvalidated.class).getFirst();
        assertEquals(List.of("ownership_lost"), facts(CompanionOutcome.CatInvalidated.class).stream().map(CompanionOutcome.CatInvalidated::reason).toList());
        assertEquals(first.getUUID(), lost.context().actor());
    }
    @Test
    void aKillWhileAHarmfulEffectTicksIsNotADirectMeleeHit() throws Exception {
        ServerPlayer player = player("Poisoner");
        DamageSource strike = new DamageSource(player, player);
        EquipmentDamageService.withSecondarySkillDamage(() -> hurt(new Hostile(player.level()), strike, 30.0F));
        hurt(new Hostile(player.level()), strike, 30.0F);
        // The kill made inside withSecondarySkillDamage reports an unknown weapon mode and the
        // plain hit reports melee, in that order.
        assertEquals(List.of("UNKNOWN", "MELEE"), facts(CombatOutcome.Kill.class).stream().map(k -> k.context().weapon().mode()).toList());
    }

    @Test
    void aPulledTargetRemovedAliveLosesItsRodAttribution() throws Exception {
        ServerPlayer player = player("Angler");
        Hostile pulled = new Hostile(player.level());
        var hook = new net.minecraft.world.entity.projectile.FishingHook(player, player.level(), 0, 0);
        var state = new com.telvibex.essence_ascendance.gathering.RodAttachmentState();
        state.survivalCast = state.survivalAttachment = true;
        state.attachedTarget = pulled.getUUID();
        RodOutcomes.forced(player, hook, state, pulled, false, new net.minecraft.world.phys.Vec3(0, 1, 0));
        java.lang.reflect.Field trackers = RodOutcomes.class.getDeclaredField("TRACKERS");
        trackers.setAccessible(true);
        RodTrajectoryTracker tracker = ((java.util.Map<?, RodTrajectoryTracker>) trackers.get(null)).get(player.level().getServer());
        // The forced pull opened a target session.
        assertTrue(tracker.target(pulled.getUUID()) != null);
        // As the removal mixin hands on before the removal is set.
        RodOutcomes.removed(pulled);
        // Removing a living target drops its attribution.
        assertTrue(tracker.target(pulled.getUUID()) == null);
    }

    /** The lifecycle's forget when a player leaves: their stab, two-handed state and kill sequence end with the session. */
    @Test
    void aPlayerWhoLeavesLosesTheirStabTwoHandedStateAndKillSequence() throws Exception {
        ServerPlayer player = player("Leaver");
        var server = player.level().getServer();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AscendanceEquipmentContent.GLAIVE.get()));
        server.tickServer();
        // A glaive kill starts the player's kill sequence.
        hurt(new Hostile(player.level()), new DamageSource(player, player), 30.0F);
        // A successful stab attempt leaves a snapshot for the quit to clear.
        assertTrue(WeaponActionRuntime.attempt(player, true));
        long now = server.overworld().getGameTime();
        // Exactly one kill is recent at the current game time.
        assertEquals(1, CombatOutcomes.sequences(server).recent(player.getUUID(), now).size());
        assertEquals(TwoHandedEquipmentService.Status.COMPATIBLE, TwoHandedEquipmentService.decision(player).status());
        // Firing the quit event through its invoker runs the registered quit handlers.
        PlayerEvent.PLAYER_QUIT.invoker().quit(player);
        assertNull(WeaponActionRuntime.snapshot(player));
        assertEquals(TwoHandedEquipmentService.Status.PENDING, TwoHandedEquipmentService.decision(player).status());
        // Asked again for the same time, the sequence is now empty.
        assertEquals(List.of(), CombatOutcomes.sequences(server).recent(player.getUUID(), now));
    }

    @Test
    void aTameCatKilledOrDiscardedIsInvalidatedButOneUnloadedIsNot() throws Exception {
        ServerPlayer player = player("Owner");
        Cat cat = new Cat(player.level());
        cat.setTame(true, false);
        cat.setOwner(player);
        // As the entity removal mixin hands on.
        CompanionOutcomes.removed(cat, Entity.RemovalReason.UNLOADED_TO_CHUNK);
        // A cat unloaded with its chunk publishes nothing.
        assertTrue(FACTS.isEmpty());
        CompanionOutcomes.removed(cat, Entity.RemovalReason.KILLED);
        // A killed cat is invalidated with reason cat_removed.
        assertEquals("cat_removed", facts(CompanionOutcome.CatInvalidated.class).getFirst().reason());
    }
}
