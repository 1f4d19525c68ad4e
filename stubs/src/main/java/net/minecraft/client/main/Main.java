// Stand-in for Minecraft's net.minecraft.client.main.Main: the headless client, ticking 20 times a second until stopped.
// Arguments: --gameDir <dir>, --username <name>, --quickPlayMultiplayer <host> (joins a stand-in server at that address).
// Standard input, one line each, taken one a tick (as fast as a player); with no screen open every line but a key, server, mine or use line goes to chat:
//   <text> or /<command>          typed into chat and sent with Enter (without a world only client commands run)
//   key [ctrl+|shift+|alt+]<key>  a key (e, enter, escape, up, f3, key.keyboard.<name> or a GLFW code) to the open
//                                 screen; with none, E opens the inventory, T the chat (with the draft), Q drops the
//                                 held item, bound key mappings fire. ctrl+b cycles the narrator (off/all/chat/system).
//                                 F2 saves a screenshot of the last frame to <gameDir>/screenshots; F3 shows or
//                                 hides the debug overlay, here the particle count "P: <n>" (printed when shown).
//                                 A modifier key alone (key left.shift, GLFW 340-347) stays held until typed again
//   click [shift+]<label>         left-click on the centre of the open screen's widget with that label (or containing it)
//   click [shift+]<x> <y>         left-click at GUI pixel x/y (the GUI is 427x240), e.g. on a slot
//   click [shift+]right <label>   likewise with the right mouse button (or click right <x> <y>)
//   drag <x1> <y1> <x2> <y2>      presses the left button at x1/y1, drags in steps to x2/y2 and releases it there
//   type <text>                   types the text into the open screen
//   esc                           Escape
//   scroll <x> <y> <notches>      the mouse wheel at GUI pixel x/y over the open screen (positive: up)
//   mine <x> <y> <z>              in a world with no screen open: hits the block there (the world has a stone floor at
//                                 y 63), which breaks it and wears the held tool by one point
//   use [<x> <y> <z>]             likewise a right click: each hand in turn uses its item on top of that block (a block
//                                 item places its block) or, without a block, in the air
//   server open <type> <title>    the server opens a container: chest (3 rows), chest1..chest6, shulker or anvil
//   server slot <n> <item>        the server sets slot n of the open menu to an item in SNBT, e.g.
//                                 {id:"minecraft:paper",count:2,components:{"minecraft:lore":["Anzahl: 64"]}}, or empty
//   server chat <text>            a system message for chat; words like https://... are links (click them in chat)
//   server overlay <text>         a system message for the action bar
//   server actionbar <text>       the action-bar packet
//   server sidebar <title>|<line>|<line>...  the sidebar scoreboard, top line first
//   server sign <x> <y> <z> <line>|<line>...  a sign with those front lines
//   server tp <x> <y> <z>         moves the player
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.NarratorStatus;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ScoreHolder;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class Main {
    private static int mouseX, mouseY;
    private static int sidebars;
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
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread input = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) lines.add(line);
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
            String line = lines.poll();
            if (line != null) input(minecraft, line);
            // Each pass runs one tick and one frame. The game renders frames as often as it can
            // between ticks, using the partial tick at which each frame falls.
            minecraft.tick();
            minecraft.gameRenderer.render(DeltaTracker.ONE, mouseX, mouseY);
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            // A pass that runs late resets the schedule instead of catching up, whereas the game
            // runs up to ten ticks in one frame to catch up.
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
        if (command.equals("server")) {
            server(minecraft, arg);
            return;
        }
        if (screen == null && minecraft.player != null && arg.matches("(-?\\d+ -?\\d+ -?\\d+)?")
                && (command.equals("use") || command.equals("mine") && !arg.isEmpty())) {
            act(minecraft, command.equals("use"), arg.isEmpty() ? null : arg.split(" "));
            return;
        }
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
            case "click" -> click(screen, arg.replaceFirst("^right ", ""), arg.startsWith("right ") ? 1 : 0, modifiers);
            case "drag" -> drag(screen, arg);
            case "type" -> arg.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c)));
            case "scroll" -> scroll(screen, arg);
            default -> System.out.println("[INPUT] a screen is open: use key, click, drag, type, scroll or esc");
        }
    }

    private static void key(Minecraft minecraft, Screen screen, int key, int modifiers) {
        if (key >= 340 && key <= 347 && InputConstants.isKeyDown(key)) {
            InputConstants.setKeyDown(key, false);
            return;
        }
        if (key >= 340 && key <= 347) InputConstants.setKeyDown(key, true);
        // These keys are fixed codes (F2, F3, Ctrl+B, E, Q and T), where the game matches the
        // player's bindings, which can be rebound; only the remaining keys reach KeyMapping.click.
        if (key == 291) {
            // F2, as in the game: a PNG of the last frame in <gameDir>/screenshots.
            Path file = minecraft.gameDirectory.toPath().resolve("screenshots/" + System.currentTimeMillis() + ".png");
            Screenshot.takeScreenshot(minecraft.gameRenderer.mainRenderTarget(), image -> {
                try (image) {
                    Files.createDirectories(file.getParent());
                    image.writeToFile(file);
                    System.out.println("[SCREENSHOT] " + file);
                } catch (IOException failure) {
                    System.out.println("[SCREENSHOT] failed: " + failure);
                }
            });
        } else if (key == 292) {
            // F3, the debug overlay, here its particle count alone.
            minecraft.gui.hud.debugOverlay = !minecraft.gui.hud.debugOverlay;
            if (minecraft.gui.hud.debugOverlay) System.out.println("[DEBUG] P: " + minecraft.particleEngine.countParticles());
        } else if (key == 'B' && (modifiers & 2) != 0) {
            OptionInstance<NarratorStatus> narrator = minecraft.options.narrator();
            narrator.set(NarratorStatus.values()[(narrator.get().ordinal() + 1) % NarratorStatus.values().length]);
            System.out.println("[NARRATOR] Narrator: " + narrator.get());
        } else if (screen != null) {
            KeyEvent event = new KeyEvent(key, 0, modifiers);
            if (ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, event)) screen.keyPressed(event);
        }
        else if (minecraft.player != null && key == 'E') minecraft.gui.setScreen(new InventoryScreen(minecraft.player));
        else if (minecraft.player != null && key == 'Q') minecraft.gameMode.dropItem(minecraft.player, false);
        else if (minecraft.player != null && key == 'T') minecraft.gui.setScreen(new ChatScreen(minecraft.gui.hud.getChat().getDraft(), true));
        else KeyMapping.click(key, minecraft.options);
    }

    private static void click(Screen screen, String label, int button, int modifiers) {
        if (label.matches("\\d+ \\d+")) {
            String[] xy = label.split(" ");
            click(screen, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]), button, modifiers);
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
        click(screen, target.getX() + target.getWidth() / 2, target.getY() + target.getHeight() / 2, button, modifiers);
    }

    /** Moves the mouse there (so what is under it is hovered from the next frame on) and clicks that button. */
    private static void click(Screen screen, int x, int y, int button, int modifiers) {
        mouseX = x;
        mouseY = y;
        MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(button, modifiers));
        screen.mouseClicked(event, false);
        screen.mouseReleased(event);
    }

    /** The left button pressed at x1/y1, the mouse moved a step of at most 4 pixels at a time to x2/y2, released there. */
    private static void drag(Screen screen, String arg) {
        if (!arg.matches("\\d+ \\d+ \\d+ \\d+")) {
            System.out.println("[INPUT] drag <x1> <y1> <x2> <y2>");
            return;
        }
        int[] at = Arrays.stream(arg.split(" ")).mapToInt(Integer::parseInt).toArray();
        MouseButtonInfo left = new MouseButtonInfo(0, 0);
        screen.mouseClicked(new MouseButtonEvent(at[0], at[1], left), false);
        int steps = Math.max(1, Math.max(Math.abs(at[2] - at[0]), Math.abs(at[3] - at[1])) / 4);
        double dx = (at[2] - at[0]) / (double) steps, dy = (at[3] - at[1]) / (double) steps;
        for (int i = 1; i <= steps; i++) screen.mouseDragged(new MouseButtonEvent(at[0] + dx * i, at[1] + dy * i, left), dx, dy);
        mouseX = at[2];
        mouseY = at[3];
        screen.mouseReleased(new MouseButtonEvent(at[2], at[3], left));
    }

    /** The wheel turned over x/y: Fabric's listeners may take it first, else the screen scrolls. */
    private static void scroll(Screen screen, String arg) {
        if (!arg.matches("\\d+ \\d+ -?\\d+")) {
            System.out.println("[INPUT] scroll <x> <y> <notches>");
            return;
        }
        String[] xyn = arg.split(" ");
        double x = Integer.parseInt(xyn[0]), y = Integer.parseInt(xyn[1]), amount = Integer.parseInt(xyn[2]);
        if (ScreenMouseEvents.allowMouseScroll(screen).invoker().allowMouseScroll(screen, x, y, 0, amount)) screen.mouseScrolled(x, y, 0, amount);
    }

    /** A left click (mine) or right click (use) on the top of the block at x y z, or for use without one in the air. */
    private static void act(Minecraft minecraft, boolean use, String[] xyz) {
        BlockPos pos = xyz == null ? null : new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
        if (!use) {
            minecraft.gameMode.startDestroyBlock(pos, Direction.UP);
            return;
        }
        BlockHitResult hit = pos == null || minecraft.level.getBlockState(pos).is(Blocks.AIR) ? null
                : new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5), Direction.UP, pos);
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult result = hit == null ? InteractionResult.PASS : minecraft.gameMode.useItemOn(minecraft.player, hand, hit);
            if (result == InteractionResult.PASS && !minecraft.player.getItemInHand(hand).isEmpty())
                result = minecraft.gameMode.useItem(minecraft.player, hand);
            if (result != InteractionResult.PASS) return;
        }
    }

    /** What the stand-in server sends, through the client's packet handlers (a world must be joined). */
    private static void server(Minecraft minecraft, String line) {
        String[] parts = line.split(" ", 3);
        String rest = line.substring(Math.min(line.length(), parts[0].length() + 1));
        try {
            ClientPacketListener connection = minecraft.getConnection();
            if (connection == null) throw new IllegalStateException("not in a world");
            int id = minecraft.player.containerMenu.containerId;
            switch (parts[0]) {
                case "open" -> connection.handleOpenScreen(id % 100 + 1, parts[1], Component.literal(parts.length > 2 ? parts[2] : ""));
                case "slot" -> connection.handleContainerSetSlot(id, Integer.parseInt(parts[1]), parts[2].equals("empty") ? ItemStack.EMPTY
                        : ItemStack.CODEC.parse(NbtOps.INSTANCE, TagParser.parseCompoundFully(parts[2])).getOrThrow());
                case "chat" -> connection.handleSystemChat(linked(rest), false);
                case "overlay" -> connection.handleSystemChat(Component.literal(rest), true);
                case "actionbar" -> connection.setActionBarText(new ClientboundSetActionBarTextPacket(Component.literal(rest)));
                case "sidebar" -> sidebar(minecraft.level.getScoreboard(), rest.split("\\|"));
                case "sign" -> {
                    String[] words = rest.split(" ", 4), lines = words.length > 3 ? words[3].split("\\|") : new String[0];
                    BlockPos pos = new BlockPos(Integer.parseInt(words[0]), Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                    SignText text = new SignText();
                    for (int i = 0; i < Math.min(4, lines.length); i++) text = text.setMessage(i, Component.literal(lines[i]));
                    SignBlockEntity sign = new SignBlockEntity(pos);
                    sign.setText(SignTextSlot.FRONT, text);
                    minecraft.level.getChunkSource().getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, true).getBlockEntities().put(pos, sign);
                }
                case "tp" -> {
                    String[] xyz = rest.split(" ");
                    minecraft.player.setPos(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]));
                }
                default -> throw new IllegalArgumentException("server open|slot|chat|overlay|actionbar|sidebar|sign|tp ...");
            }
        } catch (RuntimeException e) {
            System.out.println("[INPUT] " + e.getMessage());
        }
    }

    /** Chat text as a server sends it: each word that is a link (scheme://...) opens it when clicked. */
    private static Component linked(String text) {
        MutableComponent message = Component.empty();
        for (String word : text.split("(?<= )")) {
            MutableComponent part = Component.literal(word);
            if (word.strip().matches("[a-zA-Z][\\w+.-]*://\\S+")) part.withStyle(style -> style.withClickEvent(new ClickEvent.OpenUrl(URI.create(word.strip()))));
            message.append(part);
        }
        return message;
    }

    /** A new sidebar objective replaces the shown one (whose lines are dropped): the lines score from the top down. */
    private static void sidebar(Scoreboard board, String[] lines) {
        Objective old = board.getDisplayObjective(DisplaySlot.SIDEBAR);
        for (ScoreHolder holder : board.getTrackedPlayers()) if (old != null && board.getPlayerScoreInfo(holder, old) != null) board.resetAllPlayerScores(holder);
        Objective sidebar = board.addObjective("sidebar" + ++sidebars, Component.literal(lines[0]));
        for (int i = 1; i < lines.length; i++) board.getOrCreatePlayerScore(ScoreHolder.forNameOnly(lines[i]), sidebar).set(lines.length - i);
        board.setDisplayObjective(DisplaySlot.SIDEBAR, sidebar);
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
