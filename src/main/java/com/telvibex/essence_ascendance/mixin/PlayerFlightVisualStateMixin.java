/*
 * Makes every Player a FlightVisualState by reading the flight flags from the entity's
 * EntityPresentationBridge2612 state, so whatever the server writes through that bridge is what
 * the player reports.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.visual.EntityPresentationBridge2612;
import com.telvibex.essence_ascendance.visual.FlightVisualState;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;

/** Gives every player the flight flags of its synced presentation state. */
@Mixin(Player.class)
public abstract class PlayerFlightVisualStateMixin implements FlightVisualState {
    @Override
    public int essenceAscendance$flightFlags() {
        return EntityPresentationBridge2612.get((Entity) (Object) this).flightFlags();
    }
}
