/*
 * Lets a player work the nexus from one menu. Every registered skill and stat forms a list walked
 * by the choice button. The entry and payment-essence indices held here drive both the buttons'
 * actions and the labels that updateMachineWidgets refreshes. Purchases and the confirmed ascend
 * go out through AscendanceNexusTransactionClientState with the menu's container id, and the label
 * area shows the acknowledgement that state last kept.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.client.ui.UiBounds;
import com.telvibex.essence_ascendance.essence.EssenceDefinition;
import com.telvibex.essence_ascendance.essence.EssenceTypes;
import com.telvibex.essence_ascendance.network.AscendanceNexusNetworkService;
import com.telvibex.essence_ascendance.nexus.AscendanceNexusMenu;
import com.telvibex.essence_ascendance.skill.SkillRegistry;
import com.telvibex.essence_ascendance.stat.EssenceStatRegistry;
import com.telvibex.essence_ascendance.stat.StatDefinition;
import com.telvibex.essence_ascendance.text.EssenceText;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * The nexus's screen: the ascend action, one chosen skill (a rank bought in the chosen essence, its
 * HUD display) or stat (its Bonus, paid in the stat's essence), and the answer to the last transaction.
 */
public final class AscendanceNexusScreen extends MachineContainerScreen<AscendanceNexusMenu> {
    private final List<Identifier> entries = new ArrayList<>();
    /**
     * Index into entries; the choice button steps it with wraparound, so with three entries it
     * runs 0, 1, 2, 0.
     */
    private int entry;
    /**
     * Index into EssenceTypes.ORDERED of the essence a skill is paid in; it stays in range because
     * the payment button wraps it by that list's size.
     */
    private int essence;
    private Button choice;
    private Button purchase;
    private Button payment;
    private Button hud;

    public AscendanceNexusScreen(AscendanceNexusMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, new MachineScreenLayout.Spec(176, 150, new UiBounds(0, 0, 0, 0), 0, 0));
        // Every skill is offered and the server decides.
        SkillRegistry.values().forEach(skill -> entries.add(skill.id()));
        EssenceStatRegistry.values().forEach(stat -> entries.add(stat.id()));
    }

    @Override
    protected void initMachineWidgets() {
        // The modulo and entries.get need at least one registered skill or stat.
        choice = addMachineButton(Component.empty(), b -> entry = (entry + 1) % entries.size(), new UiBounds(leftPos + 8, topPos + 36, 160, 20));
        purchase = addMachineButton(Component.empty(), b -> AscendanceNexusTransactionClientState.purchase(menu.containerId,
                entries.get(entry), paidIn().id()), new UiBounds(leftPos + 8, topPos + 58, 78, 20));
        payment = addMachineButton(Component.empty(), b -> essence = (essence + 1) % EssenceTypes.ORDERED.size(),
                new UiBounds(leftPos + 90, topPos + 58, 78, 20));
        // Passes the skill's current hidden flag to show; updateMachineWidgets labels the button
        // from that same flag.
        hud = addMachineButton(Component.empty(), b -> SkillEffectHudClientState.show(menu.containerId, entries.get(entry),
                SkillEffectHudClientState.hidden(entries.get(entry))), new UiBounds(leftPos + 8, topPos + 80, 78, 20));
        // Ascending is sent only once the confirmation dialog accepts it, and the transaction
        // carries no skill or essence.
        addMachineButton(EssenceText.gui("nexus.ascend"), b -> confirmMachineAction(EssenceText.gui("nexus.ascend"),
                EssenceText.gui("nexus.ascend_warning"), () -> AscendanceNexusTransactionClientState.ascend(menu.containerId)),
                new UiBounds(leftPos + 90, topPos + 80, 78, 20));
    }

    /** A skill is paid in the essence the player chose (the purchase's category); a stat in its own essence. */
    private EssenceDefinition paidIn() {
        return stat().map(StatDefinition::essenceType).orElse(EssenceTypes.ORDERED.get(essence));
    }

    private Optional<StatDefinition> stat() {
        return EssenceStatRegistry.get(entries.get(entry));
    }

    @Override
    protected void updateMachineWidgets() {
        Identifier id = entries.get(entry);
        // An id the stat registry does not resolve counts as a skill, since the list holds only
        // skill and stat ids.
        boolean skill = stat().isEmpty();
        choice.setMessage(skill ? Component.translatable("skill." + id.getNamespace() + "." + id.getPath())
                : EssenceText.gui("stat." + id.getPath()));
        purchase.setMessage(EssenceText.gui(skill ? "nexus.buy" : "nexus.invest"));
        payment.setMessage(EssenceText.essenceShort(paidIn()));
        // A stat always pays in its own essence, so the payment button is disabled and the HUD
        // button hidden for stats.
        payment.active = skill;
        hud.visible = skill;
        hud.setMessage(EssenceText.gui(SkillEffectHudClientState.hidden(id) ? "nexus.hud_off" : "nexus.hud_on"));
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        drawCentered(graphics, title, 8, MachineScreenUi.TEXT);
        AscendanceNexusNetworkService.AcknowledgementPayload last = AscendanceNexusTransactionClientState.last();
        if (last != null) {
            // ascended is tested before accepted, so an ascension shows as such. With no answer
            // yet, as right after a RevisionPayload clears it, only the title is drawn.
            drawCentered(graphics, EssenceText.gui(last.ascended() ? "nexus.ascended" : last.accepted() ? "nexus.accepted" : "nexus.refused"),
                    24, MachineScreenUi.MUTED);
        }
    }
}
