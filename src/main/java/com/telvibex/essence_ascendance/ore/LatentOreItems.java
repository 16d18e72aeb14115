/*
 * Builds and tracks one latent-ore block item per baseline host block. register walks
 * LatentOreHost.baselineHosts and defers create for each host; create checks that the host id is
 * unchanged, rejects a second item for the same block, stores the encoded host state in custom
 * data and records the item in a map guarded by the class lock. items, registeredHostIds and
 * itemFor read that map, so they see only items whose deferred suppliers have already run.
 */
package com.telvibex.essence_ascendance.ore;

import com.telvibex.essence_ascendance.infuser.EssenceInfuserContent;
import com.telvibex.essence_ascendance.registration.ContentRegistrationCompat;

import dev.architectury.registry.registries.DeferredRegister;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class LatentOreItems {
	public record Registration(Identifier hostId, Identifier itemId, BlockState representative) {}

	/**
	 * Keyed by host block and insertion-ordered, so items() lists items in creation order.
	 */
	private static final Map<Block, LatentOreBlockItem> REGISTERED = new LinkedHashMap<>();

	private LatentOreItems() {}

	/**
	 * Example: minecraft:stone gives essence_ascendance:stone_latent_ore, while mymod:granite
	 * gives essence_ascendance:mymod/granite_latent_ore.
	 */
	public static Identifier itemId(Identifier hostId) {
		String hostPath = hostId.getNamespace().equals("minecraft") && !hostId.getPath().contains("/")
				? hostId.getPath()
				: hostId.getNamespace() + "/" + hostId.getPath();
		return Identifier.fromNamespaceAndPath("essence_ascendance", hostPath + "_latent_ore");
	}

	/**
	 * Empty when the block is not a baseline host; otherwise the first baseline state with that
	 * block becomes the representative.
	 */
	public static Optional<Registration> candidate(Identifier hostId, Block block) {
		return LatentOreHost.baselineHosts().stream()
				.filter(state -> state.getBlock() == block)
				.findFirst()
				.map(state -> new Registration(hostId, itemId(hostId), state));
	}

	public static void register(DeferredRegister<Item> items) {
		for (BlockState representative : LatentOreHost.baselineHosts()) {
			// The block comes from a baseline state, so the lookup always matches and orElseThrow
			// never fires here.
			Registration registration = candidate(
					BuiltInRegistries.BLOCK.getKey(representative.getBlock()),
					representative.getBlock()).orElseThrow();
			// Creation is deferred to the supplier, so REGISTERED fills only when the registry
			// invokes it.
			items.register(registration.itemId().getPath(), () -> create(registration));
		}
	}

	public static synchronized LatentOreBlockItem create(Registration registration) {
		Block targetBlock = registration.representative().getBlock();
		// Throws if the registry now maps the block to a different id than the one captured in the
		// registration.
		if (!BuiltInRegistries.BLOCK.getKey(targetBlock).equals(registration.hostId())) {
			throw new IllegalStateException("Latent Ore host registry identity changed: " + registration.hostId());
		}
		// A second create for the same block throws instead of replacing the first item.
		if (REGISTERED.containsKey(targetBlock)) {
			throw new IllegalStateException("Duplicate Latent Ore item for " + registration.hostId());
		}
		CompoundTag payload = new CompoundTag();
		// Stacks carry the representative host state under the latent_ore_host key.
		payload.put("latent_ore_host", LatentOreHost.encode(registration.representative()));
		// Every item built here resolves to the shared adaptive_latent_ore model.
		Item.Properties properties = new Item.Properties() {
			@Override
			public Identifier effectiveModel() {
				return Identifier.fromNamespaceAndPath("essence_ascendance", "adaptive_latent_ore");
			}
		};
		properties.component(DataComponents.CUSTOM_DATA, CustomData.of(payload));
		properties = ContentRegistrationCompat.blockItem(registration.itemId().getPath(), properties);
		LatentOreBlockItem item = new LatentOreBlockItem(
				EssenceInfuserContent.LATENT_ORE.get(),
				properties,
				registration.representative());
		// Recorded only after construction succeeds, so an earlier throw leaves the map unchanged.
		REGISTERED.put(targetBlock, item);
		return item;
	}

	public static synchronized List<Item> items() {
		// Snapshot copy, so later additions do not show through.
		return List.copyOf(REGISTERED.values());
	}

	public static synchronized Set<Identifier> registeredHostIds() {
		return REGISTERED.keySet().stream()
				.map(BuiltInRegistries.BLOCK::getKey)
				.collect(Collectors.toUnmodifiableSet());
	}

	public static boolean isOre(ItemStack stack) {
		return stack != null && !stack.isEmpty()
				&& (stack.is(EssenceInfuserContent.LATENT_ORE_ITEM.get())
						|| stack.getItem() instanceof LatentOreBlockItem ore && ore.fixedHost() != null);
	}

	public static boolean isRegisteredAlias(Identifier id) {
		Item item = BuiltInRegistries.ITEM.getValue(id);
		// The key check rejects an id that resolves to an item registered under a different key.
		return item instanceof LatentOreBlockItem ore && ore.fixedHost() != null && BuiltInRegistries.ITEM.getKey(item).equals(id);
	}

	public static synchronized Item itemFor(BlockState host) {
		if (!LatentOreHost.isValid(host)) {
			throw new IllegalArgumentException("Invalid Latent Ore host");
		}
		Item item = REGISTERED.get(host.getBlock());
		if (item != null) {
			return item;
		}
		// Baseline hosts must already have an item from register, so a miss here throws rather
		// than falling back.
		boolean baseline = LatentOreHost.baselineHosts().stream()
				.anyMatch(state -> state.getBlock() == host.getBlock());
		if (baseline) {
			throw new IllegalStateException("Missing primary Latent Ore item for "
					+ BuiltInRegistries.BLOCK.getKey(host.getBlock()));
		}
		// Valid hosts that are not baseline share the generic latent ore item.
		return EssenceInfuserContent.LATENT_ORE_ITEM.get();
	}
}
