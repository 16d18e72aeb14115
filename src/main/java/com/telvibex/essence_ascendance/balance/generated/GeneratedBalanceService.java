package com.telvibex.essence_ascendance.balance.generated;

import com.telvibex.essence_ascendance.balance.runtime.RuntimeBalanceDefinition;
import com.telvibex.essence_ascendance.config.EssenceConfigManager;

import dev.architectury.platform.Platform;

import java.nio.file.Path;

/**
 * The generated balance in force on the server and the directory its files and reports live in.
 */
public final class GeneratedBalanceService {
    private GeneratedBalanceService() {
    }

    /** The active runtime with the document it is written as. */
    public record Active(RuntimeBalanceDefinition runtime, BalanceDocument document) {
    }

    public static Active active() {
        RuntimeBalanceDefinition runtime = EssenceConfigManager.serverRuntime();
        if (runtime == null) throw new IllegalStateException("No generated balance is active");
        return new Active(runtime, BalanceDocument.of(runtime.toJson()));
    }

    public static Path directory() {
        return Platform.getConfigFolder().resolve("essence_ascendance/balance");
    }
}
