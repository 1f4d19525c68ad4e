/*
 * Starts the client once per JVM on first use and drives it the way a player would: each line goes
 * through Main.input followed by one tick, frames are rendered to read back drawn texts, and joins
 * go through joinWorld. Standard output is copied into a shared buffer from start-up on, so
 * printed() returns what the client wrote since the buffer was last emptied. All state is static,
 * and client() is synchronized so start-up runs only once.
 */
package de.syrebex.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.world.level.GameType;

/** The mod started once per test run as the stand-in client starts it, and driven as its player would. */
final class Game {
    /**
     * Written from whatever thread prints, so every access locks on the buffer itself.
     */
    private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();
    private static Minecraft client;

    private Game() {}

    /** The running client; the first call empties the config folder, then starts the client with the mod. */
    static synchronized Minecraft client() {
        if (client == null) {
            Path config = FabricLoader.getInstance().getConfigDir();
            try (Stream<Path> files = Files.walk(config)) {
                // Reverse order deletes files before the folders that hold them; the config folder
                // itself is kept.
                files.sorted(Comparator.reverseOrder()).filter(file -> !file.equals(config)).forEach(file -> file.toFile().delete());
            } catch (IOException failure) {
                throw new IllegalStateException(failure);
            }
            PrintStream console = System.out;
            // Tees every byte to the old console and to PRINTED, with autoflush on.
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    console.write(b);
                    synchronized (PRINTED) { PRINTED.write(b); }
                }
            }, true, StandardCharsets.UTF_8));
            client = Main.start();
        }
        return client;
    }

    /** A line as the player types it (chat or command; with a screen open: click, key, type or esc), then a tick. */
    static void input(String line) {
        Main.input(client(), line);
        // One tick after every line, so its effect is in place when the caller looks.
        ticks(1);
    }

    static void ticks(int count) {
        for (int i = 0; i < count; i++) client().tick();
    }

    static Screen screen() {
        return client().gui.screen();
    }

    /** Draws one frame as the client does and returns the texts drawn in it. */
    static List<String> frame() {
        // Renders with the fixed DeltaTracker.ONE, so frames do not depend on timing.
        client().gameRenderer.render(DeltaTracker.ONE, 0, 0);
        return client().gameRenderer.mainRenderTarget().frame.drawn(GuiGraphicsExtractor.Text.class).stream().map(GuiGraphicsExtractor.Text::text).toList();
    }

    /** Joins a world: a stand-in server at that address, or singleplayer for null. */
    static void join(String host) {
        // A null host passes null server data, which joins singleplayer.
        client().joinWorld("minecraft:overworld", GameType.SURVIVAL, host == null ? null : new ServerData(host, host));
        ticks(1);
    }

    /** What the client printed since the last call. */
    static String printed() {
        synchronized (PRINTED) {
            String text = PRINTED.toString(StandardCharsets.UTF_8);
            // Reset inside the lock, so no bytes written between reading and clearing are lost.
            PRINTED.reset();
            return text;
        }
    }
}
