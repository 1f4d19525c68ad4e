// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client, headless. It holds the options, the window
// size, the screen and HUD, the world and player once joined, and runs the 20 ticks a second that Main drives.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Options options;
    public final Font font = Font.DEFAULT;
    public final Gui gui = new Gui(this);
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    /** A 1280x720 window at GUI scale 3: 427x240 GUI pixels. */
    private final Window window = new Window(1280, 720, 3);
    private final GameNarrator narrator = new GameNarrator(this);
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final UUID uuid;
    private ServerData currentServer;
    private volatile boolean running = true;

    /** The player's UUID is that of an offline account with this name. */
    public Minecraft(File gameDirectory, String username) {
        instance = this;
        this.gameDirectory = gameDirectory;
        options = new Options(gameDirectory);
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
    }

    public static synchronized Minecraft getInstance() {
        // On the first call this builds a client named Player, whereas Minecraft's getInstance
        // only returns the instance its constructor stored.
        if (instance == null) new Minecraft(FabricLoader.getInstance().getGameDir().toFile(), "Player");
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public GameNarrator getNarrator() {
        return narrator;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this);
    }

    /** The connection of the joined world, or null. */
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    /** The multiplayer server joined, or null (also in singleplayer). */
    public ServerData getCurrentServer() {
        return currentServer;
    }

    /** Offline accounts have no chat filtering. */
    public boolean isTextFilteringEnabled() {
        return false;
    }

    /** Runs the task at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** Enters a world (server null: singleplayer): a new level, a player standing at 0.5/64/0.5 on
     * the 16x16 stone floor the server sends first (y 63), then JOIN. */
    public void joinWorld(String dimension, GameType gameType, ServerData server) {
        disconnect();
        currentServer = server;
        level = new ClientLevel(RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY), dimension, particleEngine);
        particleEngine.setLevel(level);
        for (int x = -8; x < 8; x++) for (int z = -8; z < 8; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        ClientPacketListener connection = new ClientPacketListener(this);
        player = new LocalPlayer(uuid, gameType, connection);
        player.setPos(0.5, 64, 0.5);
        gameMode = new MultiPlayerGameMode();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, new PacketSender() {}, this);
    }

    /** Leaves the world, if in one: DISCONNECT, then no level or player. */
    public void disconnect() {
        ClientPacketListener connection = getConnection();
        if (connection != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        player = null;
        level = null;
        gameMode = null;
        currentServer = null;
        particleEngine.setLevel(null);
    }

    /** One client tick: queued tasks, the open screen, the HUD, the held items and particles, then END_CLIENT_TICK. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        Screen screen = gui.screen();
        if (screen != null) {
            screen.tick();
            ScreenEvents.afterTick(screen).invoker().afterTick(screen);
        }
        gui.hud.tick();
        gameRenderer.tick();
        if (level != null) particleEngine.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
