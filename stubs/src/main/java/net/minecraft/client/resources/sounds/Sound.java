// Stand-in for Minecraft's net.minecraft.client.resources.sounds.Sound: one sound file a sound event may play.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public record Sound(Identifier location) {
}
