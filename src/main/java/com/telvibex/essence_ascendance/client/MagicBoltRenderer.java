package com.telvibex.essence_ascendance.client;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.projectile.Projectile;

/** Renderer bound to the magic bolt entity type; the bolt has no model of its own in the code yet. */
public final class MagicBoltRenderer extends EntityRenderer<Projectile> {
    public MagicBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
