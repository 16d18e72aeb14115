/*
 * Fabric startup that wires the shared mod into Fabric's APIs. It installs the entity presentation
 * backend, runs the shared init, appends items to each registered creative tab, and adds the
 * latent ore feature to every biome at the underground-ore step. It also exposes sided item
 * storage for crucible and infuser block entities.
 */
package com.telvibex.essence_ascendance.fabric;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleBlockEntity;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleContent;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleStructureService;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserBlockEntity;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserContent;
import com.telvibex.essence_ascendance.item.CreativeVariantRegistry;
import com.telvibex.essence_ascendance.worldgen.LatentOreWorldgen;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.levelgen.GenerationStep;

public final class EssenceAscendanceFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // Runs before the shared init, so the presentation bridge already has its backend when
        // that init executes.
        FabricEntityPresentationSync2612.register();
        EssenceAscendance.init();
        // Registers one listener per tab and passes the tab key, so append can add only that tab's
        // entries.
        for (final ResourceKey<CreativeModeTab> tab : CreativeVariantRegistry.tabs()) {
            CreativeModeTabEvents.modifyOutputEvent(tab)
                    .register((CreativeModeTabEvents.ModifyOutput) entries -> CreativeVariantRegistry.append(tab, entries));
        }
        BiomeModifications.addFeature(
                BiomeSelectors.all(),
                GenerationStep.Decoration.UNDERGROUND_ORES,
                LatentOreWorldgen.PLACED);
        // Access with a null direction, or through a crucible that has no level yet, always gets
        // storage. Sided access gets storage only on faces that the structure service permits.
        ItemStorage.SIDED.registerForBlockEntities(
                (blockEntity, direction) -> {
                    if (blockEntity instanceof EssenceCrucibleBlockEntity crucible) {
                        if (direction != null
                                && crucible.getLevel() != null
                                && !EssenceCrucibleStructureService.allowsAutomationConnection(
                                        crucible.getLevel(), crucible.getBlockPos(), direction)) {
                            // Returning null hides the crucible's storage on that face.
                            return null;
                        }
                        // The direction is passed on, which can be null for unsided access.
                        return new EssenceCrucibleFabricItemStorage(crucible, direction);
                    }
                    return null;
                },
                EssenceCrucibleContent.ESSENCE_CRUCIBLE_BLOCK_ENTITY.get());
        // The infuser exposes the same storage on every side and ignores the direction.
        ItemStorage.SIDED.registerForBlockEntities(
                (blockEntity, direction) ->
                        blockEntity instanceof EssenceInfuserBlockEntity infuser
                                ? new EssenceInfuserFabricItemStorage(infuser)
                                : null,
                EssenceInfuserContent.ESSENCE_INFUSER_BLOCK_ENTITY.get());
    }
}
