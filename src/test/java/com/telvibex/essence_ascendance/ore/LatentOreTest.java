/*
 * Checks the latent ore items and blocks and how they keep track of the block they hide in. It
 * covers one alias item per baseline host and the expansion of the alias tag, placing and breaking
 * an ore, ore that hides in the block it replaced during generation, and the record of generated
 * ore per address and dimension. It also checks the host catalog sent to clients and the models
 * they draw. Mixin handlers are called directly through reflection on anonymous subclasses. One
 * shared host is started before all tests, and the tests that read pickup output start their own.
 */
package com.telvibex.essence_ascendance.ore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.client.ore.LatentOreClientCatalog;
import com.telvibex.essence_ascendance.client.ore.LatentOreModels;
import com.telvibex.essence_ascendance.gathering.GeneratedOreObservations;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserContent;
import com.telvibex.essence_ascendance.mixin.LatentOreAliasTagMixin;
import com.telvibex.essence_ascendance.mixin.OreFeatureOriginMixin;
import com.telvibex.essence_ascendance.network.LatentOreCatalogPayload;

import dev.architectury.networking.NetworkManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.TagEntry;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LatentOreTest {
	private static Main host;

	@BeforeAll
	static void start() throws Exception {
		host = Main.start(true, new PrintStream(new ByteArrayOutputStream()));
	}

	private static Identifier id(String text) {
		return Identifier.parse(text);
	}

	@Test
	@SuppressWarnings("unchecked")
	void oneItemPerBaselineHostAndTheAliasTagExpandsToEach() throws Exception {
		// One alias item per baseline host, in the hosts' order: stone, deepslate, netherrack, end
		// stone.
		List<Identifier> aliases = LatentOreHost.baselineHosts().stream()
				.map(state -> BuiltInRegistries.ITEM.getKey(LatentOreItems.itemFor(state))).toList();
		assertEquals(List.of(id("essence_ascendance:stone_latent_ore"), id("essence_ascendance:deepslate_latent_ore"),
				id("essence_ascendance:netherrack_latent_ore"), id("essence_ascendance:end_stone_latent_ore")), aliases);
		assertTrue(aliases.stream().allMatch(LatentOreItems::isRegisteredAlias));
		// The base latent ore id is not one of the registered aliases.
		assertFalse(LatentOreItems.isRegisteredAlias(id("essence_ascendance:latent_ore")));
		// Creating an item for stone again, a host that already has one, throws
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> LatentOreItems.create(LatentOreItems.candidate(
				id("minecraft:stone"), Blocks.STONE).orElseThrow()));

		// An anonymous subclass gives an instance whose handler can be called directly. The
		// directory field is set to the item tag directory first.
		LatentOreAliasTagMixin hook = new LatentOreAliasTagMixin() {};
		Field directory = LatentOreAliasTagMixin.class.getDeclaredField("directory");
		directory.setAccessible(true);
		directory.set(hook, "tags/item");
		Method expand = LatentOreAliasTagMixin.class.getDeclaredMethod("essenceAscendance$addRegisteredOreAliases", Map.class,
				org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable.class);
		expand.setAccessible(true);
		TagLoader.EntryWithSource adaptive = new TagLoader.EntryWithSource(
				TagEntry.optionalElement(id("essence_ascendance:adaptive_latent_ore")), "test");
		TagLoader.EntryWithSource stone = new TagLoader.EntryWithSource(TagEntry.element(aliases.get(0)), "test");
		Map<Identifier, List<TagLoader.EntryWithSource>> entries = new HashMap<>(Map.of(
				id("c:ores"), List.of(adaptive, stone), id("c:ores/latent"), List.of(stone), id("minecraft:logs"), List.of(adaptive)));
		// The handler is called with a null callback; it rewrites the tag map in place.
		expand.invoke(hook, entries, null);
		// In c:ores the stone alias stays required and is not added twice, while the other three
		// aliases are appended as optional entries, shown with '?'.
		assertEquals(List.of("essence_ascendance:adaptive_latent_ore?", aliases.get(0).toString(), aliases.get(1) + "?",
				aliases.get(2) + "?", aliases.get(3) + "?"), entries.get(id("c:ores")).stream().map(e -> e.entry().toString()).toList());
		assertEquals(List.of(stone), entries.get(id("c:ores/latent")));
		assertEquals(List.of(adaptive), entries.get(id("minecraft:logs")));
		// The other two tags are unchanged, and no latent_ores tag is added.
		assertFalse(entries.containsKey(id("essence_ascendance:latent_ores")));
	}

	@Test
	void placingAHostItemKeepsTheHostAndBreakingGivesThatItemBack() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A separate server whose output is captured, so the pickup line can be read.
		Main miner = Main.start(true, new PrintStream(out));
		miner.join("Miner");
		miner.handle("Miner", "give essence_ascendance:deepslate_latent_ore");
		miner.handle("Miner", "place 3 40 3 essence_ascendance:latent_ore");
		LatentOreBlockEntity ore = (LatentOreBlockEntity) miner.server().overworld().getBlockEntity(new BlockPos(3, 40, 3));
		// Placing the latent ore with the deepslate alias given records deepslate as the host, and
		// breaking it returns that alias.
		assertEquals(Blocks.DEEPSLATE.defaultBlockState(), ore.hostState().orElseThrow());
		miner.handle("Miner", "break 3 40 3");
		assertTrue(out.toString().endsWith("Picked up 1 essence_ascendance:deepslate_latent_ore\n"), out::toString);
	}

	/** The ore feature's write, as its mixin wraps it, then the chunk's block entity joining the level. */
	@Test
	void generatedOreHidesInTheBlockItReplaced() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Main miner = Main.start(true, new PrintStream(out));
		miner.join("Miner");
		ServerLevel level = miner.server().overworld();
		BlockState ore = EssenceInfuserContent.LATENT_ORE.get().defaultBlockState();
		// A section with stone at 5, 8, 7, for the wrapped ore write to replace.
		LevelChunkSection section = new LevelChunkSection();
		section.setBlockState(5, 8, 7, Blocks.STONE.defaultBlockState(), false);
		Method write = OreFeatureOriginMixin.class.getDeclaredMethod("essenceAscendance$generatedVein", LevelChunkSection.class,
				int.class, int.class, int.class, BlockState.class, boolean.class, Operation.class, WorldGenLevel.class,
				BlockPos.MutableBlockPos.class);
		write.setAccessible(true);
		// The operation writes into the section as the original call would; args[1..3] are the
		// coordinates and args[4] is the state.
		Operation<BlockState> original = args -> section.setBlockState((int) args[1], (int) args[2], (int) args[3], (BlockState) args[4], false);
		write.invoke(new OreFeatureOriginMixin() {}, section, 5, 8, 7, ore, false, original, new WorldGenRegion(level),
				new BlockPos.MutableBlockPos(5, 8, 7));
		// Setting the block in the level adds the block entity, which picks up the host recorded
		// by the write. Breaking it then gives the stone alias.
		level.setBlock(new BlockPos(5, 8, 7), ore, 3);
		miner.handle("Miner", "break 5 8 7");
		assertTrue(out.toString().endsWith("Picked up 1 essence_ascendance:stone_latent_ore\n"), out::toString);
	}

	@Test
	void generatedOreProofMatchesOnlyItsAddressInItsDimension() {
		MinecraftServer server = new MinecraftServer();
		BlockState ore = EssenceInfuserContent.LATENT_ORE.get().defaultBlockState();
		BlockPos pos = new BlockPos(-1, 12, 33);
		// At pos the ore state comes before stone, while one block above the two states are
		// swapped, and only pos matches the ore.
		GeneratedOreObservations.generated(server, "minecraft:overworld", pos, ore, Blocks.STONE.defaultBlockState());
		GeneratedOreObservations.generated(server, "minecraft:overworld", pos.above(), Blocks.STONE.defaultBlockState(), ore);
		assertTrue(GeneratedOreObservations.matches(server, "minecraft:overworld", pos, ore));
		assertFalse(GeneratedOreObservations.matches(server, "minecraft:the_nether", pos, ore));
		assertFalse(GeneratedOreObservations.matches(server, "minecraft:overworld", pos.above(), ore));
		// Each server keeps its own observations, so a new server has none.
		assertFalse(GeneratedOreObservations.matches(new MinecraftServer(), "minecraft:overworld", pos, ore));
		// A mutation at the address drops the observation, so it no longer matches.
		GeneratedOreObservations.mutation(server, "minecraft:overworld", pos);
		assertFalse(GeneratedOreObservations.matches(server, "minecraft:overworld", pos, ore));
	}

	@Test
	void joiningPlayerGetsTheCatalogTheClientDrawsFromAndOversizedCatalogsAreRefused() {
		// The client catalog is set up before the player joins, so it handles the catalog payload
		// sent on join.
		LatentOreClientCatalog.init();
		var player = host.join("Scout");
		assertEquals(List.of(new LatentOreCatalogPayload(Set.of(id("minecraft:stone"), id("minecraft:deepslate"),
				id("minecraft:netherrack"), id("minecraft:end_stone")))),
				NetworkManager.inbox(player).stream().filter(LatentOreCatalogPayload.class::isInstance).toList());
		BlockStateModel fallback = new BlockRenderDispatcher().getBlockModel(Blocks.AIR.defaultBlockState());
		// Netherrack is a catalog host, so it gets a model of its own; the latent block is not a
		// host and falls back.
		assertNotSame(fallback, LatentOreModels.forHost(Blocks.NETHERRACK.defaultBlockState(), fallback));
		assertSame(fallback, LatentOreModels.forHost(EssenceInfuserContent.LATENT_BLOCK.get().defaultBlockState(), fallback));
		RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
		// Only a length one over MAX_HOSTS is written, and decoding refuses it with
		// IllegalArgumentException rather than reading entries.
		buffer.writeVarInt(LatentOreCatalogPayload.MAX_HOSTS + 1);
		assertThrows(IllegalArgumentException.class, () -> LatentOreCatalogPayload.CODEC.decode(buffer));
	}
}
