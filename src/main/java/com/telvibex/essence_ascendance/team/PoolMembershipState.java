/*
 * Records each player's solo membership snapshot under one membership authority that, once set,
 * can't switch to a different one. Solo pools are created lazily on first resolution. A separate
 * fallback state can move an external authority's team and owned solo pools to fresh native ids,
 * keeping a failure reason and an alias table. remapFallbackPool uses that table to turn old pool
 * ids into their new ones. Save and load keep this data in NBT, and load checks that solo
 * identities and aliases are consistent.
 */
package com.telvibex.essence_ascendance.team;

import com.telvibex.essence_ascendance.balance.engine.ProviderReadiness;
import com.telvibex.essence_ascendance.data.NbtVersionCompat;

import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class PoolMembershipState {
    /**
     * Readiness returned with every resolution from this state.
     */
    private static final ProviderReadiness NATIVE_READY=new ProviderReadiness(ProviderReadiness.Status.AVAILABLE,"stage-3","Authoritative solo membership ready");
    private final Map<UUID,MembershipSnapshot> solos=new HashMap<>();
    /**
     * An empty reason means no fallback is active; hasFallback also requires native authority.
     */
    private final Map<PoolId,PoolId> fallbackPools=new HashMap<>();private String fallbackReason="";
    private MembershipAuthority established;
    public MembershipAuthority establishedAuthority(){return established;}
    public boolean contains(UUID player){return solos.containsKey(player);}
    /**
     * Null or unmapped pools pass through unchanged; mapping only applies while a fallback is
     * active.
     */
    public boolean hasFallback(){return established==MembershipAuthority.NATIVE&&!fallbackReason.isEmpty();}public String fallbackReason(){return fallbackReason;}public PoolId remapFallbackPool(PoolId pool){return hasFallback()&&pool!=null?fallbackPools.getOrDefault(pool,pool):pool;}
    /**
     * Linear scan; returns null when no player's solo snapshot uses the pool.
     */
    public UUID personalOwner(PoolId pool){return solos.entrySet().stream().filter(entry->entry.getValue().pool().equals(pool)).map(Map.Entry::getKey).findFirst().orElse(null);}
    /**
     * Setting the same authority again is allowed; any different authority throws.
     */
    public void establish(MembershipAuthority authority){Objects.requireNonNull(authority);if(established!=null&&established!=authority)throw new IllegalStateException("Authority change requires a deliberate reconciliation boundary/new development world");established=authority;}
    /**
     * Known players get new solo snapshots under the new authority at revision 1; their existing
     * snapshots are not carried over.
     */
    public PoolMembershipState forAuthority(MembershipAuthority authority){PoolMembershipState result=new PoolMembershipState();result.establish(authority);for(UUID player:solos.keySet())result.resolveSolo(player);return result;}
    /**
     * Builds a native state that maps every external team pool and every owned external
     * solo pool to a fresh native identity, keeping the (truncated) failure reason.
     */
    public PoolMembershipState forNativeFallback(Collection<PoolId> knownPools,String reason){
        // The source state must have an established authority other than NATIVE.
        if(established==null||established==MembershipAuthority.NATIVE)throw new IllegalStateException("Fallback requires an established external authority");
        if(reason==null||reason.isBlank())throw new IllegalArgumentException("Fallback needs an actual failure reason");
        // Reasons longer than 2048 characters are cut to 2048, the same limit load enforces.
        PoolMembershipState result=new PoolMembershipState();result.establish(MembershipAuthority.NATIVE);result.fallbackReason=reason.length()>2048?reason.substring(0,2048):reason;
        Set<PoolId>ids=new HashSet<>(knownPools);solos.values().forEach(snapshot->ids.add(snapshot.pool()));
        // Loops over a copy because ids grows as replacements are added. Each new id is drawn
        // again until it collides with no known or already issued id. Pools from other
        // authorities, and solo pools with no owner, get no alias.
        for(PoolId previous:List.copyOf(ids))if(previous.authority()==established&&(previous.kind()==PoolId.Kind.TEAM||personalOwner(previous)!=null)){PoolId replacement;do{replacement=PoolId.newNative(previous.kind());}while(!ids.add(replacement));result.fallbackPools.put(previous,replacement);}
        // Each solo pool's authority is expected to match the established authority, so it was
        // mapped above; requireNonNull fails if one was not.
        solos.forEach((player,snapshot)->result.solos.put(player,new MembershipSnapshot(Objects.requireNonNull(result.fallbackPools.get(snapshot.pool())),snapshot.members(),snapshot.permissions(),snapshot.membershipRevision(),snapshot.permissionRevision(),snapshot.recoveryRecipient())));
        return result;
    }
    /**
     * Authority defaults to NATIVE on first use. A native solo pool gets a fresh random id, while
     * an external one reuses the player's UUID; either way the player is the single member with
     * every capability at revisions 1 and 1.
     */
    public MembershipResolution resolveSolo(UUID player){Objects.requireNonNull(player);if(established==null)established=MembershipAuthority.NATIVE;MembershipSnapshot snapshot=solos.computeIfAbsent(player,key->new MembershipSnapshot(established==MembershipAuthority.NATIVE?PoolId.newNative(PoolId.Kind.SOLO):new PoolId(established,PoolId.Kind.SOLO,key),List.of(key),Map.of(key,EnumSet.allOf(PoolCapability.class)),1L,1L));return new MembershipResolution(NATIVE_READY,Optional.of(snapshot));}
    /**
     * The TreeMap orders solos by UUID and aliases are sorted by source string, keeping output
     * deterministic; fallback keys are written only when a fallback is active.
     */
    public CompoundTag save(){CompoundTag tag=new CompoundTag();tag.putInt("version",1);if(established!=null)tag.putString("authority",established.name());CompoundTag records=new CompoundTag();new TreeMap<>(solos).forEach((player,snapshot)->records.put(player.toString(),snapshot.save()));tag.put("solos",records);if(hasFallback()){tag.putString("fallback_reason",fallbackReason);ListTag aliases=new ListTag();fallbackPools.entrySet().stream().sorted(Comparator.comparing(entry->entry.getKey().toString())).forEach(entry->{CompoundTag alias=new CompoundTag();alias.put("from",entry.getKey().save());alias.put("to",entry.getValue().save());aliases.add(alias);});tag.put("fallback_pools",aliases);}return tag;}
    /**
     * Each solo must match the saved authority, be SOLO, contain exactly its own player and use a
     * unique pool. Fallback data is accepted only under NATIVE, with a reason of 1 to 2048
     * characters. Each alias must map a non-native id to a native id of the same kind, with unique
     * sources and targets, and solo targets must have an owner.
     */
    public static PoolMembershipState load(CompoundTag tag){if(tag.getIntOr("version",0)!=1||!NbtVersionCompat.contains(tag,"solos",Tag.TAG_COMPOUND))throw new IllegalStateException("Unsupported membership metadata; recreate the development world");PoolMembershipState result=new PoolMembershipState();if(tag.contains("authority")){if(!NbtVersionCompat.contains(tag,"authority",Tag.TAG_STRING))throw new IllegalStateException("Invalid authority");result.established=MembershipAuthority.valueOf(tag.getStringOr("authority",""));}CompoundTag records=tag.getCompoundOrEmpty("solos");Set<PoolId>identities=new HashSet<>();for(String key:records.keySet()){UUID player=UUID.fromString(key);if(!NbtVersionCompat.contains(records,key,Tag.TAG_COMPOUND))throw new IllegalStateException("Invalid solo record");MembershipSnapshot snapshot=MembershipSnapshot.load(records.getCompoundOrEmpty(key));if(snapshot.pool().authority()!=result.established||snapshot.pool().kind()!=PoolId.Kind.SOLO||!snapshot.members().equals(List.of(player))||!identities.add(snapshot.pool())||result.solos.put(player,snapshot)!=null)throw new IllegalStateException("Conflicting saved solo identity or membership");}if(!result.solos.isEmpty()&&result.established==null)throw new IllegalStateException("Saved memberships have no established authority");if(tag.contains("fallback_reason")||tag.contains("fallback_pools")){if(result.established!=MembershipAuthority.NATIVE||!NbtVersionCompat.contains(tag,"fallback_reason",Tag.TAG_STRING)||!NbtVersionCompat.contains(tag,"fallback_pools",Tag.TAG_LIST))throw new IllegalStateException("Invalid native fallback metadata");result.fallbackReason=tag.getStringOr("fallback_reason","");if(result.fallbackReason.isBlank()||result.fallbackReason.length()>2048)throw new IllegalStateException("Invalid native fallback reason");ListTag aliases=NbtVersionCompat.getList(tag,"fallback_pools",Tag.TAG_COMPOUND);if(!NbtVersionCompat.listHasElementType((ListTag)tag.get("fallback_pools"),Tag.TAG_COMPOUND))throw new IllegalStateException("Invalid native fallback pool list");Set<PoolId>targets=new HashSet<>();for(Tag raw:aliases){CompoundTag alias=(CompoundTag)raw;PoolId from=PoolId.load(alias.getCompoundOrEmpty("from")),to=PoolId.load(alias.getCompoundOrEmpty("to"));if(from.authority()==MembershipAuthority.NATIVE||to.authority()!=MembershipAuthority.NATIVE||from.kind()!=to.kind()||!targets.add(to)||result.fallbackPools.put(from,to)!=null)throw new IllegalStateException("Conflicting native fallback pool identity");if(to.kind()==PoolId.Kind.SOLO&&result.personalOwner(to)==null)throw new IllegalStateException("Native fallback solo identity has no owner");}}return result;}
}
