package com.telvibex.essence_ascendance.compat.jei;

import com.telvibex.essence_ascendance.EssenceAscendance;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.Identifier;

/**
 * JEI plugin: the catalog order counts late variants only while a JEI runtime is up, and starts
 * from scratch with the next one.
 */
@JeiPlugin
public final class EssenceAscendanceJeiPlugin implements IModPlugin {
    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath(EssenceAscendance.MOD_ID, "jei_plugin");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        JeiCatalogOrder.INSTANCE.runtimeAvailable();
    }

    @Override
    public void onRuntimeUnavailable() {
        JeiCatalogOrder.INSTANCE.clear();
    }
}
