/*
 * Lets an item report the identifier of its equipment profile.
 */
package com.telvibex.essence_ascendance.equipment;

import net.minecraft.resources.Identifier;

public interface EquipmentProfileItem {
	Identifier equipmentProfileId();
}
