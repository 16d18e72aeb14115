// Stand-in for Minecraft's net.minecraft.advancements.DisplayInfo: title, description and whether it is hidden.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

public record DisplayInfo(Component getTitle, Component getDescription, boolean isHidden) {
}
