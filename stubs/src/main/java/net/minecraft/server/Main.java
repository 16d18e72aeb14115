// Stand-in for Minecraft's net.minecraft.server.Main: a console server host that starts the mod from fabric.mod.json and plays one or more players from standard input.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import net.fabricmc.api.ModInitializer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.locale.Language;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public final class Main {
    private final MinecraftServer server;
    private final PrintStream out;
    private final boolean op;

    private Main(MinecraftServer server, boolean op, PrintStream out) {
        this.server = server;
        this.op = op;
        this.out = out;
    }

    /** Arguments: {@code --op} makes the players operators; {@code --name <name>} names the first player (default Player). */
    public static void main(String[] args) throws Exception {
        boolean op = false;
        String name = "Player";
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--op")) op = true;
            else if (args[i].equals("--name") && i + 1 < args.length) name = args[++i];
        }
        Main host = start(op, System.out);
        host.join(name);
        host.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), name);
    }

    /** Loads translations, runs the mod's main entry points and starts the server. */
    public static Main start(boolean op, PrintStream out) throws Exception {
        Language.loadDefault("minecraft", "essence_ascendance");
        JsonObject mod;
        try (InputStream in = Main.class.getResourceAsStream("/fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the class path");
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        out.println("Loading mod " + mod.get("id").getAsString() + " " + mod.get("version").getAsString());
        for (var entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        }
        MinecraftServer server = new MinecraftServer();
        server.start();
        out.println("Server started");
        return new Main(server, op, out);
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name,
                op ? PermissionSet.ALL_PERMISSIONS : PermissionSet.NO_PERMISSIONS, out);
        server.join(player);
        out.println(name + " joined the game");
        return player;
    }

    /** Reads console lines until {@code quit} or the end of input, then stops the server. */
    public void run(BufferedReader in, String name) throws IOException {
        String line;
        while ((line = in.readLine()) != null && !line.strip().equals("quit")) {
            line = line.strip();
            if (!line.isEmpty()) handle(name, line);
        }
        server.stop();
        out.println("Server stopped");
    }

    private void handle(String name, String line) {
        String[] words = line.split(" ", 3);
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (line.startsWith("/")) {
            if (player == null) out.println("No player " + name);
            else server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player), line);
        } else if (words[0].equals("tick")) {
            int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
            for (int i = 0; i < ticks; i++) server.tickServer();
            out.println("Tick " + server.getTickCount());
        } else if (words[0].equals("join") && words.length == 2) {
            join(words[1]);
        } else if (words[0].equals("as") && words.length == 3) {
            handle(words[1], words[2]);
        } else {
            out.println("Unknown line: " + line + " (try /command, tick [n], join <name>, as <name> <line>, quit)");
        }
    }
}
