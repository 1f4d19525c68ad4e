// Stand-in for Minecraft's net.minecraft.network.chat.ClickEvent: what clicking a piece of text does (here: open a link).
package net.minecraft.network.chat;

import java.net.URI;

public interface ClickEvent {
    record OpenUrl(URI uri) implements ClickEvent {}
}
