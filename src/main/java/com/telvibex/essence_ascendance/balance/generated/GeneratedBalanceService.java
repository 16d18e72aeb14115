package com.telvibex.essence_ascendance.balance.generated;

import com.telvibex.essence_ascendance.balance.engine.ResourceEvidence;
import com.telvibex.essence_ascendance.balance.runtime.RuntimeBalanceDefinition;
import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.mapping.ItemEssenceMappingRegistry;

import dev.architectury.platform.Platform;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * The generated balance in force on the server and the directory its files and reports live in.
 */
public final class GeneratedBalanceService {
    private GeneratedBalanceService() {
    }

    /** The active runtime with the document it is written as and the valuation evidence in force. */
    public record Active(RuntimeBalanceDefinition runtime, BalanceDocument document, Evidence evidence) {
    }

    /** The installed item catalog's estimates: each mapped item's economic value (whole essence), by item id. */
    public record Evidence(Map<String, ResourceEvidence> resources) {
    }

    public static Active active() {
        RuntimeBalanceDefinition runtime = EssenceConfigManager.serverRuntime();
        if (runtime == null) throw new IllegalStateException("No generated balance is active");
        Map<String, ResourceEvidence> resources = new HashMap<>();
        ItemEssenceMappingRegistry.mappings().forEach((item, yields) -> resources.put(item,
                new ResourceEvidence(yields.values().stream().mapToLong(Long::longValue).sum() / 1_000_000.0D)));
        return new Active(runtime, BalanceDocument.of(runtime.toJson()), new Evidence(Map.copyOf(resources)));
    }

    public static Path directory() {
        return Platform.getConfigFolder().resolve("essence_ascendance/balance");
    }
}
