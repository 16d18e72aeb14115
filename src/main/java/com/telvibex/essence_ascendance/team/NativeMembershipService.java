/*
 * Keeps a team system's membership state: display names for team pools and at most one pending
 * join request per applicant. Every change is checked, then sent as a full list of team rosters
 * through MembershipPublication, so each write rebuilds the whole team set from the settled teams.
 * Writes and request listing need native authority with ready reservoirs. Requests store the
 * source and target membership revisions, so approval can reject a request once either side has
 * changed. Pending requests are checked again after each publish. Names and requests are saved to
 * NBT, and loading needs the saved teams to be present already.
 */
package com.telvibex.essence_ascendance.team;

import com.telvibex.essence_ascendance.balance.engine.ProviderReadiness;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.data.NbtVersionCompat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class NativeMembershipService {
    /**
     * Readiness that every roster batch from this service is published with.
     */
    public static final ProviderReadiness READY=new ProviderReadiness(ProviderReadiness.Status.AVAILABLE,"native-3","Complete native membership");
    /**
     * Revisions are captured at request time; decide rejects approval if the applicant's pool or
     * revision, or the target's revision, has since moved.
     */
    public record Request(UUID token,UUID applicant,PoolId source,PoolId target,long sourceRevision,long targetRevision){}
    /**
     * Requests are keyed by applicant, which is what limits each applicant to one pending request;
     * tokens are looked up by scanning the values.
     */
    private final EssenceSavedData saved;private final Map<PoolId,String> names=new HashMap<>();private final Map<UUID,Request> requests=new HashMap<>();
    public NativeMembershipService(EssenceSavedData saved){this.saved=Objects.requireNonNull(saved);}
    /**
     * Gives each settled team a placeholder name from the first 8 characters of its UUID string,
     * e.g. pool 123e4567-e89b-… becomes "Recovered team 123e4567".
     */
    public static NativeMembershipService forFallback(EssenceSavedData saved){NativeMembershipService result=new NativeMembershipService(saved);saved.reservoirs().settledTeams().forEach(team->result.names.put(team.pool(),"Recovered team "+team.pool().id().toString().substring(0,8)));return result;}
    /**
     * Guard run first by every public mutator and by requests(), so they throw before touching any
     * state unless authority is NATIVE and reservoir readiness passes.
     */
    private void writable(){if(saved.membershipAuthority()==MembershipAuthority.NATIVE&&MembershipAuthority.ready(saved.reservoirs().readiness()))return;throw new IllegalStateException("Native membership writes unavailable under the current authority/readiness");}
    /**
     * Stale requests are dropped first. The actor then sees their own request plus requests aimed
     * at their current pool if they hold MANAGE there, sorted by token for a stable order.
     */
    public List<Request> requests(UUID actor){writable();refreshRequests();MembershipSnapshot current=saved.resolvePool(actor).requireReady();return requests.values().stream().filter(request->request.applicant().equals(actor)||(current.pool().equals(request.target())&&current.allows(actor,PoolCapability.MANAGE))).sorted(Comparator.comparing(Request::token)).toList();}
    public String name(PoolId pool){saved.reservoirs().revision();return names.getOrDefault(pool,"Unnamed team");}
    public PoolId create(UUID actor,String name){
        // The length check runs on the raw name but the stored name is stripped. The actor becomes
        // sole member and manager, and their own pending request is dropped.
        writable();requireSolo(actor);if(name==null||name.isBlank()||name.length()>80)throw new IllegalArgumentException("Team name must contain 1..80 characters");PoolId id=PoolId.newNative(PoolId.Kind.TEAM);List<MembershipRoster> batch=batch();batch.add(new MembershipRoster(id,List.of(actor),MembershipPolicy.grants(List.of(actor),Set.of(actor))));publish(batch);names.put(id,name.strip());requests.remove(actor);saved.setDirty();return id;
    }
    public Request request(UUID applicant,PoolId target,boolean acknowledgeSharingStoredEssence){
        // The target must be a settled team; acknowledgment, solo status and the one-request rule
        // are all checked before anything is stored.
        writable();if(!acknowledgeSharingStoredEssence)throw new IllegalArgumentException("Applicant must acknowledge sharing all existing stored essence");MembershipSnapshot source=requireSolo(applicant);MembershipSnapshot destination=team(target);if(requests.containsKey(applicant))throw new IllegalStateException("Cancel the existing request first");Request request=new Request(UUID.randomUUID(),applicant,source.pool(),target,source.membershipRevision(),destination.membershipRevision());requests.put(applicant,request);saved.setDirty();return request;
    }
    public Request requestPersonal(UUID applicant,UUID owner,boolean acknowledgeSharingStoredEssence){
        // Joining someone's personal pool needs both players to be solo and distinct; the target
        // becomes the owner's solo pool.
        writable();if(!acknowledgeSharingStoredEssence||applicant.equals(owner))throw new IllegalArgumentException("Explicit sharing acknowledgment required");MembershipSnapshot source=requireSolo(applicant),destination=requireSolo(owner);if(requests.containsKey(applicant))throw new IllegalStateException("Cancel the existing request first");Request request=new Request(UUID.randomUUID(),applicant,source.pool(),destination.pool(),source.membershipRevision(),destination.membershipRevision());requests.put(applicant,request);saved.setDirty();return request;
    }
    /**
     * Team targets must still be settled; a personal target must still belong to a solo owner
     * whose current pool is that same id, otherwise the request is treated as gone.
     */
    private MembershipSnapshot destination(PoolId id){if(id.kind()==PoolId.Kind.TEAM)return team(id);UUID owner=saved.personalOwner(id);if(owner==null)throw new IllegalStateException("Personal owner unavailable");MembershipSnapshot current=requireSolo(owner);if(!current.pool().equals(id))throw new IllegalStateException("Owner membership changed");return current;}
    public void cancel(UUID applicant,UUID token){
        writable();Request request=pending(token);if(!request.applicant().equals(applicant))throw new IllegalStateException("Only the applicant may cancel");requests.remove(applicant);saved.setDirty();
    }
    public void decide(UUID actor,UUID token,boolean approve){decide(actor,token,approve,null);}
    public void decide(UUID actor,UUID token,boolean approve,String createdTeamName){
        // Only a destination member with MANAGE may decide; a rejection skips the approve block
        // and just drops the request.
        writable();Request request=pending(token);MembershipSnapshot destination=destination(request.target());if(!destination.allows(actor,PoolCapability.MANAGE))throw new IllegalStateException("Only the team owner may decide");
        // Approving into a solo pool creates a new team: owner A plus applicant B gives members
        // [A,B], managers {A}, and a new TEAM id carrying the given name. For a team, the roster
        // is replaced with the applicant appended and managers kept.
        if(approve){MembershipSnapshot source=requireSolo(request.applicant());if(!source.pool().equals(request.source())||source.membershipRevision()!=request.sourceRevision()||destination.membershipRevision()!=request.targetRevision())throw new IllegalStateException("Stale request; applicant must cancel and request again");List<UUID> members=new ArrayList<>(destination.members());members.add(request.applicant());Set<UUID> managers=managers(destination);if(destination.pool().kind()==PoolId.Kind.SOLO){if(createdTeamName==null||createdTeamName.isBlank()||createdTeamName.length()>80)throw new IllegalArgumentException("Creating a team requires a name with 1..80 characters; use /essence team approve <request> <name>");PoolId created=PoolId.newNative(PoolId.Kind.TEAM);replace(new MembershipRoster(created,members,MembershipPolicy.grants(members,managers)));names.put(created,createdTeamName.strip());}else replace(new MembershipRoster(destination.pool(),members,MembershipPolicy.grants(members,managers)));}
        requests.remove(request.applicant());saved.setDirty();
    }
    /**
     * Managers cannot leave; they must transfer or disband instead.
     */
    public void leave(UUID actor){writable();MembershipSnapshot current=ownTeam(actor);if(current.allows(actor,PoolCapability.MANAGE))throw new IllegalStateException("The owner must transfer ownership or disband after all other members have left");detach(current,actor);}
    /**
     * Only current members without MANAGE can be removed.
     */
    public void remove(UUID manager,UUID member){writable();MembershipSnapshot current=managed(manager);if(!current.members().contains(member)||current.allows(member,PoolCapability.MANAGE))throw new IllegalStateException("Removal requires a current non-management member");detach(current,member);}
    /**
     * The successor becomes the only manager, so the current manager loses MANAGE unless they
     * named themselves.
     */
    public void transfer(UUID manager,UUID successor){writable();MembershipSnapshot current=managed(manager);if(!current.members().contains(successor))throw new IllegalStateException("Successor must be a current member");replace(new MembershipRoster(current.pool(),current.members(),MembershipPolicy.grants(current.members(),Set.of(successor))));}
    /**
     * Disband is allowed only when the manager is the sole remaining member.
     */
    public void disband(UUID manager){writable();MembershipSnapshot current=managed(manager);if(current.members().size()!=1)throw new IllegalStateException("Other members must leave before the owner can disband");delete(current.pool());}
    /**
     * If the departing player was the last member, the pool is deleted; otherwise the remaining
     * members keep the managers they had before.
     */
    private void detach(MembershipSnapshot current,UUID departing){List<UUID> remaining=new ArrayList<>(current.members());remaining.remove(departing);if(remaining.isEmpty())delete(current.pool());else replace(new MembershipRoster(current.pool(),remaining,MembershipPolicy.grants(remaining,managers(current))));}
    private Set<UUID> managers(MembershipSnapshot snapshot){Set<UUID> managers=new HashSet<>();snapshot.members().stream().filter(member->snapshot.allows(member,PoolCapability.MANAGE)).forEach(managers::add);return managers;}
    private MembershipSnapshot requireSolo(UUID actor){MembershipSnapshot current=saved.resolvePool(actor).requireReady();if(!current.isSoloFor(actor))throw new IllegalStateException("Leave the existing team first; teams are never silently merged");return current;}
    private MembershipSnapshot ownTeam(UUID actor){MembershipSnapshot current=saved.resolvePool(actor).requireReady();if(current.pool().kind()!=PoolId.Kind.TEAM)throw new IllegalStateException("No current team");return current;}
    private MembershipSnapshot managed(UUID actor){MembershipSnapshot current=ownTeam(actor);if(!current.allows(actor,PoolCapability.MANAGE))throw new IllegalStateException("Management required");return current;}
    /**
     * Looks only at settled teams, so a team that is not yet settled counts as missing.
     */
    private MembershipSnapshot team(PoolId id){return saved.reservoirs().settledTeams().stream().filter(team->team.pool().equals(id)).findFirst().orElseThrow(()->new IllegalStateException("Target team no longer exists"));}
    /**
     * A request is dropped when the applicant has no snapshot, is no longer solo, has moved pool
     * or changed source revision, or its destination is gone. When only the target revision moved,
     * the stored target revision is updated to it, so decide's target check then passes. Dirty is
     * set only if something changed.
     */
    private void refreshRequests(){boolean changed=false;var iterator=requests.entrySet().iterator();while(iterator.hasNext()){var entry=iterator.next();Request request=entry.getValue();MembershipSnapshot source=saved.resolvePool(request.applicant()).snapshot().orElse(null),target;try{target=destination(request.target());}catch(IllegalStateException unavailable){target=null;}if(source==null||!source.isSoloFor(request.applicant())||!source.pool().equals(request.source())||source.membershipRevision()!=request.sourceRevision()||target==null){iterator.remove();changed=true;}else if(target.membershipRevision()!=request.targetRevision()){entry.setValue(new Request(request.token(),request.applicant(),request.source(),request.target(),request.sourceRevision(),target.membershipRevision()));changed=true;}}if(changed)saved.setDirty();}
    private Request pending(UUID token){return requests.values().stream().filter(request->request.token().equals(token)).findFirst().orElseThrow(()->new IllegalStateException("Request no longer pending"));}
    /**
     * Mutable copy of every settled team roster; callers edit it and publish it whole.
     */
    private List<MembershipRoster> batch(){return new ArrayList<>(saved.reservoirs().settledTeams().stream().map(MembershipRoster::from).toList());}
    /**
     * Authority is set to NATIVE before publishing, and requests are checked again afterward
     * because publishing can change revisions.
     */
    private void publish(List<MembershipRoster> batch){saved.establishMembershipAuthority(MembershipAuthority.NATIVE);MembershipPublication.publish(saved,READY,batch);refreshRequests();}
    private void replace(MembershipRoster roster){List<MembershipRoster> batch=batch();batch.removeIf(existing->existing.pool().equals(roster.pool()));batch.add(roster);publish(batch);}
    /**
     * Also removes the pool's display name and every request targeting it.
     */
    private void delete(PoolId id){List<MembershipRoster> batch=batch();batch.removeIf(existing->existing.pool().equals(id));publish(batch);names.remove(id);requests.values().removeIf(request->request.target().equals(id));saved.setDirty();}
    /**
     * Requests are written sorted by applicant, so the same state always produces the same tag
     * order.
     */
    public CompoundTag save(){saved.reservoirs().revision();CompoundTag tag=new CompoundTag();tag.putInt("version",1);CompoundTag display=new CompoundTag();names.forEach((id,name)->display.putString(id.id().toString(),name));tag.put("names",display);ListTag pending=new ListTag();requests.values().stream().sorted(Comparator.comparing(Request::applicant)).forEach(request->{CompoundTag entry=new CompoundTag();NbtVersionCompat.putUUID(entry,"token",request.token());NbtVersionCompat.putUUID(entry,"applicant",request.applicant());entry.put("source",request.source().save());entry.put("target",request.target().save());entry.putLong("source_revision",request.sourceRevision());entry.putLong("target_revision",request.targetRevision());pending.add(entry);});tag.put("requests",pending);return tag;}
    /**
     * Each saved name is rebuilt as a native TEAM id and must match a settled team, or team()
     * throws. Requests need native SOLO sources, native targets, revisions of at least 1, and
     * unique tokens and applicants, or the whole load fails.
     */
    public static NativeMembershipService load(EssenceSavedData saved,CompoundTag tag){if(tag.getIntOr("version",0)!=1||!NbtVersionCompat.contains(tag,"names",Tag.TAG_COMPOUND)||!NbtVersionCompat.contains(tag,"requests",Tag.TAG_LIST))throw new IllegalStateException("Invalid native membership metadata");NativeMembershipService result=new NativeMembershipService(saved);CompoundTag display=tag.getCompoundOrEmpty("names");for(String key:display.keySet()){PoolId id=new PoolId(MembershipAuthority.NATIVE,PoolId.Kind.TEAM,UUID.fromString(key));String name=display.getStringOr(key,"");if(!NbtVersionCompat.contains(display,key,Tag.TAG_STRING)||name.isBlank()||name.length()>80)throw new IllegalStateException("Invalid native display name");result.team(id);result.names.put(id,name);}Set<UUID> tokens=new HashSet<>();ListTag pending=NbtVersionCompat.getList(tag,"requests",Tag.TAG_COMPOUND);if(!NbtVersionCompat.listHasElementType((ListTag)tag.get("requests"),Tag.TAG_COMPOUND))throw new IllegalStateException("Invalid request list");for(Tag raw:pending){CompoundTag entry=(CompoundTag)raw;if(!NbtVersionCompat.hasUUID(entry,"token")||!NbtVersionCompat.hasUUID(entry,"applicant")||!NbtVersionCompat.contains(entry,"source_revision",Tag.TAG_LONG)||!NbtVersionCompat.contains(entry,"target_revision",Tag.TAG_LONG))throw new IllegalStateException("Incomplete request");Request request=new Request(NbtVersionCompat.getUUID(entry,"token"),NbtVersionCompat.getUUID(entry,"applicant"),PoolId.load(entry.getCompoundOrEmpty("source")),PoolId.load(entry.getCompoundOrEmpty("target")),entry.getLongOr("source_revision",0L),entry.getLongOr("target_revision",0L));if(request.source().authority()!=MembershipAuthority.NATIVE||request.source().kind()!=PoolId.Kind.SOLO||request.target().authority()!=MembershipAuthority.NATIVE||request.sourceRevision()<1||request.targetRevision()<1||!tokens.add(request.token())||result.requests.put(request.applicant(),request)!=null)throw new IllegalStateException("Invalid/duplicate request");}return result;}
}
