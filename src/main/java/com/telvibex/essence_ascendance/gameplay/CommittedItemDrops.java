/*
 * Counts item entities spawned on the current thread while a receipt scope is open. begin pushes a
 * scope onto a thread-local stack, spawned() credits only the innermost scope, and scopes must be
 * closed in reverse order. A block-drop scope accepts only items whose UUID was recorded by a
 * supplier wrapped after expectBlockDrop() armed it. Each arming covers one wrapped supplier.
 */
package com.telvibex.essence_ascendance.gameplay;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;

/** Observes item entities spawned within a thread-local receipt scope. */
public final class CommittedItemDrops {
	private static final ThreadLocal<ArrayDeque<Scope>> SCOPES = new ThreadLocal<>();
	private CommittedItemDrops() { }
	public static Scope begin(ServerLevel level) { return begin(level, false); }
	public static Scope beginBlockDrops(ServerLevel level) { return begin(level, true); }
	private static Scope begin(ServerLevel level, boolean blockDrops) {
		ArrayDeque<Scope> scopes = SCOPES.get();
		if (scopes == null) SCOPES.set(scopes = new ArrayDeque<>());
		Scope scope = new Scope(level, blockDrops);
		scopes.push(scope);
		return scope;
	}

	/** Consumes one armed block drop receipt and records the supplied item's identity. */
	public static Supplier<ItemEntity> blockDropSupplier(Supplier<ItemEntity> supplier) {
		ArrayDeque<Scope> scopes = SCOPES.get();
		Scope scope = scopes == null ? null : scopes.peek();
		if (scope == null || !scope.armed) return supplier;
		scope.armed = false;
		return () -> {
			ItemEntity item = supplier.get();
			if (item != null && scope.expected.size() < 256) {
				scope.expected.add(item.getUUID());
			}
			return item;
		};
	}
	/**
	 * Spawns are ignored when the entity was not inserted, is not an item, is in another level or
	 * is empty. In an exact block-drop scope, items whose UUID was not expected are ignored too.
	 */
	public static void spawned(Entity entity, boolean inserted) {
		ArrayDeque<Scope> scopes = SCOPES.get();
		Scope scope = scopes == null ? null : scopes.peek();
		if (scope == null || !inserted || !(entity instanceof ItemEntity item)
				|| item.level() != scope.level || item.getItem().isEmpty()
				|| scope.exactBlockDrops && !scope.expected.contains(item.getUUID())) return;
		// Each UUID is counted once, for up to 256 identities. The stack size is added with
		// saturation, so Integer.MAX_VALUE minus 10 plus 64 stays at Integer.MAX_VALUE instead of
		// wrapping negative.
		if (scope.identities.size() < 256
				&& scope.identities.add(item.getUUID())) {
			scope.items = (int) Math.min(Integer.MAX_VALUE, (long) scope.items
					+ item.getItem().getCount());
		}
	}

	public static final class Scope implements AutoCloseable {
		private final ServerLevel level;
		private final Set<UUID> identities = new HashSet<>();
		private final Set<UUID> expected = new HashSet<>();
		private final boolean exactBlockDrops;
		private int items;
		private boolean closed;
		private boolean armed;
		private Scope(ServerLevel level, boolean exactBlockDrops) {
			this.level = level;
			this.exactBlockDrops = exactBlockDrops;
		}
		public int items() { return items; }
		public boolean contains(UUID identity) { return identities.contains(identity); }
		public void expectBlockDrop() {
			if (!exactBlockDrops || closed) throw new IllegalStateException(
					"Not an active block drop receipt");
			armed = true;
		}
		@Override
		public void close() {
			// Closing twice is harmless. The thread-local is removed once the stack empties, so an
			// idle thread keeps no deque.
			if (closed) return;
			if (SCOPES.get().peek() != this) throw new IllegalStateException(
					"Item receipt scopes closed out of order");
			SCOPES.get().pop();
			if (SCOPES.get().isEmpty()) SCOPES.remove();
			closed = true;
		}
	}
}
