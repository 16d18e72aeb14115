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
import java.nio.file.Path;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.storage.ValueInput;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import java.util.Set;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Runs the mod in a console host instead of the game's dedicated-server start, which reads server
 * properties and neither loads mods itself nor takes player actions from standard input. main and
 * start call loadMod, which reads fabric.mod.json, generates static accessor bodies for listed
 * mixins and runs entry points, before startServer builds the MinecraftServer. run then feeds each
 * console line to handle, which sends it to the command dispatcher, ticks the server, passes
 * in-world actions to act, or joins and switches players. Static sets record applied accessors and
 * entry point kinds run, so repeated loadMod calls in one process redo neither.
 */
public final class Main {
    private static final Set<String> ACCESSORS_APPLIED = new HashSet<>();
    private static final Set<String> ENTRY_POINTS_RUN = new HashSet<>();
    private final MinecraftServer server;
    private final PrintStream out;
    private final boolean op;

    private Main(MinecraftServer server, boolean op, PrintStream out) {
        this.server = server;
        this.op = op;
        this.out = out;
    }

    /**
     * Arguments: {@code --op} makes the players operators; {@code --name <name>} names the first player (default Player);
     * {@code --world <dir>} is the world folder loaded at the start and saved on quit (default run/world).
     */
    public static void main(String[] args) throws Exception {
        boolean op = false;
        String name = "Player";
        Path world = Path.of("run", "world");
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--op")) op = true;
            else if (args[i].equals("--name") && i + 1 < args.length) name = args[++i];
            else if (args[i].equals("--world") && i + 1 < args.length) world = Path.of(args[++i]);
        }
        // Only main entry points load here, so the console run reads just each config's mixins
        // list and never its client list.
        loadMod(System.out, "main");
        Main host = startServer(op, System.out, world);
        host.join(name);
        host.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), name);
    }

    /** Loads translations, runs the mod's main entry points and starts the server. */
    public static Main start(boolean op, PrintStream out) throws Exception {
        loadMod(out, "main");
        return startServer(op, out);
    }

    /** Loads translations and runs the mod's entry points of the given kinds (main, client), in order. */
    public static void loadMod(PrintStream out, String... kinds) throws Exception {
        Language.loadDefault("minecraft", "essence_ascendance");
        JsonObject mod;
        try (InputStream in = Main.class.getResourceAsStream("/fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the class path");
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        out.println("Loading mod " + mod.get("id").getAsString() + " " + mod.get("version").getAsString());
        applyStaticAccessors(mod, List.of(kinds).contains("client"));
        for (String kind : kinds) {
            // As in the game, each kind of entry point runs once in a process.
            if (!ENTRY_POINTS_RUN.add(kind)) continue;
            for (var entry : mod.getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
                Class<?> type;
                try {
                    type = Class.forName(entry.getAsString());
                } catch (ClassNotFoundException e) {
                    out.println("Skipped " + kind + " entry point " + entry.getAsString() + ": not in the build");
                    continue;
                }
                Object initializer = type.getDeclaredConstructor().newInstance();
                if (initializer instanceof ModInitializer main) main.onInitialize();
                else ((ClientModInitializer) initializer).onInitializeClient();
            }
        }
    }

    /**
     * The one part of the loader's mixin step this host does: the bodies of the listed mixins' static
     * {@code @Accessor} methods are generated to read (no argument) or write (one argument) the target's static
     * field, before anything loads them. Nothing else of a mixin is applied.
     */
    private static void applyStaticAccessors(JsonObject mod, boolean client) throws Exception {
        for (var config : mod.getAsJsonArray("mixins")) {
            JsonObject json;
            try (InputStream in = Main.class.getResourceAsStream("/" + config.getAsString())) {
                json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            List<String> names = new ArrayList<>();
            for (String list : client ? List.of("mixins", "client") : List.of("mixins")) {
                if (json.has(list)) json.getAsJsonArray(list).forEach(e -> names.add(json.get("package").getAsString() + "." + e.getAsString()));
            }
            List<byte[]> generated = new ArrayList<>();
            String anchor = null;
            for (String name : names) {
                ClassNode node = new ClassNode();
                try (InputStream in = Main.class.getResourceAsStream("/" + name.replace('.', '/') + ".class")) {
                    if (in == null) continue;
                    new ClassReader(in).accept(node, 0);
                }
                boolean changed = false;
                for (MethodNode method : node.methods) {
                    String field = annotationValue(method.visibleAnnotations, "Lorg/spongepowered/asm/mixin/gen/Accessor;");
                    if ((method.access & Opcodes.ACC_STATIC) == 0 || field == null) continue;
                    Type[] args = Type.getArgumentTypes(method.desc);
                    // ASM keeps an annotation's values as alternating names and values, so index 1
                    // is the first element's value, here the list of @Mixin targets, of which the
                    // first class is taken.
                    Object target = ((List<?>) annotationNode(node.invisibleAnnotations, node.visibleAnnotations).values.get(1)).get(0);
                    method.instructions.clear();
                    method.tryCatchBlocks.clear();
                    method.localVariables = null;
                    method.instructions.add(new LdcInsnNode(target));
                    method.instructions.add(new LdcInsnNode(field));
                    if (args.length == 0) {
                        method.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "net/minecraft/server/Main", "readStatic", "(Ljava/lang/Class;Ljava/lang/String;)Ljava/lang/Object;"));
                        method.instructions.add(new TypeInsnNode(Opcodes.CHECKCAST, Type.getReturnType(method.desc).getInternalName()));
                        method.instructions.add(new InsnNode(Opcodes.ARETURN));
                    } else {
                        method.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                        method.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "net/minecraft/server/Main", "writeStatic", "(Ljava/lang/Class;Ljava/lang/String;Ljava/lang/Object;)V"));
                        method.instructions.add(new InsnNode(Opcodes.RETURN));
                    }
                    changed = true;
                }
                if (!changed) {
                    if (anchor == null) anchor = name;
                } else if (ACCESSORS_APPLIED.add(name)) {
                    ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
                    node.accept(writer);
                    generated.add(writer.toByteArray());
                }
            }
            if (generated.isEmpty()) continue;
            // MethodHandles.Lookup.defineClass needs the new class in the lookup class's package,
            // so the lookup is taken on an unchanged mixin of this config, loaded without
            // initialising; the changed classes must not be loaded yet for their new bodies to be
            // used.
            MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(Class.forName(anchor, false, Main.class.getClassLoader()), MethodHandles.lookup());
            for (byte[] bytes : generated) lookup.defineClass(bytes);
        }
    }

    private static AnnotationNode annotationNode(List<AnnotationNode> invisible, List<AnnotationNode> visible) {
        List<AnnotationNode> all = new ArrayList<>();
        if (invisible != null) all.addAll(invisible);
        if (visible != null) all.addAll(visible);
        return all.stream().filter(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")).findFirst().orElseThrow();
    }

    private static String annotationValue(List<AnnotationNode> annotations, String desc) {
        if (annotations == null) return null;
        for (AnnotationNode a : annotations) if (a.desc.equals(desc)) return (String) a.values.get(1);
        return null;
    }

    /** Read by the generated accessor bodies. */
    public static Object readStatic(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void writeStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Main startServer(boolean op, PrintStream out) {
        return startServer(op, out, null);
    }

    /** A server on the world folder (null: kept in memory only). */
    public static Main startServer(boolean op, PrintStream out, Path world) {
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        out.println("Server started");
        return new Main(server, op, out);
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer join(String name) {
        return join(create(name));
    }

    /** A player of this server, not yet joined. */
    public ServerPlayer create(String name) {
        return new ServerPlayer(server, server.overworld(), name,
                op ? PermissionSet.ALL_PERMISSIONS : PermissionSet.NO_PERMISSIONS, out);
    }

    public ServerPlayer join(ServerPlayer player) {
        server.join(player);
        out.println(player.getName().getString() + " joined the game");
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

    /** place, use, release, attack, break and give as the player; returns the line to print. */
    private static String act(ServerPlayer player, String[] words) {
        ServerLevel level = player.level();
        ItemStack held = player.getMainHandItem();
        if (words[0].equals("give") && (words.length == 2 || words.length == 3)) {
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.tryParse(words[1]));
            if (item == null || item == Items.AIR) return "Unknown item " + words[1];
            ItemStack stack = new ItemStack(item, words.length == 3 ? Integer.parseInt(words[2]) : 1);
            String given = stack.toString();
            player.getInventory().add(stack);
            return "Gave " + given + " to " + player.getName().getString();
        }
        if (words[0].equals("use") && words.length == 1) {
            return "Used " + held + ": " + held.getItem().use(level, player, InteractionHand.MAIN_HAND);
        }
        if (words[0].equals("release") && words.length == 1) {
            // The player lets go of the item in use, as letting go of the use key would; what that shoots is listed.
            if (!player.isUsingItem()) return "Not using an item";
            String released = "Released " + player.getUseItem() + " after " + player.getTicksUsingItem() + " ticks";
            List<Entity> before = level.getAllEntities();
            player.releaseUsingItem();
            StringBuilder line = new StringBuilder(released);
            for (Entity entity : level.getAllEntities())
                if (!before.contains(entity)) line.append("\nShot ").append(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
            return line.toString();
        }
        if (words[0].equals("attack") && words.length == 2) {
            ServerPlayer target = level.getServer().getPlayerList().getPlayerByName(words[1]);
            if (target == null) return "No player " + words[1];
            float health = target.getHealth();
            player.attack(target);
            return "Attacked " + words[1] + " with " + held + ": health " + health + " -> " + target.getHealth();
        }
        // The remaining actions take a block position: place needs five words and use and break
        // four, as in "break 1 64 2" or "place 1 64 2 minecraft:stone".
        if (words.length != (words[0].equals("place") ? 5 : 4)) return "Usage: place <x> <y> <z> <block>, use [<x> <y> <z>], release, attack <player>, break <x> <y> <z>, give <item> [count]";
        BlockPos pos = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
        String at = " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ();
        if (words[0].equals("break")) {
            // The player breaks the block, then picks up what it dropped, as one standing beside it would.
            String broken = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()) + at;
            List<Entity> before = level.getAllEntities();
            player.gameMode.destroyBlock(pos);
            StringBuilder line = new StringBuilder("Broke " + broken);
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof ItemEntity item && !before.contains(item)) {
                    line.append("\nPicked up ").append(item.getItem());
                    player.getInventory().add(item.getItem());
                    item.discard();
                }
            }
            return line.toString();
        }
        if (words[0].equals("use")) {
            BlockState state = level.getBlockState(pos);
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
            InteractionResult result = state.useItemOn(held, level, player, InteractionHand.MAIN_HAND, hit);
            // Tries the held item on the block, then the block with an empty hand, then the item's
            // own use; the game also tries the item's useOn at the block and sends the plain item
            // use as a separate packet.
            if (result == InteractionResult.TRY_WITH_EMPTY_HAND) result = state.useWithoutItem(level, player, hit);
            if (result == InteractionResult.PASS) result = held.getItem().use(level, player, InteractionHand.MAIN_HAND);
            return "Used " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + at + ": " + result;
        }
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.tryParse(words[4]));
        if (block == null || block == Blocks.AIR) return "Unknown block " + words[4];
        // As its block item would: the held block item (one is used up), else a fresh stack of it.
        boolean fromHand = held.getItem() instanceof BlockItem item && item.getBlock() == block;
        ItemStack stack = fromHand ? held.copyWithCount(1) : ItemStack.EMPTY;
        for (Item item : BuiltInRegistries.ITEM) {
            if (!fromHand && item instanceof BlockItem blockItem && blockItem.getBlock() == block) stack = new ItemStack(item);
        }
        if (fromHand) held.setCount(held.getCount() - 1);
        BlockState state = block.defaultBlockState();
        level.setBlock(pos, state, 3);
        // A stack carrying block entity data of the placed block's type loads it into the new block entity.
        TypedEntityData<BlockEntityType<?>> data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (data != null && blockEntity != null && data.type() == blockEntity.getType())
            blockEntity.loadWithComponents(ValueInput.of(data.tag(), level.registryAccess()));
        block.setPlacedBy(level, pos, state, player, stack);
        return "Placed " + words[4] + at;
    }

    /** One console line as the named player. */
    public void handle(String name, String line) {
        // At most three parts keep the rest of the line whole for "as <name> <line>"; act splits
        // the full line again.
        String[] words = line.split(" ", 3);
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (line.startsWith("/")) {
            if (player == null) out.println("No player " + name);
            else server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player), line);
        } else if (words[0].equals("tick")) {
            int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
            for (int i = 0; i < ticks; i++) server.tickServer();
            out.println("Tick " + server.getTickCount());
        } else if (player != null && (words[0].equals("place") || words[0].equals("use") || words[0].equals("break") || words[0].equals("give")
                || words[0].equals("release") || words[0].equals("attack"))) {
            out.println(act(player, line.split(" ")));
        } else if (words[0].equals("join") && words.length == 2) {
            join(words[1]);
        } else if (words[0].equals("as") && words.length == 3) {
            // The line runs as the named player, so "as Alex break 1 64 2" breaks that block as
            // Alex.
            handle(words[1], words[2]);
        } else {
            out.println("Unknown line: " + line + " (try /command, tick [n], place <x> <y> <z> <block>, use [<x> <y> <z>], release, attack <player>, break <x> <y> <z>, give <item> [count], join <name>, as <name> <line>, quit)");
        }
    }
}
