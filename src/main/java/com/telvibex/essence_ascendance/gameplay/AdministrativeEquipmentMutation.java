/*
 * Wraps an administrative equipment change so its side effects settle afterwards. begin keeps the
 * distinct server players among the given entities, then opens an attunement outcome suppression.
 * close refreshes two-handed equipment state and equipment observations for each kept player, then
 * ends the suppression even if a refresh throws. Calling close a second time does nothing.
 */
package com.telvibex.essence_ascendance.gameplay;

import com.telvibex.essence_ascendance.attunement.AttunementGameplay;
import com.telvibex.essence_ascendance.equipment.TwoHandedEquipmentService;

import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class AdministrativeEquipmentMutation implements AutoCloseable {
	private final List<ServerPlayer> players;
	private final AttunementGameplay.OutcomeSuppression suppression;
	private boolean closed;

	private AdministrativeEquipmentMutation(final Collection<? extends Entity> entities) {
		// Players are kept only on the server thread and only when the player list still maps
		// their UUID to this same object.
		players = entities.stream()
				.filter(ServerPlayer.class::isInstance)
				.map(ServerPlayer.class::cast)
				.filter(p -> p.level().getServer().isSameThread()
						&& p.level().getServer().getPlayerList().getPlayer(p.getUUID()) == p)
				.distinct()
				.toList();
		suppression = AttunementGameplay.suppressAdministrativeOutcomes();
	}

	public static AdministrativeEquipmentMutation begin(final Collection<? extends Entity> entities) {
		return new AdministrativeEquipmentMutation(entities);
	}

	@Override
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		try {
			for (ServerPlayer player : players) {
				TwoHandedEquipmentService.refresh(player);
				EquipmentObservations.refresh(player);
			}
		} finally {
			suppression.close();
		}
	}
}
