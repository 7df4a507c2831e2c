// Plain stand-in for the game's launcher: boots the mod on the stand-in host, opens the title screen, makes a flat world and runs commands one a line.
package host;

import dan200.computercraft.api.lua.HostLua;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.PeripheralCapability;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.caffeinemc.mods.sodium.api.config.HostSodiumOptions;
import net.caffeinemc.mods.sodium.api.config.structure.ModOptionsBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionGroupBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionPageBuilder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.HostModLoader;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.HostNetwork;

import org.lwjgl.glfw.GLFW;

/**
 * {@code HostRunner [--world DIR] [--mods a,b,c] [script]}: config/ goes under the working
 * directory, the world folder defaults to world/. Tests call {@link #start(List)} and then
 * {@link #run(String)}, which returns exactly what the program prints for that line. The mod is
 * booted once per JVM (its registries are static); each start makes a new server and world.
 */
public final class HostRunner {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    private final MinecraftServer server;
    private final ModContainer container;
    private final Path script;
    private String bootLog = "";
    private ServerPlayer player;
    private boolean running = true;
    /** The peripheral a computer beside each block has attached; kept while a new lookup equals it. */
    private final Map<BlockPos, IPeripheral> attached = new HashMap<>();

    private HostRunner(MinecraftServer server, ModContainer container, Path script) {
        this.server = server;
        this.container = container;
        this.script = script;
    }

    public static void main(String[] args) throws IOException {
        HostRunner runner;
        try {
            runner = start(Arrays.asList(args));
        } catch (IllegalArgumentException | IllegalStateException failure) {
            System.err.println("error: " + failure.getMessage());
            System.exit(2);
            return;
        }
        System.out.print(runner.bootLog());
        boolean echo = runner.script != null || System.console() == null;
        try (BufferedReader in = runner.script != null ? Files.newBufferedReader(runner.script)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; runner.running() && (line = in.readLine()) != null; System.out.flush()) {
                String result = runner.run(line);
                System.out.print((echo ? "> " + line.strip() + "\n" : "") + result);
            }
        }
        System.exit(0);
    }

    /** Boots the mod, opens the title screen, starts the server and adds player "Dev" (unless the save has it). */
    public static HostRunner start(List<String> args) {
        Path world = Path.of("world");
        Set<String> mods = new LinkedHashSet<>();
        Path script = null;
        for (int i = 0; i < args.size(); i++) {
            String arg = args.get(i);
            if (arg.equals("--world") && i + 1 < args.size()) world = Path.of(args.get(++i));
            else if (arg.equals("--mods") && i + 1 < args.size()) {
                for (String id : args.get(++i).split(",")) if (!id.isBlank()) mods.add(id.strip().toLowerCase(Locale.ROOT));
            } else if (arg.startsWith("--")) throw new IllegalArgumentException("usage: [--world DIR] [--mods a,b,c] [script]");
            else script = Path.of(arg);
        }
        if (script != null && !Files.isRegularFile(script)) throw new IllegalArgumentException("no script file " + script);
        // The event bus logs through log4j-api alone: use its plain logger, without the "no implementation" notice.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
        ModList.hostSetLoaded(mods);
        String modId = modIdFromToml();
        Class<?> modClass = HostFrame.annotatedClasses(MODS_TOML, "Lnet/neoforged/fml/common/Mod;").stream()
                .filter(type -> type.isAnnotationPresent(Mod.class) && type.getAnnotation(Mod.class).value().equals(modId))
                .findFirst().orElseThrow(() -> new IllegalStateException("no @Mod(\"" + modId + "\") class found"));
        // Builds the @Mod class (its configs load from config/ here), subscribes the @EventBusSubscriber classes, fires the events.
        ModContainer container = HostModLoader.boot(modClass.getPackageName());
        int baked = HostModels.bake();
        StringBuilder log = new StringBuilder("loaded " + modId + " (" + modClass.getName() + "), optional mods: "
                + (mods.isEmpty() ? "none" : String.join(",", mods)) + "\n");
        log.append(HostFrame.registrySummary(container)).append(", baked block models ").append(baked).append('\n');
        log.append(HostModels.report());
        Minecraft mc = Minecraft.getInstance();
        // Closing a container screen tells the server: what was sent before arrives first, then the menu closes on both sides.
        net.minecraft.client.gui.screens.inventory.AbstractContainerScreen.hostOnClose = closing -> {
            HostNetwork.deliver();
            if (mc.player != null) mc.player.closeContainer();
        };
        mc.setScreen(new TitleScreen());
        log.append("screen: ").append(describeScreen(mc.screen)).append('\n');
        HostRunner runner = new HostRunner(MinecraftServer.hostStart(world.toAbsolutePath()), container, script);
        ServerPlayer dev = runner.server.hostPlayer("Dev");
        runner.switchTo(dev != null ? dev : runner.server.hostAddPlayer("Dev"));
        log.append("world ").append(world.toAbsolutePath()).append(", player Dev at ").append(runner.player.blockPosition().toShortString()).append('\n');
        runner.bootLog = log.toString();
        return runner;
    }

    public String bootLog() { return bootLog; }
    public boolean running() { return running && Minecraft.getInstance().isRunning(); }
    public MinecraftServer server() { return server; }
    public ServerPlayer player() { return player; }

    /** Runs one command line and returns its output (lines ending in newlines); "" for blank lines and # comments. */
    public String run(String commandLine) {
        String line = commandLine.strip();
        if (line.isEmpty() || line.startsWith("#")) return "";
        Minecraft mc = Minecraft.getInstance();
        Screen before = mc.screen;
        List<String> out = new ArrayList<>();
        try {
            out.add(execute(line));
            // The game draws a frame between inputs, so what a screen rebuilds while drawing is in place for the next command.
            if (mc.screen != null) mc.screen.hostRender();
        } catch (Throwable failure) {
            Throwable cause = failure;
            while (cause.getCause() != null && (cause.getMessage() == null || cause instanceof java.lang.reflect.InvocationTargetException)) cause = cause.getCause();
            boolean plain = cause instanceof CommandError || cause instanceof LuaException;
            out.add("error: " + (plain ? "" : cause.getClass().getSimpleName() + (cause.getMessage() == null ? "" : ": ")) + (cause.getMessage() == null ? "" : cause.getMessage()));
            if (!plain) failure.printStackTrace();
        }
        for (ServerPlayer each : server.hostPlayers()) {
            String prefix = each == player ? "" : "[" + each.getScoreboardName() + "] ";
            for (String message : each.hostTakeMessages()) out.add("message: " + prefix + message);
            for (String message : each.hostClient().hostTakeMessages()) out.add("message: " + prefix + message);
        }
        if (mc.screen != before && !out.get(0).startsWith("screen: ")) out.add("screen: " + describeScreen(mc.screen));
        StringBuilder text = new StringBuilder();
        for (String each : out) if (!each.isEmpty()) text.append(each).append('\n');
        return text.toString();
    }

    /** A refused command: printed as "error: message" without a stack trace. */
    static final class CommandError extends RuntimeException {
        CommandError(String message) { super(message); }
    }

    private String execute(String line) throws Exception {
        Args a = new Args(line.split("\\s+"), line);
        String name = a.words[0].toLowerCase(Locale.ROOT);
        Minecraft mc = Minecraft.getInstance();
        ServerLevel level = server.overworld();
        return switch (name) {
            case "give" -> give(new ItemStack(item(a.word(1)), a.size() > 2 ? a.integer(2) : 1));
            case "sneak" -> {
                boolean on = a.onOff(1);
                player.setShiftKeyDown(on);
                player.hostClient().setShiftKeyDown(on);
                mc.hostShiftDown = on;
                yield "sneak " + (on ? "on" : "off");
            }
            case "creative" -> {
                boolean on = a.onOff(1);
                player.hostSetCreative(on);
                player.hostClient().hostSetCreative(on);
                yield "creative " + (on ? "on" : "off");
            }
            case "player" -> {
                ServerPlayer found = server.hostPlayer(a.word(1));
                switchTo(found != null ? found : server.hostAddPlayer(a.word(1)));
                yield "player " + a.word(1) + (found == null ? " (new)" : "") + " at " + player.blockPosition().toShortString();
            }
            case "pos" -> {
                player.setPos(a.vec(1));
                player.hostClient().setPos(a.vec(1));
                followCamera();
                yield String.format(Locale.ROOT, "pos %.2f %.2f %.2f", player.getX(), player.getY(), player.getZ());
            }
            case "look" -> {
                player.hostLookAt(a.vec(1));
                player.hostClient().hostLookAt(a.vec(1));
                followCamera();
                yield String.format(Locale.ROOT, "look yaw %.1f pitch %.1f", player.getYRot(), player.getXRot());
            }
            case "place", "use" -> {
                if (a.size() == 1 && name.equals("use")) yield "use: " + player.hostUse() + held();
                BlockPos pos = a.pos(1);
                Direction face = a.face(4);
                List<BlockPos> watched = List.of(pos, pos.relative(face));
                List<BlockState> was = watched.stream().map(level::getBlockState).toList();
                int drops = level.hostDrops().size();
                StringBuilder text = new StringBuilder(name + ": " + player.hostUseOn(pos, face));
                for (int i = 0; i < watched.size(); i++) {
                    BlockState now = level.getBlockState(watched.get(i));
                    if (!now.equals(was.get(i))) text.append("; ").append(watched.get(i).toShortString()).append(" = ").append(now);
                }
                yield text + held() + dropsSince(level, drops);
            }
            case "break" -> {
                BlockState was = level.getBlockState(a.pos(1));
                int drops = level.hostDrops().size();
                yield (player.hostBreak(a.pos(1)) ? "broke " + was : "nothing broken at " + a.pos(1).toShortString())
                        + dropsSince(level, drops);
            }
            case "set" -> {
                BlockState state = ServerLevel.hostStateFromString(a.word(4));
                if (state.isAir() && !a.word(4).endsWith("air")) throw new CommandError("unknown block " + a.word(4));
                level.setBlock(a.pos(1), state, Block.UPDATE_ALL);
                level.hostFlushToClient();
                yield "set " + a.pos(1).toShortString() + " " + level.getBlockState(a.pos(1));
            }
            case "tick" -> {
                int n = a.size() > 1 ? a.integer(1) : 1;
                for (int i = 0; i < n; i++) tick();
                yield "ticked " + n + " (game time " + level.getGameTime() + ")";
            }
            case "inspect" -> inspect(a.pos(1));
            case "screen" -> "screen: " + describeScreen(mc.screen) + widgets(mc.screen);
            case "click" -> "click " + handled(screen().hostMouseClicked(a.number(1), a.number(2), a.size() > 3 ? mouseButton(a.word(3)) : 0));
            case "drag" -> "drag " + handled(screen().hostMouseDragged(a.number(1), a.number(2), a.number(3), a.number(4), 0));
            case "scroll" -> "scroll " + handled(screen().hostMouseScrolled(a.number(1), a.number(2), a.number(3)));
            case "type" -> {
                screen().hostType(a.rest(1));
                yield "typed " + a.rest(1).length() + " characters";
            }
            case "key" -> key(a.word(1));
            case "shot" -> {
                screen().hostShot(Path.of(a.rest(1)));
                yield "shot " + a.rest(1);
            }
            case "close" -> {
                screen().onClose();
                yield "closed";
            }
            case "options" -> options(a);
            case "render" -> HostFrame.render(player.hostClient(), Path.of(a.rest(1)));
            case "computer" -> computer(a);
            case "save" -> {
                server.hostSave();
                yield "saved " + server.hostWorldDir();
            }
            case "load" -> {
                server.hostLoad();
                level.hostFlushToClient();
                ServerPlayer same = server.hostPlayer(player.getScoreboardName());
                if (same != null) switchTo(same);
                yield "loaded " + server.hostWorldDir();
            }
            case "quit" -> {
                running = false;
                yield "bye";
            }
            default -> throw new CommandError("unknown command " + name);
        };
    }

    private void switchTo(ServerPlayer next) {
        player = next;
        Minecraft.getInstance().level = server.hostClientLevel();
        Minecraft.getInstance().player = next.hostClient();
        followCamera();
    }

    /** The game moves the camera to the player's eyes every frame: here when the player moves or turns and after each tick. */
    private void followCamera() {
        var eyes = player.hostClient();
        Minecraft.getInstance().gameRenderer.getMainCamera().hostSet(eyes.getEyePosition(), eyes.getYRot(), eyes.getXRot());
    }

    /** One game tick on both sides: client tick Pre, server tick (menu data, client level), payloads, screen tick, client tick Post. */
    private void tick() {
        // Client and server tick in turn on one thread here, while the game's integrated server
        // ticks on a thread of its own.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        server.hostTick();
        HostNetwork.deliver();
        server.overworld().hostFlushToClient();
        Minecraft.getInstance().hostTick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        followCamera();
    }

    /** Into the main hand: merged with the held stack, else the held slot if empty, else the first empty hotbar slot is selected. */
    private String give(ItemStack stack) {
        Inventory inventory = player.getInventory();
        ItemStack hand = inventory.getSelectedItem();
        String label = stack.getCount() + " " + stack.getItem();
        if (hand.isEmpty()) inventory.setSelectedItem(stack);
        else if (ItemStack.isSameItemSameComponents(hand, stack)) hand.grow(stack.getCount());
        else {
            int free = 0;
            while (free < Inventory.SELECTION_SIZE && !inventory.getItem(free).isEmpty()) free++;
            if (free == Inventory.SELECTION_SIZE) throw new CommandError("hotbar full");
            inventory.setSelectedSlot(free);
            inventory.setItem(free, stack);
        }
        player.hostClient().getInventory().setSelectedSlot(inventory.getSelectedSlot());
        return "gave " + label + " to " + player.getScoreboardName() + held();
    }

    /** One "drop N item" line for each drop the level made after the first {@code from}. */
    private static String dropsSince(Level level, int from) {
        StringBuilder text = new StringBuilder();
        List<Level.HostDrop> all = level.hostDrops();
        for (Level.HostDrop drop : all.subList(Math.min(from, all.size()), all.size())) {
            text.append("\ndrop ").append(drop.stack().getCount()).append(' ').append(drop.stack().getItem());
        }
        return text.toString();
    }

    private String held() {
        ItemStack hand = player.getMainHandItem();
        return " (holding " + (hand.isEmpty() ? "nothing" : hand.getCount() + " " + hand.getItem()) + ")";
    }

    /** An item id; without a namespace the mod's own first, then the game's. */
    private Item item(String id) {
        Item item = Item.hostById(id.contains(":") ? id : container.getModId() + ":" + id);
        if (item == null && !id.contains(":")) item = Item.hostById(id);
        if (item == null) throw new CommandError("unknown item " + id);
        return item;
    }

    private String inspect(BlockPos pos) {
        ServerLevel level = server.overworld();
        StringBuilder text = new StringBuilder("server " + pos.toShortString() + ": " + level.getBlockState(pos) + " light " + level.hostBlockLight(pos));
        BlockEntity entity = level.getBlockEntity(pos);
        if (entity != null) text.append("\nserver nbt: ").append(entity.saveWithoutMetadata(level.registryAccess()));
        text.append("\nclient: ").append(server.hostClientLevel().getBlockState(pos));
        String colours = HostFrame.clientColours(server.hostClientLevel(), pos);
        if (colours != null) text.append("\nclient colours (tints 0-15): ").append(colours);
        return text.toString();
    }

    private static Screen screen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) throw new CommandError("no screen open");
        return screen;
    }

    private static String handled(boolean handled) { return handled ? "handled" : "not handled"; }

    static String describeScreen(Screen screen) {
        return screen == null ? "none" : screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"";
    }

    private static String widgets(Screen screen) {
        if (screen == null) return "";
        StringBuilder text = new StringBuilder();
        List<AbstractWidget> all = screen.hostWidgets();
        for (int i = 0; i < all.size(); i++) {
            AbstractWidget w = all.get(i);
            Class<?> kind = w.getClass();
            while (kind.isAnonymousClass()) kind = kind.getSuperclass();
            text.append(String.format(Locale.ROOT, "\n  %d: %s [%d,%d %dx%d] \"%s\"", i, kind.getSimpleName(), w.getX(), w.getY(),
                    w.getWidth(), w.getHeight(), w.getMessage() == null ? "" : w.getMessage().getString()));
            if (w instanceof EditBox box) text.append(" value=\"").append(box.getValue()).append('"');
            text.append(w.active ? "" : " inactive").append(w.visible ? "" : " hidden");
        }
        return text.toString();
    }

    private static int mouseButton(String word) {
        return switch (word.toLowerCase(Locale.ROOT)) {
            case "left", "0" -> 0;
            case "right", "1" -> 1;
            case "middle", "2" -> 2;
            default -> throw new CommandError("bad mouse button " + word);
        };
    }

    /** key NAME with optional shift+/ctrl+/alt+ prefixes, e.g. space, escape, enter, ctrl+a, shift+tab, f3. */
    private static String key(String spec) {
        int modifiers = 0;
        String[] parts = spec.length() > 1 ? spec.split("\\+") : new String[] {spec};
        for (int i = 0; i < parts.length - 1; i++) {
            modifiers |= switch (parts[i].toLowerCase(Locale.ROOT)) {
                case "shift" -> GLFW.GLFW_MOD_SHIFT;
                case "ctrl", "control" -> GLFW.GLFW_MOD_CONTROL;
                case "alt" -> GLFW.GLFW_MOD_ALT;
                default -> throw new CommandError("unknown modifier " + parts[i]);
            };
        }
        int code = KeyEvent.hostKeyByName(parts[parts.length - 1]);
        if (code == GLFW.GLFW_KEY_UNKNOWN) throw new CommandError("unknown key " + parts[parts.length - 1]);
        return "key " + spec + " " + handled(screen().hostKeyPressed(code, modifiers));
    }

    private String options(Args a) {
        Minecraft mc = Minecraft.getInstance();
        if (a.word(1).equals("video")) {
            mc.setScreen(new VideoSettingsScreen(mc.screen, mc.options));
            return "screen: " + describeScreen(mc.screen) + widgets(mc.screen);
        }
        if (!a.word(1).equals("sodium")) throw new CommandError("options video | options sodium [option value]");
        if (!ModList.get().isLoaded("sodium")) throw new CommandError("sodium not loaded (start with --mods sodium)");
        if (a.size() > 2) {
            try {
                if (a.size() > 3) HostSodiumOptions.set(a.word(2), a.rest(3));
            } catch (IllegalArgumentException refused) {
                throw new CommandError(refused.getMessage());
            }
            OptionBuilder<?, ?> option = HostSodiumOptions.find(a.word(2));
            if (option == null) throw new CommandError("unknown option " + a.word(2));
            return option.hostId() + " = " + option.hostDisplay();
        }
        StringBuilder text = new StringBuilder();
        for (ModOptionsBuilder mod : HostSodiumOptions.mods()) {
            text.append(text.isEmpty() ? "" : "\n").append("mod ").append(mod.hostModId()).append(" \"").append(text(mod.hostName())).append('"');
            for (OptionPageBuilder page : mod.hostPages()) {
                text.append("\n page \"").append(text(page.hostName())).append('"');
                for (OptionGroupBuilder group : page.hostGroups()) {
                    text.append("\n  group \"").append(text(group.hostName())).append('"');
                    for (OptionBuilder<?, ?> option : group.hostOptions()) {
                        text.append("\n   ").append(option.hostId()).append(" \"").append(text(option.hostName()))
                                .append("\" = ").append(option.hostDisplay()).append(option.hostEnabled() ? "" : " (disabled)");
                    }
                }
            }
        }
        return text.isEmpty() ? "no sodium options registered" : text.toString();
    }

    private static String text(net.minecraft.network.chat.Component component) {
        return component == null ? "" : component.getString();
    }

    /** computer X Y Z [function [args...]]: without a function lists the peripheral's functions. */
    private String computer(Args a) throws LuaException {
        if (!ModList.get().isLoaded("computercraft")) throw new CommandError("computercraft not loaded");
        ServerLevel level = server.overworld();
        IPeripheral peripheral = level.getCapability(PeripheralCapability.get(), a.pos(1), null);
        for (Direction side : Direction.values()) if (peripheral == null) peripheral = level.getCapability(PeripheralCapability.get(), a.pos(1), side);
        if (peripheral == null) throw new CommandError("no peripheral at " + a.pos(1).toShortString());
        IPeripheral kept = attached.get(a.pos(1));
        if (kept != null && kept.equals(peripheral)) peripheral = kept;
        else attached.put(a.pos(1), peripheral);
        if (a.size() < 5) return peripheral.getType() + ": " + String.join(", ", HostLua.functions(peripheral));
        Object[] results = HostLua.call(peripheral, a.word(4), HostLua.parseArgs(a.size() > 5 ? a.rest(5) : ""));
        level.hostFlushToClient();
        return HostLua.format(results);
    }

    /** The first modId of the [[mods]] list in META-INF/neoforge.mods.toml on the class path. */
    static String modIdFromToml() {
        Pattern modId = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
        try {
            for (URL url : Collections.list(HostRunner.class.getClassLoader().getResources(MODS_TOML))) {
                try (InputStream in = url.openStream()) {
                    String toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    Matcher m = modId.matcher(toml.substring(Math.max(0, toml.indexOf("[[mods]]"))));
                    if (m.find()) return m.group(1);
                }
            }
        } catch (IOException failure) {
            throw new IllegalStateException("cannot read " + MODS_TOML, failure);
        }
        throw new IllegalStateException("no " + MODS_TOML + " with a modId on the class path");
    }

    /** The words of a command line, parsed on demand. */
    private record Args(String[] words, String line) {
        int size() { return words.length; }

        String word(int i) {
            if (i >= words.length) throw new CommandError(words[0] + ": missing argument " + i);
            return words[i];
        }

        String rest(int i) { word(i); return line.strip().split("\\s+", i + 1)[i]; }
        BlockPos pos(int i) { return new BlockPos(integer(i), integer(i + 1), integer(i + 2)); }
        Vec3 vec(int i) { return new Vec3(number(i), number(i + 1), number(i + 2)); }

        int integer(int i) {
            try { return Integer.parseInt(word(i)); } catch (NumberFormatException e) { throw new CommandError("not a whole number: " + words[i]); }
        }

        double number(int i) {
            try { return Double.parseDouble(word(i)); } catch (NumberFormatException e) { throw new CommandError("not a number: " + words[i]); }
        }

        Direction face(int i) {
            Direction face = Direction.byName(word(i).toLowerCase(Locale.ROOT));
            if (face == null) throw new CommandError("bad face " + words[i] + " (up, down, north, south, east, west)");
            return face;
        }

        boolean onOff(int i) {
            return switch (word(i).toLowerCase(Locale.ROOT)) {
                case "on", "true", "1" -> true;
                case "off", "false", "0" -> false;
                default -> throw new CommandError("expected on or off, got " + words[i]);
            };
        }
    }
}
