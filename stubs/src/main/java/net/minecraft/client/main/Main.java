// Stand-in for Minecraft's net.minecraft.client.main.Main: a console client host: the mod's main and client entry points, an integrated server and the local player, played from standard input.
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.architectury.event.events.client.ClientCommandRegistrationEvent;
import dev.architectury.event.events.client.ClientCommandRegistrationEvent.ClientCommandSourceStack;
import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.registry.ReloadListenerRegistry;
import dev.architectury.utils.Env;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class Main {
    private final net.minecraft.server.Main server;
    private final Minecraft minecraft = Minecraft.getInstance();
    private final CommandDispatcher<ClientCommandSourceStack> commands = new CommandDispatcher<>();
    private final String name;
    private final PrintStream out;

    private Main(net.minecraft.server.Main server, String name, PrintStream out) {
        this.server = server;
        this.name = name;
        this.out = out;
    }

    /** Arguments: {@code --op} makes the players operators; {@code --name <name>} names the local player (default Player). */
    public static void main(String[] args) throws Exception {
        boolean op = false;
        String name = "Player";
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--op")) op = true;
            else if (args[i].equals("--name") && i + 1 < args.length) name = args[++i];
        }
        start(op, name, System.out).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Runs the main and client entry points, starts the integrated server and logs in the local player. */
    public static Main start(boolean op, String name, PrintStream out) throws Exception {
        Platform.setEnvironment(Env.CLIENT);
        net.minecraft.server.Main.loadMod(out, "main", "client");
        ReloadListenerRegistry.reloadClientResources();
        Main host = new Main(net.minecraft.server.Main.startServer(op, out), name, out);
        ServerPlayer player = host.server.create(name);
        ClientLevel level = new ClientLevel();
        LocalPlayer local = new LocalPlayer(level, name);
        // As the login does, the client's player takes the id of the server's player.
        local.setId(player.getId());
        level.addPlayer(local);
        host.minecraft.join(level, local, new ClientPacketListener(player.connection));
        NetworkManager.setClientPlayer(player);
        ClientCommandRegistrationEvent.EVENT.invoker().register(host.commands, new CommandBuildContext());
        host.server.join(player);
        host.sync();
        return host;
    }

    public net.minecraft.server.Main server() {
        return server;
    }

    /** Reads console lines until {@code quit} or the end of input; then the player leaves and the server stops. */
    public void run(BufferedReader in) throws IOException {
        String line;
        while ((line = in.readLine()) != null && !line.strip().equals("quit")) {
            if (!line.isBlank()) handle(line.strip());
        }
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.invoker().quit(minecraft.player);
        server.server().stop();
        out.println("Server stopped");
    }

    /** One console line: the client's verbs and commands, else the server host's line; then both sides run what was queued. */
    public void handle(String line) {
        Screen before = minecraft.screen;
        List<?> sounds = minecraft.getSoundManager().playing();
        // A frame is drawn before each input, as a running client draws between inputs.
        if (before != null) before.extractRenderState(new GuiGraphicsExtractor(before.width, before.height), 0, 0, 0.0F);
        String[] words = line.split(" ", 3);
        List<AbstractWidget> widgets = widgets();
        int n = words.length > 1 && words[1].matches("\\d{1,4}") ? Integer.parseInt(words[1]) : 0;
        if (line.startsWith("/") && clientCommand(line.substring(1))) {
            // a client command ran
        } else if (words[0].equals("tick")) {
            int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
            for (int i = 0; i < ticks; i++) {
                server.server().tickServer();
                minecraft.runAllTasks();
                minecraft.tick();
                // One frame a tick: the HUD is drawn (into a recording that is not printed).
                ClientGuiEvent.RENDER_HUD.invoker().renderHud(new GuiGraphicsExtractor(427, 240), new DeltaTracker() {});
            }
            out.println("Tick " + server.server().getTickCount());
        } else if (line.equals("screen")) {
            printScreen(widgets);
        } else if (line.equals("close") && before != null) {
            before.onClose();
        } else if (words[0].equals("press") && words.length == 2 && n >= 1 && n <= widgets.size()) {
            if (!(widgets.get(n - 1) instanceof Button button) || !button.active) out.println("Widget " + n + " cannot be pressed");
            else button.onPress();
        } else if (words[0].equals("type") && words.length == 3 && n >= 1 && n <= widgets.size() && widgets.get(n - 1) instanceof EditBox field) {
            field.setValue(words[2]);
        } else if (words[0].matches("screen|close|press|type")) {
            out.println(before == null ? "No screen is open" : "Usage: screen, press <n>, type <n> <text>, close (n numbers the widgets that screen lists)");
        } else {
            server.handle(name, line);
        }
        sync();
        for (var sound : minecraft.getSoundManager().playing()) if (!sounds.contains(sound)) out.println("Sound: " + sound.getLocation());
        if (minecraft.screen != before) out.println(minecraft.screen == null ? "Screen closed" : "Screen opened: " + minecraft.screen.getTitle().getString());
    }

    /**
     * The integrated server and then the client run the tasks queued for their threads; between them the client's
     * player takes the server player's inventory and position, as the game's updates carry them.
     */
    private void sync() {
        server.server().runAllTasks();
        ServerPlayer player = server.server().getPlayerList().getPlayerByName(name);
        if (player != null && minecraft.player != null) {
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) minecraft.player.getInventory().setItem(slot, player.getInventory().getItem(slot).copy());
            minecraft.player.getInventory().setSelectedSlot(player.getInventory().getSelectedSlot());
            minecraft.player.setPos(player.position());
        }
        minecraft.runAllTasks();
    }

    /** Client commands first; a line they do not know goes on to the server. */
    private boolean clientCommand(String command) {
        try {
            commands.execute(command, (message, broadcast) -> out.println(message.get().getString()));
        } catch (CommandSyntaxException e) {
            var known = CommandSyntaxException.BUILT_IN_EXCEPTIONS;
            if (e.getRawMessage() == known.dispatcherUnknownCommand().create().getRawMessage()
                    || e.getRawMessage() == known.dispatcherUnknownArgument().create().getRawMessage()) return false;
            out.println(e.getMessage());
        }
        return true;
    }

    /** The open screen's visible widgets, in the order the screen added them. */
    private List<AbstractWidget> widgets() {
        if (minecraft.screen == null) return List.of();
        return minecraft.screen.children().stream().filter(w -> w instanceof AbstractWidget widget && widget.visible)
                .map(AbstractWidget.class::cast).toList();
    }

    private void printScreen(List<AbstractWidget> widgets) {
        Screen screen = minecraft.screen;
        if (screen == null) {
            out.println("No screen is open");
            return;
        }
        out.println("Screen: " + screen.getTitle().getString());
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(screen.width, screen.height);
        screen.extractRenderState(graphics, 0, 0, 0.0F);
        for (Component text : graphics.drawnText) out.println("  " + text.getString());
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget widget = widgets.get(i);
            out.println("  [" + (i + 1) + "] " + (widget instanceof EditBox field ? "field " + widget.getMessage().getString() + ": " + field.getValue()
                    : "button " + widget.getMessage().getString() + (widget.active ? "" : " (inactive)")));
        }
    }
}
