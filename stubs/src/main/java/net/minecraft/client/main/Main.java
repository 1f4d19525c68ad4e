// Stand-in for Minecraft's net.minecraft.client.main.Main: the headless client, ticking 20 times a second until stopped.
// Arguments: --gameDir <dir>, --username <name>, --quickPlayMultiplayer <host> (joins a stand-in server at that address).
// Standard input, one line each; with no screen open every line but a key line goes to chat:
//   <text> or /<command>          typed into chat and sent with Enter (without a world only client commands run)
//   key [ctrl+|shift+|alt+]<key>  a key (e, enter, escape, up, f3, key.keyboard.<name> or a GLFW code) to the open
//                                 screen; with none, E opens the inventory, T the chat (with the draft), Q drops the
//                                 held item, bound key mappings fire. ctrl+b cycles the narrator (off/all/chat/system)
//   click [shift+]<label>         left-click on the centre of the open screen's widget with that label (or containing it)
//   click [shift+]<x> <y>         left-click at GUI pixel x/y (the GUI is 427x240), e.g. on a slot
//   type <text>                   types the text into the open screen
//   esc                           Escape
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.NarratorStatus;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.world.level.GameType;

public final class Main {
    private static int mouseX, mouseY;
    /** Set when the JVM is being ended (Ctrl+C): the loop stops and the shutdown waits for it. */
    private static volatile boolean shuttingDown;

    private Main() {}

    /** Starts the client as the game does, without its loop (tests drive it with input and Minecraft.tick). */
    public static Minecraft start(String... args) {
        String gameDir = System.getProperty("fabric.gameDir", "."), username = "Player", host = null;
        for (int i = 0; i + 1 < args.length; i++)
            switch (args[i]) {
                case "--gameDir" -> gameDir = args[++i];
                case "--username" -> username = args[++i];
                case "--quickPlayMultiplayer" -> host = args[++i];
                default -> {}
            }
        System.setProperty("fabric.gameDir", new File(gameDir).getAbsolutePath());
        Minecraft minecraft = new Minecraft(new File(gameDir).getAbsoluteFile(), username);
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) mod.onInitializeClient();
        ClientCommands.getDispatcher();
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(minecraft);
        if (host != null) minecraft.joinWorld("minecraft:overworld", GameType.SURVIVAL, new ServerData(host, host));
        return minecraft;
    }

    public static void main(String[] args) throws Exception {
        Minecraft minecraft = start(args);
        Thread input = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    String typed = line;
                    minecraft.execute(() -> input(minecraft, typed));
                }
            } catch (Exception e) {
                System.err.println("Standard input closed: " + e);
            }
        }, "Input");
        input.setDaemon(true);
        input.start();
        Thread main = Thread.currentThread();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!minecraft.isRunning()) return;
            shuttingDown = true;
            minecraft.stop();
            try {
                main.join(5000);
            } catch (InterruptedException ignored) {
            }
        }));

        long next = System.nanoTime();
        while (minecraft.isRunning()) {
            minecraft.tick();
            minecraft.gameRenderer.render(DeltaTracker.ONE, mouseX, mouseY);
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            else next = System.nanoTime();
        }
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(minecraft);
        minecraft.disconnect();
        if (!shuttingDown) System.exit(0);
    }

    public static void input(Minecraft minecraft, String line) {
        Screen screen = minecraft.gui.screen();
        String[] parts = line.strip().split(" ", 2);
        String command = parts[0], arg = parts.length > 1 ? parts[1] : "";
        if (screen == null && !command.equals("key")) {
            chat(minecraft, line);
            return;
        }
        int modifiers = 0;
        for (String mod; !command.equals("type") && arg.contains("+") && (mod = arg.split("\\+", 2)[0].toLowerCase(Locale.ROOT)).matches("shift|ctrl|alt"); ) {
            modifiers |= mod.equals("shift") ? 1 : mod.equals("ctrl") ? 2 : 4;
            arg = arg.substring(mod.length() + 1);
        }
        switch (command) {
            case "key" -> {
                try {
                    key(minecraft, screen, Options.keyCode(arg), modifiers);
                } catch (IllegalArgumentException e) {
                    System.out.println("[INPUT] " + e.getMessage());
                }
            }
            case "esc" -> key(minecraft, screen, 256, 0);
            case "click" -> click(screen, arg, modifiers);
            case "type" -> arg.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c)));
            default -> System.out.println("[INPUT] a screen is open: use key, click, type or esc");
        }
    }

    private static void key(Minecraft minecraft, Screen screen, int key, int modifiers) {
        if (key == 'B' && (modifiers & 2) != 0) {
            OptionInstance<NarratorStatus> narrator = minecraft.options.narrator();
            narrator.set(NarratorStatus.values()[(narrator.get().ordinal() + 1) % NarratorStatus.values().length]);
            System.out.println("[NARRATOR] Narrator: " + narrator.get());
        } else if (screen != null) screen.keyPressed(new KeyEvent(key, 0, modifiers));
        else if (minecraft.player != null && key == 'E') minecraft.gui.setScreen(new InventoryScreen(minecraft.player));
        else if (minecraft.player != null && key == 'Q') minecraft.gameMode.dropItem(minecraft.player, false);
        else if (minecraft.player != null && key == 'T') minecraft.gui.setScreen(new ChatScreen(minecraft.gui.hud.getChat().getDraft(), true));
        else KeyMapping.click(key, minecraft.options);
    }

    private static void click(Screen screen, String label, int modifiers) {
        if (label.matches("\\d+ \\d+")) {
            String[] xy = label.split(" ");
            click(screen, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]), modifiers);
            return;
        }
        AbstractWidget target = null;
        for (GuiEventListener child : screen.children())
            if (child instanceof AbstractWidget widget) {
                String text = widget.getMessage().getString();
                if (text.equals(label)) {
                    target = widget;
                    break;
                }
                if (target == null && text.toLowerCase(Locale.ROOT).contains(label.toLowerCase(Locale.ROOT))) target = widget;
            }
        if (target == null) {
            System.out.println("[INPUT] no widget labelled " + label);
            return;
        }
        click(screen, target.getX() + target.getWidth() / 2, target.getY() + target.getHeight() / 2, modifiers);
    }

    /** Moves the mouse there (so what is under it is hovered from the next frame on) and left-clicks. */
    private static void click(Screen screen, int x, int y, int modifiers) {
        mouseX = x;
        mouseY = y;
        MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(0, modifiers));
        screen.mouseClicked(event, false);
        screen.mouseReleased(event);
    }

    /** As the player types it: chat opens with the line and Enter sends it. */
    private static void chat(Minecraft minecraft, String line) {
        if (line.isBlank()) return;
        if (minecraft.player == null) {
            if (!line.startsWith("/") || !ClientCommands.execute(line))
                System.out.println("[INPUT] not in a world: only client commands work");
            return;
        }
        ChatScreen chat = new ChatScreen(line, false);
        minecraft.gui.setScreen(chat);
        chat.keyPressed(new KeyEvent(257, 0, 0));
        if (minecraft.gui.screen() == chat) minecraft.gui.setScreen(null);
    }
}
