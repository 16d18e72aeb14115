// Stand-in for Minecraft's net.minecraft.server.PlayerAdvancements: one player's advancement progress; a completed advancement with a display is announced.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.nbt.CompoundTag;
import java.util.Set;
import net.minecraft.advancements.AdvancementNode;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<Identifier, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement.id(), id -> new AdvancementProgress(advancement.value().criteria()));
    }

    /** Marks the criterion done; true if it was not done before. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress current = getOrStartProgress(advancement);
        boolean wasDone = current.isDone();
        if (!current.grantProgress(criterion)) return false;
        if (!wasDone && current.isDone()) advancement.value().display().ifPresent(display -> player.sendSystemMessage(
                Component.translatableWithFallback("chat.type.advancement.task", "%s has made the advancement [%s]",
                        player.getName(), display.getTitle())));
        return true;
    }

    /** The done criteria of each advancement begun, as the world folder keeps them. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        progress.forEach((id, current) -> {
            CompoundTag criteria = new CompoundTag();
            current.getCompletedCriteria().forEach(criterion -> criteria.putBoolean(criterion, true));
            tag.put(id.toString(), criteria);
        });
        return tag;
    }

    /** Restores saved criteria of the advancements the manager knows, without announcing them. */
    public void load(CompoundTag tag, ServerAdvancementManager manager) {
        for (String id : tag.keySet()) {
            AdvancementHolder advancement = manager.get(Identifier.parse(id));
            if (advancement != null) tag.getCompoundOrEmpty(id).keySet().forEach(getOrStartProgress(advancement)::grantProgress);
        }
    }

    private final Set<AdvancementNode> rootsToUpdate = new java.util.HashSet<>();

    public void load(ServerAdvancementManager manager) {
    }
}
