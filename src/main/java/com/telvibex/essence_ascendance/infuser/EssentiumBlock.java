package com.telvibex.essence_ascendance.infuser;

import com.telvibex.essence_ascendance.equipment.EquipmentTier;
import com.telvibex.essence_ascendance.equipment.EquipmentTierVisuals;
import com.telvibex.essence_ascendance.essence.EssenceTypes;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * The essentium block: its state carries an infusion grade (TIER) and an essence (ESSENCE, the
 * index in EssenceTypes.ORDERED), like the carriers it is made of.
 */
public class EssentiumBlock extends Block {
    public static final IntegerProperty TIER = IntegerProperty.create("tier", 0, EssentiumCarrierData.MAX_GRADE);
    public static final IntegerProperty ESSENCE = IntegerProperty.create("essence", 0, EssenceTypes.ORDERED.size() - 1);

    public EssentiumBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(TIER, 0).setValue(ESSENCE, 0));
    }

    /** The colour of a tint layer of the state. */
    public static int tint(BlockState state, int layer) {
        return tint(state.getValue(TIER), layer);
    }

    /**
     * The opaque colour of a tint layer at an infusion grade: grades 0 to 5 follow the equipment
     * tiers; layer 0 takes the tier's base colour, layer 1 its accent.
     */
    public static int tint(int grade, int layer) {
        EquipmentTier tier = EquipmentTier.values()[Math.clamp(grade, 0, EquipmentTier.values().length - 1)];
        return 0xFF000000 | (layer == 0 ? EquipmentTierVisuals.primaryRgb(tier) : EquipmentTierVisuals.armorAccentRgb(tier));
    }
}
