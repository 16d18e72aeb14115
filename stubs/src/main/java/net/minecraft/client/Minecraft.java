// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client: its player, level, options, open screen and game mode.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.tutorial.Tutorial;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    private ClientPacketListener connection;
    private boolean windowActive = true;
    private final Tutorial tutorial = new Tutorial();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public Tutorial getTutorial() {
        return tutorial;
    }

    public boolean isWindowActive() {
        return windowActive;
    }

    public void tick() {
        handleKeybinds();
    }

    private void handleKeybinds() {
        while (options.keyAttack.consumeClick()) {
            startAttack();
        }
        while (options.keyUse.consumeClick()) {
            startUseItem();
        }
        continueAttack(options.keyAttack.isDown());
    }

    private boolean startAttack() {
        return false;
    }

    private void continueAttack(boolean held) {
    }

    private void startUseItem() {
    }

    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    private final SoundManager soundManager = new SoundManager("minecraft", "essence_ascendance");
    private boolean paused;

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public boolean isPaused() {
        return paused;
    }
}
