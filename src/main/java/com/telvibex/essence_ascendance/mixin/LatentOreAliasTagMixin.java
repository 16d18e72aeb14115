/*
 * Expands item tags while they load. When one of three ore tags lists the adaptive latent ore,
 * every other registered latent ore item is added to that tag as an optional entry. The hook runs
 * at the start of tag building, only for the item tag directory. It rewrites the raw entry map
 * before vanilla resolves it, so the added entries resolve like ones read from tag files.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.ore.LatentOreItems;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagEntry;
import net.minecraft.tags.TagLoader;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TagLoader.class)
public abstract class LatentOreAliasTagMixin {
    private static final Identifier ADAPTIVE = Identifier.fromNamespaceAndPath("essence_ascendance", "adaptive_latent_ore");
    private static final List<Identifier> ORE_TAGS = List.of(
        Identifier.fromNamespaceAndPath("essence_ascendance", "latent_ores"),
        Identifier.fromNamespaceAndPath("c", "ores"),
        Identifier.fromNamespaceAndPath("c", "ores/latent"));

    @Shadow @Final private String directory;

    @Inject(method = "build(Ljava/util/Map;)Ljava/util/Map;", at = @At("HEAD"))
    private void essenceAscendance$addRegisteredOreAliases(
        Map<Identifier, List<TagLoader.EntryWithSource>> entries,
        CallbackInfoReturnable<?> callback
    ) {
        // A TagLoader serves one registry directory, and this check keeps block and other tags
        // unchanged.
        if (!Registries.tagsDirPath(Registries.ITEM).equals(directory)) return;
        // Registry ids of the latent ore items, without null ids and without the adaptive ore
        // itself, which the tag already names.
        List<Identifier> aliases = LatentOreItems.items().stream()
            .map(BuiltInRegistries.ITEM::getKey)
            .filter(id -> id != null && !id.equals(ADAPTIVE))
            .toList();
        // With no other latent ores there is nothing to add, and the tags are left as they are.
        if (aliases.isEmpty()) return;
        // Both the required and the optional spelling are matched, since a tag file may list the
        // adaptive ore either way.
        String legacy = TagEntry.element(ADAPTIVE).toString();
        String optionalLegacy = TagEntry.optionalElement(ADAPTIVE).toString();

        for (Identifier tag : ORE_TAGS) {
            // computeIfPresent skips tags that are not in the map. A tag that does not mention the
            // adaptive ore is returned as the same list.
            entries.computeIfPresent(tag, (id, original) -> {
                if (original.stream().map(value -> value.entry().toString())
                    .noneMatch(value ->
                        value.equals(legacy) || value.equals(optionalLegacy))) return original;
                HashSet<String> present = new HashSet<>();
                original.forEach(value -> present.add(value.entry().toString()));
                var expanded = new ArrayList<>(original);
                for (Identifier alias : aliases) {
                    String name = alias.toString();
                    // An alias is skipped when it is already present in either form, since an
                    // optional entry prints with a trailing question mark. Entries from files are
                    // therefore never duplicated.
                    if (!present.contains(name) && !present.contains(name + "?")) {
                        // Entries are added as optional so a missing item cannot fail the tag
                        // load, and each carries a source label naming where it came from.
                        expanded.add(new TagLoader.EntryWithSource(
                            TagEntry.optionalElement(alias),
                            "essence_ascendance:registered_latent_ore_alias"));
                    }
                }
                return expanded;
            });
        }
    }
}
