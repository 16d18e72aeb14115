/*
 * Answers whether one skill is effective for a player. For a server player it rebuilds a committed
 * SkillEvaluationContext from saved data, evaluates every skill and picks the requested one. For
 * any other player object it defers to a predicate installed by client code, which answers false
 * until one is installed.
 */
package com.telvibex.essence_ascendance.skill;

import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.data.PlayerEssenceData;
import com.telvibex.essence_ascendance.stat.EssenceStatRegistry;
import com.telvibex.essence_ascendance.stat.StatDefinition;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Whether a player's committed skill is effective: the server answers from saved data, other sides
 * from the installed client prediction.
 */
public final class CommittedSkillAccess {
    /**
     * volatile, so a prediction installed from one thread is seen by threads that call isEffective
     * afterwards.
     */
    private static volatile BiPredicate<Player, Identifier> clientPrediction = (player, skill) -> false;

    private CommittedSkillAccess() {
    }

    public static void installClientPrediction(BiPredicate<Player, Identifier> prediction) {
        clientPrediction = prediction;
    }

    public static boolean isEffective(Player player, Identifier skill) {
        if (!(player instanceof ServerPlayer server)) return clientPrediction.test(player, skill);
        PlayerEssenceData data = EssenceSavedData.get(server.level().getServer()).getPlayerData(server.getUUID());
        // An id that SkillRegistry does not hold has no entry in the result map, so the null check
        // reports it as not effective.
        SkillStateEvaluator.Result result = SkillStateEvaluator.evaluateAll(context(data)).get(skill);
        return result != null && result.effective();
    }

    /** The committed context of saved player data; investment is summed per essence type, saturating. */
    public static SkillEvaluationContext context(PlayerEssenceData data) {
        Map<Identifier, Long> totals = new LinkedHashMap<>();
        for (StatDefinition stat : EssenceStatRegistry.values()) {
            // Negative investments count as zero, and stats sharing an essence type add into one
            // total. The merge saturates: with a = Long.MAX_VALUE - 5 and b = 10, b > 5, so the
            // total stays Long.MAX_VALUE instead of wrapping negative.
            totals.merge(stat.essenceType().id(), Math.max(0L, data.getInvested(stat)),
                    (a, b) -> b > Long.MAX_VALUE - a ? Long.MAX_VALUE : a + b);
        }
        // Loadout selections and discoveries are passed empty, so on this path a
        // DiscoveryRequirement is never met.
        return SkillEvaluationContext.committed(data.getTierId(), data.skillRanks(), Set.of(),
                data.completedMilestones(), Set.of(), totals);
    }
}
