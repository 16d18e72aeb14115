package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.skill.effect.SkillEffectHudEntry;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectHudLayout;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Draws the skill effect cards as a column at the right edge of the HUD, and the card any other overlay shares. */
public final class SkillEffectHudOverlay {
    private static final int WIDTH = 150;

    /** What one card shows: an accent colour, a title, a detail line, further lines and a meter. */
    public record CardContent(int color, SkillEffectHudEntry.Text title, SkillEffectHudEntry.Text detail,
                              List<SkillEffectHudEntry.Text> lines, SkillEffectHudEntry.Meter meter) {}

    private SkillEffectHudOverlay() {
    }

    public static void render(GuiGraphicsExtractor graphics) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.level == null) return;
        int y = 6;
        for (SkillEffectHudEntry entry : SkillEffectHudClientState.entries()) {
            int height = SkillEffectHudLayout.height(entry.lines().size());
            renderPresentationCard(graphics, new CardContent(entry.color(), entry.title(), entry.detail(), entry.lines(),
                    entry.meter()), graphics.guiWidth() - WIDTH - 6, y, height, mc.level.getGameTime());
            y += height + 3;
        }
    }

    /** One card at (x, y): accent bar, title, muted detail, lines, and the meter when its fraction is not negative. */
    public static void renderPresentationCard(GuiGraphicsExtractor graphics, CardContent card, int x, int y, int height,
                                              long gameTime) {
        Minecraft mc = Minecraft.getInstance();
        graphics.fill(x, y, x + WIDTH, y + height, 0xC0101018);
        graphics.fill(x, y, x + 2, y + height, card.color());
        int line = y + 4;
        graphics.text(mc.font, text(card.title()), x + 6, line, card.color(), false);
        graphics.text(mc.font, text(card.detail()), x + 6, line += 10, MachineScreenUi.MUTED, false);
        for (SkillEffectHudEntry.Text text : card.lines())
            graphics.text(mc.font, text(text), x + 6, line += 10, MachineScreenUi.TEXT, false);
        if (card.meter().fraction() >= 0.0F) {
            graphics.fill(x + 6, y + height - 6, x + WIDTH - 4, y + height - 3, 0xFF2A2438);
            graphics.fill(x + 6, y + height - 6, x + 6 + Math.round((WIDTH - 10) * card.meter().fraction()), y + height - 3, card.color());
        }
    }

    private static Component text(SkillEffectHudEntry.Text text) {
        return Component.translatable(text.key(), text.args().toArray());
    }
}
