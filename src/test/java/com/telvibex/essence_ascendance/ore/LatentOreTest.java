package com.telvibex.essence_ascendance.ore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvibex.essence_ascendance.client.ore.LatentOreClientCatalog;
import com.telvibex.essence_ascendance.client.ore.LatentOreModels;
import com.telvibex.essence_ascendance.gathering.GeneratedOreObservations;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserContent;
import com.telvibex.essence_ascendance.mixin.LatentOreAliasTagMixin;
import com.telvibex.essence_ascendance.network.LatentOreCatalogPayload;

import dev.architectury.networking.NetworkManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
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
import net.minecraft.tags.TagEntry;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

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
		List<Identifier> aliases = LatentOreHost.baselineHosts().stream()
				.map(state -> BuiltInRegistries.ITEM.getKey(LatentOreItems.itemFor(state))).toList();
		assertEquals(List.of(id("essence_ascendance:stone_latent_ore"), id("essence_ascendance:deepslate_latent_ore"),
				id("essence_ascendance:netherrack_latent_ore"), id("essence_ascendance:end_stone_latent_ore")), aliases);
		assertTrue(aliases.stream().allMatch(LatentOreItems::isRegisteredAlias));
		assertFalse(LatentOreItems.isRegisteredAlias(id("essence_ascendance:latent_ore")));
		assertThrows(IllegalStateException.class, () -> LatentOreItems.create(LatentOreItems.candidate(
				id("minecraft:stone"), Blocks.STONE).orElseThrow()));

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
		expand.invoke(hook, entries, null);
		assertEquals(List.of("essence_ascendance:adaptive_latent_ore?", aliases.get(0).toString(), aliases.get(1) + "?",
				aliases.get(2) + "?", aliases.get(3) + "?"), entries.get(id("c:ores")).stream().map(e -> e.entry().toString()).toList());
		assertEquals(List.of(stone), entries.get(id("c:ores/latent")));
		assertEquals(List.of(adaptive), entries.get(id("minecraft:logs")));
		assertFalse(entries.containsKey(id("essence_ascendance:latent_ores")));
	}

	@Test
	void placingAHostItemKeepsTheHost() throws Exception {
		Main miner = Main.start(true, new PrintStream(new ByteArrayOutputStream()));
		miner.join("Miner");
		miner.run(new BufferedReader(new StringReader(
				"give essence_ascendance:deepslate_latent_ore\nplace 3 40 3 essence_ascendance:latent_ore\n")), "Miner");
		LatentOreBlockEntity ore = (LatentOreBlockEntity) miner.server().overworld().getBlockEntity(new BlockPos(3, 40, 3));
		assertEquals(Blocks.DEEPSLATE.defaultBlockState(), ore.hostState().orElseThrow());
	}

	@Test
	void generatedOreProofMatchesOnlyItsAddressInItsDimension() {
		MinecraftServer server = new MinecraftServer();
		BlockState ore = EssenceInfuserContent.LATENT_ORE.get().defaultBlockState();
		BlockPos pos = new BlockPos(-1, 12, 33);
		GeneratedOreObservations.generated(server, "minecraft:overworld", pos, ore);
		GeneratedOreObservations.generated(server, "minecraft:overworld", pos.above(), Blocks.STONE.defaultBlockState());
		assertTrue(GeneratedOreObservations.matches(server, "minecraft:overworld", pos, ore));
		assertFalse(GeneratedOreObservations.matches(server, "minecraft:the_nether", pos, ore));
		assertFalse(GeneratedOreObservations.matches(server, "minecraft:overworld", pos.above(), ore));
		assertFalse(GeneratedOreObservations.matches(new MinecraftServer(), "minecraft:overworld", pos, ore));
		GeneratedOreObservations.mutation(server, "minecraft:overworld", pos);
		assertFalse(GeneratedOreObservations.matches(server, "minecraft:overworld", pos, ore));
	}

	@Test
	void joiningPlayerGetsTheCatalogTheClientDrawsFromAndOversizedCatalogsAreRefused() {
		LatentOreClientCatalog.init();
		var player = host.join("Scout");
		assertEquals(List.of(new LatentOreCatalogPayload(Set.of(id("minecraft:stone"), id("minecraft:deepslate"),
				id("minecraft:netherrack"), id("minecraft:end_stone")))),
				NetworkManager.inbox(player).stream().filter(LatentOreCatalogPayload.class::isInstance).toList());
		BlockStateModel fallback = new BlockRenderDispatcher().getBlockModel(Blocks.AIR.defaultBlockState());
		assertNotSame(fallback, LatentOreModels.forHost(Blocks.NETHERRACK.defaultBlockState(), fallback));
		assertSame(fallback, LatentOreModels.forHost(EssenceInfuserContent.LATENT_BLOCK.get().defaultBlockState(), fallback));
		RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
		buffer.writeVarInt(LatentOreCatalogPayload.MAX_HOSTS + 1);
		assertThrows(IllegalArgumentException.class, () -> LatentOreCatalogPayload.CODEC.decode(buffer));
	}
}
