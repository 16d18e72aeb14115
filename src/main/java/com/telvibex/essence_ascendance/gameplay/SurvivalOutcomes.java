/*
 * Static bridge between server code and one registered listener for survival outcomes. publish
 * drops facts for ineligible players (CeilingDebt excepted) and facts whose actor is not the given
 * player, then deliver forwards them and logs any RuntimeException instead of rethrowing. Before
 * register is called, every outcome is silently discarded.
 */
package com.telvibex.essence_ascendance.gameplay;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.attunement.AttunementGameplay;
import com.telvibex.essence_ascendance.skill.effect.RecentHostileCombat;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectRuntime;

import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Connects committed survival outcomes to their gameplay interpreter. */
public final class SurvivalOutcomes {
    private static BiConsumer<MinecraftServer,SurvivalOutcome> listener;

    private SurvivalOutcomes(){}

    /**
     * Registration is allowed once; a second call throws, and a null consumer is rejected.
     */
    public static void register(BiConsumer<MinecraftServer,SurvivalOutcome> consumer){
        if(listener!=null)throw new IllegalStateException("Survival consumer already registered");
        listener=Objects.requireNonNull(consumer);
    }

    /**
     * The tick always comes from the overworld clock, so facts from different dimensions share one
     * time base.
     */
    public static SurvivalOutcome.Context context(ServerPlayer player,String kind){return
            new SurvivalOutcome.Context(AttunementGameplay.action(kind),player.getUUID(),
                    player.level().dimension().identifier().toString(),
                    player.level().getServer().overworld().getGameTime());}

    public static void publish(ServerPlayer player,SurvivalOutcome fact){
        // CeilingDebt is published even for ineligible players; any fact naming another actor is
        // dropped.
        if((!AttunementGameplay.eligible(player)&&!(fact instanceof SurvivalOutcome.CeilingDebt))
                ||!fact.context().actor().equals(player.getUUID()))return; deliver(player.level()
                .getServer(),fact);}

    private static void deliver(MinecraftServer server,SurvivalOutcome fact){
        if(listener!=null)try{listener.accept(server,fact);}catch(RuntimeException failure){
            EssenceAscendance.LOGGER.error("Survival outcome delivery failed",failure);}}

    /**
     * The skill context is fetched before the eligibility check; a fact goes out only with a
     * current encounter and at least one completed meal, and a completed count above 2 makes the
     * AutomaticMeal constructor throw.
     */
    public static void automaticMeal(ServerPlayer player){var skill=SkillEffectRuntime.context(player);
        if(!AttunementGameplay.eligible(player))return;var encounter=RecentHostileCombat
                .encounter(skill,skill.settings().vitality().innerSustenance().combatTimeoutTicks());
        var completed=RecentHostileCombat.completedAutomaticMeal(skill,skill.settings()
                .vitality().innerSustenance().combatTimeoutTicks());
        if(encounter!=null&&completed>0)publish(player,new SurvivalOutcome.AutomaticMeal(
                context(player,"automatic_meal"),encounter,completed));}

    /** Delivered directly on the server thread, without the eligibility check. */
    public static void death(ServerPlayer player){if(!player.level().getServer().isSameThread())return;
        // Calls off the server thread are dropped; bypassing publish also skips the actor match.
        deliver(player.level().getServer(),new SurvivalOutcome.Death(context(player,"life_end")));}
}
