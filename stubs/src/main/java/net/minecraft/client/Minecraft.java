// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client: its player, level, options, open screen and game mode.
package net.minecraft.client;

import dev.architectury.event.events.client.ClientTickEvent;
import java.util.ArrayList;
import java.util.List;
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
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;

/**
 * Attack and use clicks are consumed but do nothing in this stub, whereas Minecraft attacks,
 * breaks blocks or uses the held item.
 */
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

    /** One client tick: the tick events around the key handling; the level's time advances. */
    public void tick() {
        ClientTickEvent.CLIENT_PRE.invoker().tick(this);
        handleKeybinds();
        if (screen != null) screen.tick();
        if (level != null) level.tickTime();
        ClientTickEvent.CLIENT_POST.invoker().tick(this);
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

    private final List<Runnable> tasks = new ArrayList<>();

    /** Queues a task for the client thread; the host runs it with {@link #runAllTasks}. */
    public void execute(Runnable task) {
        // Always queues, even on the client thread, where Minecraft's execute runs the task at
        // once.
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Host: runs the queued client tasks, including those they queue. */
    public void runAllTasks() {
        while (true) {
            List<Runnable> due;
            synchronized (tasks) {
                due = List.copyOf(tasks);
                tasks.clear();
            }
            if (due.isEmpty()) return;
            due.forEach(Runnable::run);
        }
    }

    /** Opens a screen (null closes the open one) at a 427 by 240 gui size. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        // The size is fixed here; Minecraft takes it from the window's scaled size and first
        // removes the previous screen.
        if (screen != null) screen.init(this, 427, 240);
    }

    /** Host: the client joins a world with its player, connection and game mode. */
    public void join(ClientLevel level, LocalPlayer player, ClientPacketListener connection) {
        this.level = level;
        this.player = player;
        this.connection = connection;
        this.gameMode = new MultiPlayerGameMode(this, connection);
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
        // Never set, so always false; Minecraft pauses while a pausing screen is open in single
        // player.
        return paused;
    }

    private final BlockColors blockColors = new BlockColors();

    public BlockColors getBlockColors() {
        return blockColors;
    }

    private final DeltaTracker deltaTracker = new DeltaTracker() {
    };
    private final RenderBuffers renderBuffers = new RenderBuffers();

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }
}
