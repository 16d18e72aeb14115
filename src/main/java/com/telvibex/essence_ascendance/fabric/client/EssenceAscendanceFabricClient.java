/*
 * Client entry point for the Fabric loader: it first registers item model codecs and the latent
 * ore model hook, then runs the shared client setup, then binds each custom menu type to its
 * screen and each machine block entity type to its renderer. All of this happens once, inside
 * onInitializeClient, which Fabric calls before client resources are loaded, so the codecs and the
 * model plugin are in place when item and block models are read.
 */
package com.telvibex.essence_ascendance.fabric.client;

import com.telvibex.essence_ascendance.client.AscendanceNexusRenderer;
import com.telvibex.essence_ascendance.client.AscendanceNexusScreen;
import com.telvibex.essence_ascendance.client.EssenceAscendanceClient;
import com.telvibex.essence_ascendance.client.EssenceCrucibleRenderer;
import com.telvibex.essence_ascendance.client.EssenceCrucibleScreen;
import com.telvibex.essence_ascendance.client.EssenceInfuserRenderer;
import com.telvibex.essence_ascendance.client.EssenceInfuserScreen;
import com.telvibex.essence_ascendance.client.EssencePylonRenderer;
import com.telvibex.essence_ascendance.client.EssencePylonScreen;
import com.telvibex.essence_ascendance.client.MachineAccessScreen;
import com.telvibex.essence_ascendance.client.TeamScreen;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleContent;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserContent;
import com.telvibex.essence_ascendance.nexus.AscendanceNexusContent;
import com.telvibex.essence_ascendance.pylon.EssencePylonContent;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.minecraft.client.gui.screens.MenuScreens;

public final class EssenceAscendanceFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Adds the mod's special renderer, numeric property and tint ids to vanilla's codec tables
        // so that item model definitions naming them can be decoded.
        FabricItemModelCodecs2612.register();
        LatentOreFabricModels.register();
        EssenceAscendanceClient.init();
        // Each factory runs when a menu of the given type is opened on this client and builds the
        // matching screen from the menu, the player inventory and the title.
        MenuScreens.register(EssenceCrucibleContent.TEAM_MENU.get(), (menu, inventory, title) ->
                new TeamScreen(menu, inventory, title));
        MenuScreens.register(EssenceCrucibleContent.MACHINE_ACCESS_MENU.get(), (menu, inventory, title) ->
                new MachineAccessScreen(menu, inventory, title));
        MenuScreens.register(EssenceCrucibleContent.ESSENCE_CRUCIBLE_MENU.get(), (menu, inventory, title) ->
                new EssenceCrucibleScreen(menu, inventory, title));
        MenuScreens.register(EssencePylonContent.ESSENCE_PYLON_MENU.get(), (menu, inventory, title) ->
                new EssencePylonScreen(menu, inventory, title));
        MenuScreens.register(EssenceInfuserContent.ESSENCE_INFUSER_MENU.get(), (menu, inventory, title) ->
                new EssenceInfuserScreen(menu, inventory, title));
        MenuScreens.register(AscendanceNexusContent.ASCENDANCE_NEXUS_MENU.get(), (menu, inventory, title) ->
                new AscendanceNexusScreen(menu, inventory, title));
        // The renderer constructors act as providers, and the game calls them with its renderer
        // context whenever it builds renderers for these block entity types.
        BlockEntityRendererRegistry.register(
                EssenceCrucibleContent.ESSENCE_CRUCIBLE_BLOCK_ENTITY.get(), EssenceCrucibleRenderer::new);
        BlockEntityRendererRegistry.register(
                EssencePylonContent.ESSENCE_PYLON_BLOCK_ENTITY.get(), EssencePylonRenderer::new);
        BlockEntityRendererRegistry.register(
                AscendanceNexusContent.ASCENDANCE_NEXUS_BLOCK_ENTITY.get(), AscendanceNexusRenderer::new);
        BlockEntityRendererRegistry.register(
                EssenceInfuserContent.ESSENCE_INFUSER_BLOCK_ENTITY.get(), EssenceInfuserRenderer::new);
    }
}
