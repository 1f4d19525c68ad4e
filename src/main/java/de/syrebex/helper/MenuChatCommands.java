package de.syrebex.helper;

/**
 * Recognises chat messages after which the chat draft is cleared: the
 * menu commands and protected commands.
 */
public final class MenuChatCommands {
    private MenuChatCommands() {
    }

    public static boolean clearsDraft(String message) {
        // Null never clears the draft.
        return message != null && (isMenuCommand(message) || CommandProtection.protects(message));
    }

    public static boolean isMenuCommand(String message) {
        // Trimmed, case-insensitive exact match. A command with arguments does not count.
        return message != null && (message.trim().equalsIgnoreCase("/ophelper")
                || message.trim().equalsIgnoreCase("/opmod") || message.trim().equalsIgnoreCase("/op-mod"));
    }
}
