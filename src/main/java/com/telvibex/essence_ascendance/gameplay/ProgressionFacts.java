/*
 * Derives the facts that ascension and stat-purchase outcomes need. Seal counts come from the
 * player's attunement progress in the chapter for their current tier. beforeAscension() captures
 * seals, night and armor before the tier changes, and ascended() later publishes an Ascended
 * outcome from that snapshot only when the seal requirement was met. purchasedBonusIncrease()
 * measures the bonus gained between two investment levels under the tier cap.
 */
package com.telvibex.essence_ascendance.gameplay;

import com.telvibex.essence_ascendance.attunement.AttunementActivity;
import com.telvibex.essence_ascendance.attunement.AttunementActivityRegistry;
import com.telvibex.essence_ascendance.attunement.AttunementGameplay;
import com.telvibex.essence_ascendance.attunement.AttunementProfile;
import com.telvibex.essence_ascendance.balance.BalanceProfileDefinition;
import com.telvibex.essence_ascendance.balance.runtime.RuntimeBalanceDefinition;
import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.data.PlayerEssenceData;
import com.telvibex.essence_ascendance.progression.StatScalingService;
import com.telvibex.essence_ascendance.stat.StatDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierDefinition;

import net.minecraft.server.level.ServerPlayer;

/** Derives server facts for progression outcomes. */
public final class ProgressionFacts {
    private ProgressionFacts() {}

    public static String receipt(String root, String detail) {
        // Joins root and detail with a colon and passes the result to the source signature.
        return AttunementGameplay.sourceSignature(root + ':' + detail);
    }

    /**
     * A category earns a seal only in the player's current chapter, when both its own progress and
     * its summed method progress reach 1,000,000,000; the running sum is clamped there, so two
     * activities at 600,000,000 each count as exactly one billion and earn the seal.
     */
    public static int earnedSeals(PlayerEssenceData data, AttunementProfile.Chapter chapter) {
        if (chapter == null || !data.attunement().chapterId().equals(chapter.id())) return 0;
        int earned = 0;
        for (String category : chapter.categories().keySet()) {
            if (data.attunement().progress(category) < 1_000_000_000L) continue;
            long methods = 0L;
            for (AttunementActivity activity : AttunementActivityRegistry.values()) {
                if (!activity.categoryId().equals(category)) continue;
                methods = Math.min(1_000_000_000L, methods + data.attunement().methodProgress(activity.id()));
            }
            if (methods >= 1_000_000_000L) earned++;
        }
        return earned;
    }

    public record AscensionSnapshot(
            String chapterId,
            int earnedSeals,
            int requiredSeals,
            boolean night,
            boolean fullFunctionalArmor
    ) {}

    public static AscensionSnapshot beforeAscension(ServerPlayer player, PlayerEssenceData data) {
        RuntimeBalanceDefinition runtime = EssenceConfigManager.serverRuntime();
        // With no runtime or no chapter for the tier, the snapshot has an empty chapter id, 0
        // seals and a requirement of Integer.MAX_VALUE, so ascended() never publishes.
        AttunementProfile.Chapter chapter = runtime == null ? null : runtime.attunement().chapter(data.getTierId().toString());
        long clock = player.level().getDefaultClockTime();
        boolean night = isNight(
                clock,
                player.level().dimensionType().hasSkyLight(),
                player.level().dimensionType().hasFixedTime());
        return new AscensionSnapshot(
                chapter == null ? "" : chapter.id(),
                earnedSeals(data, chapter),
                chapter == null ? Integer.MAX_VALUE : chapter.requiredCategories(),
                night,
                EquipmentSnapshots.capture(player).fullFunctionalArmor());
    }

    public static boolean isNight(long clock, boolean hasSkyLight, boolean hasFixedTime) {
        // floorMod wraps negative clocks as well: clock 37,000 becomes 13,000, which is night, and
        // -1,000 becomes 23,000, which is not.
        long time = Math.floorMod(clock, 24_000L);
        // Night spans ticks 13,000 up to, but not including, 23,000 in dimensions with a sky and a moving clock.
        return hasSkyLight && !hasFixedTime && time >= 13_000L && time < 23_000L;
    }

    public static void ascended(ServerPlayer player, String action, AscendanceTierDefinition from,
            AscendanceTierDefinition to, boolean manual, AscensionSnapshot before) {
        // Relies on the snapshot taken before the tier change; the seal count in the outcome is
        // capped at 6.
        if (!AttunementGameplay.eligible(player) || before.earnedSeals() < before.requiredSeals()) return;
        ProgressionOutcomes.publish(player.level().getServer(), new ProgressionOutcome.Ascended(
                action, player.getUUID(), player.level().getServer().overworld().getGameTime(),
                from.id(), to.id(), from.order(), to.order(), before.chapterId(), Math.min(6, before.earnedSeals()),
                manual, before.night(), before.fullFunctionalArmor()));
    }

    /**
     * Returns the stat bonus newly gained by moving the current investment to the
     * target, both clamped to the tier's investment cap. Already-capped investment
     * therefore contributes zero.
     */
    public static double purchasedBonusIncrease(PlayerEssenceData data, StatDefinition stat, long targetInvestment) {
        BalanceProfileDefinition profile = EssenceConfigManager.get().balanceProfile();
        AscendanceTierDefinition tier = data.getTier();
        long cap = profile.getInvestmentCap(tier, stat);
        // Both levels are clamped to the cap: with cap 100, investment 120 and target 150, both
        // realize 100 and the gain is 0, and max() also gives 0 when the target is below the
        // current investment.
        double before = StatScalingService.realizedProgressionForInvestment(stat, Math.min(cap, data.getInvested(stat)), tier, profile);
        double after = StatScalingService.realizedProgressionForInvestment(stat, Math.min(cap, targetInvestment), tier, profile);
        return Math.max(0.0D, EssenceConfigManager.get().statMaxBonus(stat) * (after - before));
    }
}
