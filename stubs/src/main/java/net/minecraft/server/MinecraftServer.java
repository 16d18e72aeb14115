// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: one overworld and its players, saved to a world folder if given; each tick ticks the players and fires the tick events.
package net.minecraft.server;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.UserNameToIdCache;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.item.crafting.RecipeManager;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;

public class MinecraftServer {
    private final Path world;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands(Commands.CommandSelection.DEDICATED, new CommandBuildContext());
    private final Thread thread = Thread.currentThread();
    private final List<Runnable> tasks = new ArrayList<>();
    private final Services services = new Services(new UserNameToIdCache());
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private int tickCount;

    public MinecraftServer() {
        this(null);
    }

    /** A server saving to the world folder (its blocks in overworld.dat, its saved data under data/); without one, nothing leaves memory. */
    public MinecraftServer(Path world) {
        this.world = world;
        this.overworld = new ServerLevel(this, world == null ? new DimensionDataStorage(new HashMap<String, CompoundTag>())
                : new DimensionDataStorage(world.resolve("data")));
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public int getTickCount() {
        return tickCount;
    }

    public Services services() {
        return services;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Starts the server: starting, level load, the saved blocks, started. */
    public void start() {
        LifecycleEvent.SERVER_STARTING.invoker().stateChanged(this);
        LifecycleEvent.SERVER_LEVEL_LOAD.invoker().act(overworld);
        try {
            if (world != null && Files.exists(world.resolve("overworld.dat"))) overworld.load(NbtIo.readCompressed(world.resolve("overworld.dat")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LifecycleEvent.SERVER_STARTED.invoker().stateChanged(this);
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    /** Queues a task for the server thread; it runs at the start of the next tick. */
    public synchronized void execute(Runnable task) {
        tasks.add(task);
    }

    public void tickServer() {
        runAllTasks();
        tickCount++;
        overworld.tick();
        TickEvent.SERVER_PRE.invoker().tick(this);
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            player.tick();
            TickEvent.PLAYER_POST.invoker().tick(player);
        }
        TickEvent.SERVER_POST.invoker().tick(this);
    }

    public void join(ServerPlayer player) {
        playerList.getPlayers().add(player);
        services.nameToIdCache().add(player.nameAndId());
        try {
            if (world != null && Files.exists(advancementsFile(player)))
                player.getAdvancements().load(NbtIo.readCompressed(advancementsFile(player)), advancements);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        PlayerEvent.PLAYER_JOIN.invoker().join(player);
    }

    /** Stops the server: stopping, players leave, data saved, stopped. */
    public void stop() {
        LifecycleEvent.SERVER_STOPPING.invoker().stateChanged(this);
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            try {
                if (world != null) NbtIo.writeCompressed(player.getAdvancements().save(), advancementsFile(player));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            playerList.getPlayers().remove(player);
            PlayerEvent.PLAYER_QUIT.invoker().quit(player);
        }
        try {
            if (world != null) NbtIo.writeCompressed(overworld.save(), world.resolve("overworld.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        overworld.getDataStorage().saveAll();
        LifecycleEvent.SERVER_STOPPED.invoker().stateChanged(this);
    }

    /** Runs the tasks queued for the server thread so far (a tick starts with them). */
    public void runAllTasks() {
        List<Runnable> due;
        synchronized (this) {
            due = List.copyOf(tasks);
            tasks.clear();
        }
        due.forEach(Runnable::run);
    }

    /** The level of a dimension; the host has the overworld only. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return overworld().dimension().equals(dimension) ? overworld() : null;
    }

    private final RecipeManager recipeManager = new RecipeManager();

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /** Each player's advancements are kept under advancements/ of the world folder. */
    private Path advancementsFile(ServerPlayer player) {
        return world.resolve("advancements").resolve(player.getUUID() + ".dat");
    }

    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    /** The server's data-driven registries (enchantments...): each holds what the host registers into it, none at first. */
    public RegistryAccess registryAccess() {
        return new RegistryAccess() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
                return (Registry<E>) registries.computeIfAbsent(key, k -> new Registry((ResourceKey) k));
            }
        };
    }
}
