// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a named player.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final String name;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
        // An offline-mode identity: the same name always gets the same UUID.
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public NameAndId nameAndId() {
        return new NameAndId(getUUID(), name);
    }

    public Component getName() {
        return Component.literal(name);
    }
}
