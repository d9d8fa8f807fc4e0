// Stand-in for Minecraft 26.x's client entry, doing the part of Minecraft and Fabric Loader the
// mod needs: it loads the mod through fabric.mod.json, fires CLIENT_STARTED, opens a singleplayer
// world, runs client ticks and takes the player's input, one line at a time, from standard input.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.tr7zw.entityculling.EntityCullingModBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ScreenDriver;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.phys.Vec3;
import net.minecraft.server.players.NameAndId;

import dev.evdatra.XRayClient;
import dev.evdatra.render.HighlightCache;

public final class Main {
    private static final long WINDOW = 1L;
    private static final int LOADED_RADIUS = 4;

    private final Minecraft minecraft;
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final FabricClientCommandSource source;

    private Main(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.source = () -> minecraft;
    }

    /**
     * Arguments: --gameDir DIR (default ./run), --mods id[=version],... (other mods "installed"),
     * --shaderpack (Iris has a shader pack on).
     */
    public static void main(String[] args) throws IOException {
        boot(args).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Starts the game with the mod and opens the singleplayer world; input() then drives it. */
    public static Main boot(String... args) {
        // Like the real game, one start per process: the mod keeps its state in statics.
        if (Minecraft.getInstance() != null) throw new IllegalStateException("The game already runs in this JVM");
        // The game's own default game directory is the working directory; this stub defaults to
        // run.
        Path gameDir = Path.of("run");
        String mods = "";
        boolean shaderPack = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(args[++i]);
                case "--mods" -> mods = args[++i];
                case "--shaderpack" -> shaderPack = true;
                // An unknown argument stops the start here, while the game's option parser ignores
                // unrecognized options and only reports them.
                default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        FabricLoader loader = FabricLoader.start(gameDir.toAbsolutePath());
        for (String mod : mods.split(",")) {
            if (mod.isBlank()) continue;
            String[] parts = mod.trim().split("=", 2);
            loader.addMod(parts[0], parts.length > 1 ? parts[1] : "1.0.0");
        }
        if (shaderPack) IrisApi.getInstance().setShaderPackInUse(true);
        // Entity Culling's own start, when it counts as installed.
        if (loader.isModLoaded("entityculling")) EntityCullingModBase.instance = new EntityCullingModBase();
        Main game = new Main(new Minecraft(gameDir.toAbsolutePath()));
        game.start(loader);
        return game;
    }

    private void start(FabricLoader loader) {
        for (ClientModInitializer mod : loader.getEntrypoints("client", ClientModInitializer.class)) mod.onInitializeClient();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new net.minecraft.commands.CommandBuildContext() {});
        minecraft.options.load();
        // What KeyMappingMixin does at the head of KeyMapping.setAll in the real game.
        XRayClient.repairLegacyKeyMappings();
        KeyMapping.setAll();
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(minecraft);
        // The game shows the title screen after starting; this stub joins a world at once, with no
        // title screen or world loading.
        openWorld();
        tick(1);
    }

    private void openWorld() {
        // In the game the client builds its level and player from the server's packets; here
        // client and server each load the same area directly, with no connection between them.
        ClientLevel level = new ClientLevel(Level.OVERWORLD, new ChunkGenerator());
        LocalPlayer player = new LocalPlayer(level, NameAndId.createOffline("Player"));
        IntegratedServer server = new IntegratedServer(player.nameAndId());
        minecraft.setSingleplayerServer(server);
        server.overworld().loadArea(0, 0, LOADED_RADIUS);
        level.loadArea(0, 0, LOADED_RADIUS);
        player.setPos(8.5, 64, 8.5);
        minecraft.level = level;
        minecraft.player = player;
        // What HighlightLevelMixin does on each chunk load in the real game (no Mixin runtime here).
        for (LevelChunk chunk : level.loadedChunks()) HighlightCache.loaded(level, chunk.getPos());
        System.out.println("Joined singleplayer world at 8.5 64 8.5");
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            minecraft.runTasks();
            IntegratedServer server = minecraft.getSingleplayerServer();
            if (server != null) server.tickServer();
            // Only END_CLIENT_TICK fires here, and the server ticks inside the client's loop; the
            // game also fires START_CLIENT_TICK, and its integrated server ticks on a thread of
            // its own.
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
        }
    }

    private void run(BufferedReader in) throws IOException {
        // Input comes from lines of standard input rather than from the game window; a line that
        // throws only prints its error, and reading goes on.
        for (String line; (line = in.readLine()) != null; ) {
            // Trailing spaces stay: they are part of what the player typed.
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                input(line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
    }

    /** One line of the player's input (see the README for the words). */
    public void input(String line) throws IOException {
        if (line.startsWith("/")) {
            chat(line.substring(1));
            return;
        }
        String[] words = line.strip().split("\\s+");
        String rest = line.substring(words[0].length()).strip();
        Screen screen = minecraft.gui.screen();
        switch (words[0]) {
            case "suggest" -> dispatcher.getCompletionSuggestions(line.substring(line.indexOf('/') + 1), source).join().getList()
                    .forEach(suggestion -> System.out.println("  " + suggestion.getText()));
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "key" -> press(words[1]);
            case "bind" -> {
                KeyMapping mapping = mapping(words[1]);
                mapping.setKey(InputConstants.getKey(words[2]));
                KeyMapping.resetMapping();
                minecraft.options.save();
                System.out.println(mapping.getName() + " = " + mapping.saveString());
            }
            case "place" -> place(pos(words, 1), words[4]);
            case "spawn" -> spawn(words);
            case "move" -> minecraft.player.setPos(d(words[1]), d(words[2]), d(words[3]));
            case "aim" -> {
                minecraft.hitResult = minecraft.player.aimAt(Vec3.atCenterOf(pos(words, 1)), 5.0);
                System.out.println("aiming at " + minecraft.hitResult.getType());
            }
            case "structure" -> structure(words);
            case "modmenu" -> {
                List<ModMenuApi> apis = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class);
                minecraft.gui.setScreen(apis.get(0).getModConfigScreenFactory().create(screen));
                System.out.println("screen: " + describe(minecraft.gui.screen()));
            }
            case "screen" -> System.out.println("screen: " + describe(screen));
            case "widgets" -> ScreenDriver.describeWidgets(requireScreen(screen)).forEach(w -> System.out.println("  " + w));
            case "click" -> {
                boolean clicked = ScreenDriver.clickWidget(requireScreen(screen), rest);
                System.out.println(clicked ? "clicked " + rest : "no widget " + rest);
                System.out.println("screen: " + describe(minecraft.gui.screen()));
            }
            case "slide" -> {
                String label = rest.substring(0, rest.lastIndexOf(' '));
                boolean clicked = ScreenDriver.clickWidget(requireScreen(screen), label, d(words[words.length - 1]));
                System.out.println(clicked ? "moved " + label : "no widget " + label);
            }
            case "type" -> rest.codePoints().forEach(c -> minecraft.keyboardHandler.charTyped(WINDOW, new CharacterEvent(c)));
            case "enter" -> pressKey(InputConstants.KEY_RETURN);
            case "escape" -> pressKey(InputConstants.KEY_ESCAPE);
            case "backspace" -> pressKey(InputConstants.KEY_BACKSPACE);
            case "tab" -> pressKey(InputConstants.KEY_TAB);
            case "clipboard" -> {
                if (!rest.isEmpty()) minecraft.keyboardHandler.setClipboard(rest);
                System.out.println("clipboard: " + minecraft.keyboardHandler.getClipboard());
            }
            case "screenshot" -> {
                Path file = Path.of(rest);
                if (screen != null) ScreenDriver.saveScreenshot(screen, file);
                else ScreenDriver.saveImage(file, minecraft.gui.guiWidth(), minecraft.gui.guiHeight(),
                        graphics -> minecraft.gui.extractRenderState(graphics, DeltaTracker.ZERO));
                System.out.println("saved " + file);
            }
            case "hud" -> ScreenDriver.saveImage(Path.of(rest.isEmpty() ? "hud.png" : rest), minecraft.gui.guiWidth(), minecraft.gui.guiHeight(),
                    graphics -> HudElementRegistry.extractAll(graphics, DeltaTracker.ZERO));
            default -> System.out.println("unknown input: " + words[0]);
        }
    }

    private void chat(String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            minecraft.gui.hud.getChat().addClientSystemMessage(Component.literal(e.getMessage()));
        }
    }

    /** A binding name presses the binding's key; a key name (key.keyboard.88, key.mouse.left) presses that key. */
    private void press(String name) {
        KeyMapping mapping = KeyMapping.get(name);
        InputConstants.Key key = InputConstants.getKey(mapping != null ? mapping.saveString() : name);
        if (key.equals(InputConstants.UNKNOWN)) {
            System.out.println(name + " is not bound to a key");
            return;
        }
        if (key.getType() == InputConstants.Type.MOUSE) {
            KeyMapping.click(key);
        } else {
            pressKey(key.getValue());
        }
    }

    private void pressKey(int code) {
        // Scancode and modifier bits are always zero, so no modifier such as Shift counts as held,
        // unlike key events from a real window.
        KeyEvent event = new KeyEvent(code, 0, 0);
        // What FullbrightKeyMixin does at the head of KeyboardHandler.keyPress in the real game.
        if (!XRayClient.handlePriorityKey(minecraft, KeyboardHandler.PRESS, event)) {
            minecraft.keyboardHandler.keyPress(WINDOW, KeyboardHandler.PRESS, event);
        }
        // The release follows the press at once, with no tick in between.
        minecraft.keyboardHandler.keyPress(WINDOW, KeyboardHandler.RELEASE, event);
    }

    private void place(BlockPos pos, String id) {
        BlockState state = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id)).defaultBlockState();
        // The block is set on the client and server levels separately; in the game the client
        // level only learns of it from the server.
        minecraft.level.setBlock(pos, state);
        ServerLevel server = minecraft.getSingleplayerServer().overworld();
        server.setBlock(pos, state);
        // What HighlightLevelMixin does on each block update in the real game.
        HighlightCache.changed(minecraft.level, pos);
        System.out.println("placed " + id + " at " + pos.toShortString());
    }

    private void spawn(String[] words) {
        Identifier type = Identifier.parse(words[1]);
        double x = d(words[2]), y = d(words[3]), z = d(words[4]);
        Entity entity = type.getPath().equals("item")
                ? new ItemEntity(minecraft.level, x, y, z, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(words[5]))))
                : BuiltInRegistries.ENTITY_TYPE.getValue(type).create(minecraft.level);
        entity.setPos(x, y, z);
        // The entity joins the client level only, with no counterpart on the server, unlike the
        // game, where entities come from the server.
        minecraft.level.addEntity(entity);
        System.out.println("spawned " + type + " #" + entity.getId());
    }

    private void structure(String[] words) {
        BlockPos pos = pos(words, 2);
        BoundingBox box = new BoundingBox(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 15, pos.getY() + 10, pos.getZ() + 15);
        minecraft.getSingleplayerServer().overworld().addStructure(Identifier.parse(words[1]), new StructurePiece(box));
        System.out.println("structure " + words[1] + " at " + pos.toShortString());
    }

    private static KeyMapping mapping(String name) {
        KeyMapping mapping = KeyMapping.get(name);
        if (mapping == null) throw new IllegalArgumentException("no key binding " + name);
        return mapping;
    }

    private static Screen requireScreen(Screen screen) {
        if (screen == null) throw new IllegalStateException("no screen is open");
        return screen;
    }

    private static String describe(Screen screen) {
        return screen == null ? "none" : screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"";
    }

    private static BlockPos pos(String[] words, int from) {
        return BlockPos.containing(d(words[from]), d(words[from + 1]), d(words[from + 2]));
    }

    private static double d(String text) {
        return Double.parseDouble(text);
    }
}
