package com.telvibex.essence_ascendance.data;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.balance.engine.ProviderReadiness;
import com.telvibex.essence_ascendance.team.MembershipAuthority;
import com.telvibex.essence_ascendance.team.MembershipResolution;
import com.telvibex.essence_ascendance.team.MembershipSnapshot;
import com.telvibex.essence_ascendance.team.NativeMembershipService;
import com.telvibex.essence_ascendance.team.PoolId;
import com.telvibex.essence_ascendance.team.PoolMembershipState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** The world's essence state: every player's record, solo memberships and the pool reservoir. */
public final class EssenceSavedData extends SavedData {
	static final SavedDataType<EssenceSavedData> TYPE = new SavedDataType<>(EssenceAscendance.MOD_ID,
			EssenceSavedData::new, CompoundTag.CODEC.xmap(EssenceSavedData::load, EssenceSavedData::save));

	private final Map<UUID, PlayerEssenceData> players = new HashMap<>();
	private PoolMembershipState memberships = new PoolMembershipState();
	private final ReservoirService reservoirs = new ReservoirService(this);
	private NativeMembershipService nativeMembership = new NativeMembershipService(this);
	private Consumer<UUID> membershipProbe = ignored -> {};

	public static EssenceSavedData get(MinecraftServer server) {
		return server.overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	/** Returns the player's record, creating an empty one on first use. */
	public PlayerEssenceData getPlayerData(UUID player) {
		return this.players.computeIfAbsent(player, ignored -> {
			setDirty();
			return new PlayerEssenceData();
		});
	}

	/** Returns the player's record, or null when none has been created. */
	public PlayerEssenceData existingPlayerData(UUID player) {
		return this.players.get(player);
	}

	/** Runs the visitor over every record and marks the data for saving. */
	public void visitPlayerData(Consumer<PlayerEssenceData> visitor) {
		this.players.values().forEach(visitor);
		setDirty();
	}

	public ReservoirService reservoirs() {
		return this.reservoirs;
	}

	/** Team names and pending join requests of the native authority. */
	public NativeMembershipService nativeMembership() {
		return this.nativeMembership;
	}

	/** The authority that owns pool identities; native until another is established. */
	public MembershipAuthority membershipAuthority() {
		MembershipAuthority established = this.memberships.establishedAuthority();
		return established == null ? MembershipAuthority.NATIVE : established;
	}

	/** Fixes the authority that owns pool identities; a different one than established throws. */
	public void establishMembershipAuthority(MembershipAuthority authority) {
		this.memberships.establish(authority);
		setDirty();
	}

	/** The persisted authority, or null before one is established. */
	public MembershipAuthority establishedMembershipAuthority() {
		return this.memberships.establishedAuthority();
	}

	/**
	 * Switches to the target authority with its settled teams as the baseline; a preview only
	 * runs the checks.
	 */
	public void activateMembershipAuthority(MembershipAuthority authority, ProviderReadiness ready,
			List<MembershipSnapshot> teams, boolean preview) {
		this.reservoirs.activateAuthority(authority, ready, teams, () -> {
			this.memberships = this.memberships.forAuthority(authority);
			setDirty();
		}, preview);
	}

	/**
	 * Switches a failed outside authority to native: its pools get new native identities, teams
	 * keep their members and owners, and each team gets a recovered name.
	 */
	public void fallbackToNative(String reason) {
		PoolMembershipState fallback = this.memberships.forNativeFallback(this.reservoirs.knownPools(), reason);
		this.reservoirs.fallbackToNative(fallback::remapFallbackPool, () -> this.memberships = fallback);
		this.nativeMembership = NativeMembershipService.forFallback(this);
		setDirty();
	}

	public boolean hasMembershipFallback() {
		return this.memberships.hasFallback();
	}

	public String membershipFallbackReason() {
		return this.memberships.fallbackReason();
	}

	/** Sets the live check run for a member before their pool is resolved. */
	public void membershipProbe(Consumer<UUID> probe) {
		this.membershipProbe = probe;
	}

	/** Returns the player whose solo pool this is, or null. */
	public UUID personalOwner(PoolId pool) {
		return this.memberships.personalOwner(pool);
	}

	public PoolId remapFallbackPool(PoolId pool) {
		return this.memberships.remapFallbackPool(pool);
	}

	/** The player's own solo pool, created on first use. */
	public MembershipSnapshot personalPool(UUID player) {
		if (!this.memberships.contains(player)) setDirty();
		return this.memberships.resolveSolo(player).requireReady();
	}

	/**
	 * A machine's pool: the personal owner's solo pool while it is still theirs, else the settled
	 * team; null when the pool is gone or membership is not ready.
	 */
	public MembershipSnapshot resolveMachinePool(PoolId pool, UUID personalOwner) {
		if (pool == null) return null;
		if (personalOwner != null) {
			MembershipSnapshot solo = personalPool(personalOwner);
			return solo.pool().equals(pool) ? solo : null;
		}
		return MembershipAuthority.ready(this.reservoirs.readiness()) ? this.reservoirs.settledPool(pool) : null;
	}

	/** Resolves the member's settled team, or else their solo pool. */
	public MembershipResolution resolvePool(UUID member) {
		this.membershipProbe.accept(member);
		MembershipResolution team = this.reservoirs.teamResolution(member);
		if (team != null) return team;
		if (!this.memberships.contains(member)) setDirty();
		return this.memberships.resolveSolo(member);
	}

	private CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		CompoundTag players = new CompoundTag();
		new TreeMap<>(this.players).forEach((id, data) -> players.put(id.toString(), data.save()));
		tag.put("players", players);
		tag.put("memberships", this.memberships.save());
		tag.put("reservoirs", this.reservoirs.save());
		tag.put("native_membership", this.nativeMembership.save());
		return tag;
	}

	private static EssenceSavedData load(CompoundTag tag) {
		EssenceSavedData saved = new EssenceSavedData();
		CompoundTag players = tag.getCompoundOrEmpty("players");
		for (String key : players.keySet()) {
			saved.players.put(UUID.fromString(key), PlayerEssenceData.load(players.getCompoundOrEmpty(key)));
		}
		// Memberships load first: the reservoir checks its pools against the established authority.
		if (tag.contains("memberships")) saved.memberships = PoolMembershipState.load(tag.getCompoundOrEmpty("memberships"));
		if (tag.contains("reservoirs")) saved.reservoirs.load(tag.getCompoundOrEmpty("reservoirs"));
		saved.reservoirs.initializeMissingMembers();
		if (tag.contains("native_membership")) saved.nativeMembership = NativeMembershipService.load(saved, tag.getCompoundOrEmpty("native_membership"));
		return saved;
	}
}
