/*
 * Holds one player's state: tier, invested amounts per stat, available essence and reservoir
 * shares per essence type, revision counters, crucible channel selection, achievements,
 * attunement, skill ranks and completed milestones. save() writes all of it into one CompoundTag,
 * and load() reads it back, falling back to a default for each absent key. The linked maps and set
 * keep insertion order, so save() writes entries in the order they were added. Each revision
 * counter uses Math.incrementExact, so passing Long.MAX_VALUE throws ArithmeticException instead
 * of wrapping.
 */
package com.telvibex.essence_ascendance.data;

import com.telvibex.essence_ascendance.achievement.AchievementProgress;
import com.telvibex.essence_ascendance.attunement.PlayerAttunement;
import com.telvibex.essence_ascendance.essence.EssenceDefinition;
import com.telvibex.essence_ascendance.stat.StatDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierRegistry;
import com.telvibex.essence_ascendance.tier.AscendanceTiers;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;

/** One player's essence state, saved inside {@link EssenceSavedData}. */
public final class PlayerEssenceData {
	/**
	 * A new record starts at LATENT. load() also maps a missing or unknown saved tier to LATENT.
	 */
	private AscendanceTierDefinition tier = AscendanceTiers.LATENT;
	/**
	 * Keyed by stat id. Stats never set read as 0 through getInvested.
	 */
	private final Map<Identifier, Long> invested = new LinkedHashMap<>();
	/**
	 * Keyed by essence id. Types never set read as 0.
	 */
	private final Map<Identifier, Long> available = new LinkedHashMap<>();
	/** This player's share of the pool reservoir, in units of {@link ReservoirService#SCALE} per whole essence. */
	private final Map<Identifier, BigInteger> reservoir = new LinkedHashMap<>();
	/**
	 * Advanced on every applyReservoir call, even when the new units equal the old ones.
	 */
	private long reservoirRevision;
	/**
	 * Advanced by setAvailable only when an amount actually changes.
	 */
	private long nexusRevision;
	/**
	 * An int bitmask saved as "channel_selection". Its revision advances only when the mask
	 * changes.
	 */
	private int crucibleChannelSelection;
	private long crucibleChannelSelectionRevision;
	private AchievementProgress achievementProgress = new AchievementProgress();
	/**
	 * Replaced wholesale by load(). A new record has an empty attunement.
	 */
	private PlayerAttunement attunement = new PlayerAttunement("", Map.of(), Map.of());
	/**
	 * Holds only positive ranks, because every write goes through setSkillRank.
	 */
	private final Map<Identifier, Integer> skillRanks = new LinkedHashMap<>();
	private final Set<Identifier> completedMilestones = new LinkedHashSet<>();

	public AscendanceTierDefinition getTier() {
		return this.tier;
	}

	public void setTier(AscendanceTierDefinition tier) {
		this.tier = tier;
	}

	public Identifier getTierId() {
		return this.tier.id();
	}

	public long getInvested(StatDefinition stat) {
		return this.invested.getOrDefault(stat.id(), 0L);
	}

	/** Essence stored in the stat's Bonus; the nexus sells it. */
	public void setInvested(StatDefinition stat, long amount) {
		this.invested.put(stat.id(), amount);
	}

	public long getAvailable(Identifier type) {
		return this.available.getOrDefault(type, 0L);
	}

	public long getAvailable(EssenceDefinition type) {
		return getAvailable(type.id());
	}

	/** Every change of an available amount advances the nexus revision. */
	public void setAvailable(EssenceDefinition type, long amount) {
		// The old value is read before the put below. For example, if 5 is stored, setting 5
		// leaves the revision unchanged, while setting 7 raises it by one.
		if (getAvailable(type.id()) != amount) {
			this.nexusRevision = Math.incrementExact(this.nexusRevision);
		}
		this.available.put(type.id(), amount);
	}

	public long nexusRevision() {
		return this.nexusRevision;
	}

	public BigInteger reservoirUnits(Identifier type) {
		return this.reservoir.getOrDefault(type, BigInteger.ZERO);
	}

	public long reservoirRevision() {
		return this.reservoirRevision;
	}

	/** Replaces the listed shares; called by the reservoir when it commits a plan. */
	void applyReservoir(Map<Identifier, BigInteger> units) {
		// Only the listed types are overwritten; shares of other types stay as they were.
		this.reservoir.putAll(units);
		this.reservoirRevision = Math.incrementExact(this.reservoirRevision);
	}

	public int crucibleChannelSelection() {
		return this.crucibleChannelSelection;
	}

	public long crucibleChannelSelectionRevision() {
		return this.crucibleChannelSelectionRevision;
	}

	public void setCrucibleChannelSelection(int mask) {
		// Setting the same mask again changes neither the mask nor its revision.
		if (mask != this.crucibleChannelSelection) {
			this.crucibleChannelSelection = mask;
			this.crucibleChannelSelectionRevision = Math.incrementExact(this.crucibleChannelSelectionRevision);
		}
	}

	public AchievementProgress achievementProgress() {
		return this.achievementProgress;
	}

	public PlayerAttunement attunement() {
		return this.attunement;
	}

	/** Owned skills and their ranks. */
	public Map<Identifier, Integer> skillRanks() {
		// An immutable copy, so callers cannot change the ranks without going through
		// setSkillRank.
		return Map.copyOf(this.skillRanks);
	}

	/** Rank 0 or below removes the skill. */
	public void setSkillRank(Identifier skill, int rank) {
		// load() also goes through this method, so a saved rank of 0 or less is dropped on
		// reading.
		if (rank > 0) this.skillRanks.put(skill, rank);
		else this.skillRanks.remove(skill);
	}

	public Set<Identifier> completedMilestones() {
		return Set.copyOf(this.completedMilestones);
	}

	public void completeMilestone(Identifier milestone) {
		this.completedMilestones.add(milestone);
	}

	CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.putString("tier", this.tier.id().toString());
		tag.put("invested", longs(this.invested));
		tag.put("available", longs(this.available));
		CompoundTag reservoir = new CompoundTag();
		// NBT has no arbitrary-precision number, so each share is saved as a decimal string.
		this.reservoir.forEach((type, units) -> reservoir.putString(type.toString(), units.toString()));
		tag.put("reservoir", reservoir);
		tag.putLong("reservoir_revision", this.reservoirRevision);
		tag.putLong("nexus_revision", this.nexusRevision);
		tag.putInt("channel_selection", this.crucibleChannelSelection);
		tag.putLong("channel_selection_revision", this.crucibleChannelSelectionRevision);
		tag.put("achievements", this.achievementProgress.save());
		tag.put("attunement", this.attunement.save());
		CompoundTag skills = new CompoundTag();
		this.skillRanks.forEach((id, rank) -> skills.putInt(id.toString(), rank));
		tag.put("skills", skills);
		CompoundTag milestones = new CompoundTag();
		// Only the key names carry data; load() reads the keys and ignores the true values.
		this.completedMilestones.forEach(id -> milestones.putBoolean(id.toString(), true));
		tag.put("milestones", milestones);
		return tag;
	}

	static PlayerEssenceData load(CompoundTag tag) {
		// data.tier is LATENT here, so getTierId() supplies LATENT's id as the default when "tier"
		// is absent.
		PlayerEssenceData data = new PlayerEssenceData();
		// An unknown saved tier reads as latent.
		data.tier = AscendanceTierRegistry.get(Identifier.parse(tag.getStringOr("tier", data.getTierId().toString())))
				.orElse(AscendanceTiers.LATENT);
		readLongs(tag.getCompoundOrEmpty("invested"), data.invested);
		readLongs(tag.getCompoundOrEmpty("available"), data.available);
		CompoundTag reservoir = tag.getCompoundOrEmpty("reservoir");
		for (String key : reservoir.keySet()) {
			// An absent string reads as "0". A string that is not a decimal integer makes
			// BigInteger throw NumberFormatException.
			data.reservoir.put(Identifier.parse(key), new BigInteger(reservoir.getStringOr(key, "0")));
		}
		// Absent counters start at 0.
		data.reservoirRevision = tag.getLongOr("reservoir_revision", 0L);
		data.nexusRevision = tag.getLongOr("nexus_revision", 0L);
		data.crucibleChannelSelection = tag.getIntOr("channel_selection", 0);
		data.crucibleChannelSelectionRevision = tag.getLongOr("channel_selection_revision", 0L);
		data.achievementProgress = AchievementProgress.load(tag.getCompoundOrEmpty("achievements"));
		data.attunement = PlayerAttunement.load(tag.getCompoundOrEmpty("attunement"));
		CompoundTag skills = tag.getCompoundOrEmpty("skills");
		// Ranks of 0 or below are dropped here by setSkillRank.
		for (String key : skills.keySet()) data.setSkillRank(Identifier.parse(key), skills.getIntOr(key, 0));
		data.completedMilestones.addAll(tag.getCompoundOrEmpty("milestones").keySet().stream().map(Identifier::parse).toList());
		return data;
	}

	/**
	 * Writes each id as a string key with its long value, which is the layout readLongs expects.
	 */
	private static CompoundTag longs(Map<Identifier, Long> values) {
		CompoundTag tag = new CompoundTag();
		values.forEach((id, value) -> tag.putLong(id.toString(), value));
		return tag;
	}

	private static void readLongs(CompoundTag tag, Map<Identifier, Long> into) {
		for (String key : tag.keySet()) {
			// getLongOr yields 0 when a key holds no long, so such an entry loads as 0.
			into.put(Identifier.parse(key), tag.getLongOr(key, 0L));
		}
	}
}
