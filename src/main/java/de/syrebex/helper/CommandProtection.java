/*
 * Holds outgoing /sign and /rename commands, when protection for them is enabled, until the user
 * accepts a timed confirmation. allow cancels the typed command, snapshots the player, connection,
 * selected slot and a copy of the held item, and queues a dialog opener that the end-of-tick
 * handler runs once. When the user answers, the request is checked again, and if it still matches,
 * the command is re-sent with confirming set so that allow lets it through. A Decision guarantees
 * that a single outcome is reported in chat, and disconnecting drops a dialog that has not opened
 * yet.
 */
package de.syrebex.helper;

import java.util.Locale;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Interactive, time-bound veto for /rename and /sign. */
public final class CommandProtection {
	private static boolean confirming;
	private static Runnable pendingScreen;
	/**
	 * Twenty seconds in nanoseconds, shared with the dialog's countdown.
	 */
	static final long VALID_NANOS = 20_000_000_000L;

	enum Outcome {
		ACCEPTED, DECLINED, ABORTED, FAILED
	}

	record Request(String command, Object player, Object connection, int slot,
			ItemStack item, long started) {
		Request {
			// Copying the stack means later changes to the held stack cannot alter the snapshot it
			// is compared against.
			item = item.copy();
		}

		boolean valid(Object currentPlayer, Object currentConnection, int currentSlot,
				ItemStack current, long now) {
			long elapsed = now - started;
			// Player and connection are compared by identity, so a reconnect or a respawned player
			// object makes the request invalid. Elapsed time must lie in [0, 20 s), and the held
			// stack must match the snapshot in count, item and components.
			return player == currentPlayer && connection == currentConnection && slot == currentSlot
					&& elapsed >= 0 && elapsed < VALID_NANOS && !item.isEmpty()
					&& item.getCount() == current.getCount()
					&& ItemStack.isSameItemSameComponents(item, current);
		}
	}

	static final class Decision {
		private boolean finished;

		void resolve(boolean accepted, boolean valid, Runnable send, Consumer<Outcome> feedback) {
			// Only the first call has any effect, so a second answer cannot send the command
			// twice.
			if (finished) {
				return;
			}
			finished = true;
			if (!accepted) {
				feedback.accept(Outcome.DECLINED);
				return;
			}
			if (!valid) {
				feedback.accept(Outcome.ABORTED);
				return;
			}
			try {
				send.run();
			} catch (RuntimeException error) {
				feedback.accept(Outcome.FAILED);
				return;
			}
			feedback.accept(Outcome.ACCEPTED);
		}
	}

	private CommandProtection() {
	}

	static String verb(String command) {
		// Strips one leading slash and takes the first whitespace-separated word in lowercase. For
		// example, " /Rename Foo" gives "rename".
		String text = command.trim();
		if (text.startsWith("/")) {
			text = text.substring(1);
		}
		return text.split("\\s+", 2)[0].toLowerCase(Locale.ROOT);
	}

	static boolean protects(String command) {
		String verb = verb(command);
		// && binds tighter than ||, so each verb is gated only by its own setting.
		return verb.equals("sign") && ModuleConfig.get().signProtection
				|| verb.equals("rename") && ModuleConfig.get().renameProtection;
	}

	public static void initialize() {
		ClientSendMessageEvents.ALLOW_COMMAND.register(CommandProtection::allow);
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// The queued opener is taken and cleared before it runs, so it runs at most once.
			Runnable screen = pendingScreen;
			pendingScreen = null;
			if (screen != null) {
				screen.run();
			}
		});
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> pendingScreen = null);
	}

	private static void chat(Minecraft client, Component text) {
		client.gui.hud.getChat().addClientSystemMessage(
				Component.literal("[OP-Helper] ").withStyle(ChatFormatting.AQUA)
						.append(text));
	}

	private static boolean allow(String command) {
		Minecraft client = Minecraft.getInstance();
		// The tool-guard block is checked before the confirming flag, so it applies to re-sent
		// renames as well.
		if (verb(command).equals("rename") && client.player != null
				&& ToolGuard.renameBlocked(client.player.getMainHandItem())) {
			chat(client, Component.literal("Umbenennen für dieses Item im Werkzeugschutz gesperrt."));
			return false;
		}
		if (confirming || !protects(command)) {
			return true;
		}
		// Returning false cancels the command, here without any message.
		if (client.player == null || client.getConnection() == null) {
			return false;
		}
		// Only one confirmation can be pending or open at a time.
		if (pendingScreen != null || client.gui.screen() instanceof CommandConfirmScreen) {
			chat(client, UiText.literal("Es wartet bereits eine Bestätigung. Neuer Befehl nicht gesendet."));
			return false;
		}
		LocalPlayer player = client.player;
		ClientPacketListener connection = client.getConnection();
		if (player.getMainHandItem().isEmpty()) {
			chat(client, UiText.literal("Abgebrochen: Halte zuerst ein Item in der Haupthand."));
			return false;
		}
		SyrebexHelperClient.clearExecutedMenuInput(client);
		Request request = new Request(command, player, connection,
				player.getInventory().getSelectedSlot(), player.getMainHandItem(), System.nanoTime());
		Decision decision = new Decision();
		chat(client, UiText.literal("Bestätigung erforderlich").append(": /" + command + ". ")
				.append(UiText.literal("Annehmen oder Ablehnen. Noch nichts gesendet.")));
		/* The dialog is opened on the next client tick, not from the command allow callback. */
		pendingScreen = () -> {
			client.gui.hud.getChat().discardDraft();
			// The request is checked again when the dialog is about to open. If it no longer
			// matches, it is resolved as accepted but invalid, which reports ABORTED.
			boolean valid = client.player != null && request.valid(
					client.player, client.getConnection(), client.player.getInventory().getSelectedSlot(),
					client.player.getMainHandItem(), System.nanoTime());
			if (!valid) {
				decision.resolve(true, false, () -> {
				}, result -> chat(client, message(result, verb(command))));
				return;
			}
			String itemName = request.item().getHoverName().getString();
			// Caps the item name at 128 characters and the command at 256 so the dialog text stays
			// bounded.
			if (itemName.length() > 128) {
				itemName = itemName.substring(0, 128) + "…";
			}
			String commandText = command.length() > 256 ? command.substring(0, 256) + "…" : command;
			String detail = "Item: " + itemName + "\n/" + commandText;
			client.gui.setScreen(new CommandConfirmScreen(accepted -> {
				client.gui.setScreen(null);
				client.gui.hud.getChat().discardDraft();
				// For rename, the tool guard is re-checked at answer time as well, in addition to
				// the request check.
				boolean stillValid = client.player != null && request.valid(
						client.player, client.getConnection(), client.player.getInventory().getSelectedSlot(),
						client.player.getMainHandItem(), System.nanoTime())
						&& (!verb(command).equals("rename")
						|| !ToolGuard.renameBlocked(client.player.getMainHandItem()));
				decision.resolve(accepted, stillValid, () -> {
					// The flag is set only around the send, and the finally block clears it even
					// if the send throws.
					confirming = true;
					try {
						player.connection.sendCommand(command);
					} finally {
						confirming = false;
					}
				}, result -> chat(client, message(result, verb(command))));
			}, verb(command).equals("sign")
					? UiText.literal("Item wirklich signieren?")
					: UiText.literal("Item wirklich umbenennen?"),
					Component.literal(detail).append("\n")
							.append(UiText.literal("Bestätigung gilt 20 Sekunden.")),
					request.started()));
		};
		// The typed command is always cancelled here, and only the confirmed re-send reaches the
		// server.
		return false;
	}

	private static Component message(Outcome result, String verb) {
		return switch (result) {
			case ACCEPTED -> UiText.literal("Angenommen: Befehl freigegeben").append(" (/" + verb + ").");
			case DECLINED -> UiText.literal("Abgelehnt: Befehl nicht gesendet").append(" (/" + verb + ").");
			case ABORTED -> UiText.literal("Abgebrochen: Item/Slot geändert, Verbindung gewechselt oder Bestätigung abgelaufen.");
			case FAILED -> UiText.literal("Befehl konnte nicht freigegeben werden.");
		};
	}
}
