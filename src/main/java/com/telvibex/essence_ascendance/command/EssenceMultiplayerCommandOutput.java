/*
 * Formats lines for the multiplayer commands. text prefixes every key with "multiplayer." before
 * resolving it through EssenceText.command, and line sends a styled label and value row. The
 * player, pool, readiness and amount helpers turn raw values into styled components, adding hover
 * details for identities.
 */
package com.telvibex.essence_ascendance.command;

import com.telvibex.essence_ascendance.balance.engine.ProviderReadiness;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.machine.MachineOwnerDisplay;
import com.telvibex.essence_ascendance.team.PoolId;
import com.telvibex.essence_ascendance.text.EssenceText;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

final class EssenceMultiplayerCommandOutput {
    private EssenceMultiplayerCommandOutput() {}

    static MutableComponent text(String path, Object... arguments) {
        return EssenceText.command("multiplayer." + path, arguments);
    }

    static void line(CommandSourceStack source, String label, Component value) {
        EssenceCommandUtil.send(source, EssenceCommandUtil.line(text(label), value));
    }

    static void line(CommandSourceStack source, String label, String value) {
        line(source, label, EssenceCommandUtil.value(value));
    }

    /**
     * A null identity shows a muted "none". If the name lookup returns "Unknown player", the UUID
     * string is shown instead, and the hover always shows the full UUID.
     */
    static Component player(CommandSourceStack source, UUID identity) {
        if (identity == null) return EssenceCommandUtil.muted(text("none"));
        String name = MachineOwnerDisplay.playerName(source.getServer(), identity);
        if (name.equals("Unknown player")) name = identity.toString();
        return EssenceCommandUtil.value(name).withStyle(style -> style.withHoverEvent(
                EssenceCommandUtil.hoverText(Component.literal(identity.toString()))));
    }

    /**
     * Team pools show the team name, while other pools show "personal_pool" with the personal
     * owner from saved data, rendered through player. The hover lists the authority's display name
     * and the pool id on two lines.
     */
    static Component pool(CommandSourceStack source, PoolId owner) {
        if (owner == null) return EssenceCommandUtil.warn(text("unbound"));
        Component name = owner.kind() == PoolId.Kind.TEAM
                ? Component.literal(MachineOwnerDisplay.teamName(source.getServer(), owner))
                : text("personal_pool", player(source, EssenceSavedData.get(source.getServer())
                        .personalOwner(owner)));
        return EssenceCommandUtil.value(name).withStyle(style -> style.withHoverEvent(
                EssenceCommandUtil.hoverText(Component.literal(owner.authority().displayName()
                        + "\n" + owner.id()))));
    }

    static Component readiness(ProviderReadiness readiness) {
        Component label = text("readiness." + readiness.status().name().toLowerCase(Locale.ROOT));
        // AVAILABLE is styled good, NOT_READY and PARTIALLY_SUPPORTED warn, and ABSENT and
        // DISABLED muted. Any other status is styled bad.
        return switch (readiness.status()) {
            case AVAILABLE -> EssenceCommandUtil.good(label);
            case NOT_READY, PARTIALLY_SUPPORTED -> EssenceCommandUtil.warn(label);
            case ABSENT, DISABLED -> EssenceCommandUtil.muted(label);
            default -> EssenceCommandUtil.bad(label);
        };
    }

    /**
     * The argument is in millionths, so a scale of 6 moves the point: 1234567890 becomes
     * 1234.567890 and prints as "1,234.56789". Trailing zeros are dropped, and the root locale
     * fixes the comma as grouping mark and the dot as decimal mark.
     */
    static String amount(BigInteger micros) {
        DecimalFormat format = new DecimalFormat("#,##0.######",
                DecimalFormatSymbols.getInstance(Locale.ROOT));
        return format.format(new BigDecimal(micros, 6));
    }
}
