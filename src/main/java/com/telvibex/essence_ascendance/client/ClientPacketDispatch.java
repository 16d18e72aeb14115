package com.telvibex.essence_ascendance.client;

import dev.architectury.networking.NetworkManager;

import net.minecraft.client.Minecraft;

/** Runs client-bound payload work on the client thread; world presentation work is bound to the connection it came on. */
public final class ClientPacketDispatch {
	private static Object connection;
	private static long epoch;

	private ClientPacketDispatch() {}

	public static void queue(NetworkManager.PacketContext context, Runnable task) {
		context.queue(task);
	}

	/** Dropped when the connection changed before it runs, or when the client holds no level. */
	public static void queueWorld(NetworkManager.PacketContext context, Runnable task) {
		preparePresentationConnection();
		long queued = epoch;
		context.queue(() -> {
			preparePresentationConnection();
			if (epoch == queued && Minecraft.getInstance().level != null) task.run();
		});
	}

	/** A new or closed connection starts a new presentation epoch. */
	public static void preparePresentationConnection() {
		Object current = Minecraft.getInstance().getConnection();
		if (current == connection) return;
		connection = current;
		epoch++;
	}
}
