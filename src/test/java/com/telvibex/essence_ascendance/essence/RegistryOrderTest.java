/*
 * Pins the order of several registries. Essences follow StatCategory order and are named after the
 * lowercased constants. Each stat's essence type sits at its category's ordinal in
 * EssenceTypes.ORDERED. The power tiers run dormant to transcendent, and the ORDERED tiers carry
 * orders 0 to 5.
 */
package com.telvibex.essence_ascendance.essence;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telvibex.essence_ascendance.stat.EssenceStatRegistry;
import com.telvibex.essence_ascendance.stat.StatCategory;
import com.telvibex.essence_ascendance.tier.AscendanceTierDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierRegistry;
import com.telvibex.essence_ascendance.tier.AscendanceTiers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

class RegistryOrderTest {
    @Test
    void essencesFollowStatCategoriesAndTiersRankInOrder() {
        assertEquals(Arrays.stream(StatCategory.values()).map(c -> "essence_ascendance:" + c.name().toLowerCase(Locale.ROOT)).toList(),
                EssenceRegistry.values().stream().map(e -> e.id().toString()).toList());
        // Index by ordinal only works because the essence order matches the category order checked
        // just above.
        EssenceStatRegistry.values().forEach(stat -> assertEquals(EssenceTypes.ORDERED.get(stat.category().ordinal()), stat.essenceType()));
        assertEquals(List.of("dormant", "awakened", "resonant", "ascendant", "transcendent"),
                AscendanceTierRegistry.powerTiers().stream().map(t -> t.id().getPath()).toList());
        // Latent is absent from powerTiers but can still be looked up by its id.
        assertEquals(AscendanceTiers.LATENT, AscendanceTierRegistry.get(Identifier.parse("essence_ascendance:latent")).orElseThrow());
        assertEquals(List.of(0, 1, 2, 3, 4, 5), AscendanceTiers.ORDERED.stream().map(AscendanceTierDefinition::order).toList());
    }
}
