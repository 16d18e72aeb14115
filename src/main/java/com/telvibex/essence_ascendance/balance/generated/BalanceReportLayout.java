package com.telvibex.essence_ascendance.balance.generated;

import java.nio.file.Path;

/**
 * Where balance reports go under the generated balance directory.
 */
public final class BalanceReportLayout {
    private BalanceReportLayout() {
    }

    public static Path diagnostics(Path balanceDirectory) {
        return balanceDirectory.resolve("diagnostics");
    }
}
