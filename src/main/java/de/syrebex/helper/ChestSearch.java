/*
 * Adds a search field with a clear button to plain chest and shulker box screens and marks slots
 * by whether their item matches every typed term. State is held per screen in a WeakHashMap, so
 * re-initialising the same screen keeps the typed text. Each edit refolds the query into terms;
 * mark then tests a slot through State.match, which caches a folded label per slot index. allowKey
 * routes keys: Ctrl+F focuses the field, Enter unfocuses it, Escape passes through, and other keys
 * go to the focused field.
 */
package de.syrebex.helper;

import de.syrebex.helper.mixin.AbstractContainerScreenAccessor;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.ShulkerBoxScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public final class ChestSearch {
private ChestSearch(){}
private static final Map<Screen,State>states=new WeakHashMap<>();

static final class State {
EditBox field;
/**
 * An empty array means no filter, and mark then draws nothing.
 */
String[] terms=new String[0];
final Map<Integer,ItemStack>cached=new HashMap<>();
final Map<Integer,String>labels=new HashMap<>();
/**
 * The label is rebuilt only when the item or its components differ from the cached copy;
 * copyWithCount(1) ignores the count. It joins the display name and registry id, so a term can
 * match either one.
 */
boolean match(Slot slot){
ItemStack stack=slot.getItem();ItemStack old=cached.get(slot.index);
if(old==null||!ItemStack.isSameItemSameComponents(old,stack)){
cached.put(slot.index,stack.copyWithCount(1));labels.put(slot.index,fold(stack.getHoverName().getString()+" "+BuiltInRegistries.ITEM.getKey(stack.getItem())));
}
String label=labels.get(slot.index);
// Every term must be a substring of the label.
for(String term:terms) if(!label.contains(term)) return false;
return true;
}
}

/**
 * Strips formatting codes, splits accented letters and drops the marks so "ä" matches "a",
 * lowercases in the root locale and maps "ß" to "ss". Null gives "".
 */
static String fold(String value){
value=ChatFormatting.stripFormatting(value==null?"":value);value=value==null?"":value;
String normal=Normalizer.normalize(value,Normalizer.Form.NFKD).replaceAll("\\p{M}+","");
return normal.toLowerCase(Locale.ROOT).replace("ß","ss").strip();
}
/**
 * A blank query folds to "", which splits into one empty term contained in every label, so it
 * matches.
 */
static boolean matches(String label,String query){String folded=fold(label);for(String term:fold(query).split("\\s+")) if(!folded.contains(term))return false;return true;}
static int[]bounds(int sw,int sh,int gx,int y,int width,int imageHeight){
int w=Math.min(width,sw-8);
int x=Math.clamp(gx,4,Math.max(4,sw-w-4));
// Places the field 22 pixels above the container when y is at least 24, else below it if it fits,
// else inside the top edge; e.g. y 30 gives top 8.
int top=y>=24?y-22:y+imageHeight+22<=sh?y+imageHeight+2:y+2;
// no room above or below: a narrow field inside the container's top edge
if(top==y+2){w=Math.min(100,w);x=Math.clamp(gx+width-w-4,4,Math.max(4,sw-w-4));}
return new int[]{x,Math.clamp(top,0,Math.max(0,sh-16)),w};
}

public static void initialize(){
ScreenEvents.AFTER_INIT.register((client,screen,sw,sh)->{
if(!ModuleConfig.get().chestSearch||!(screen instanceof ContainerScreen)&&!(screen instanceof ShulkerBoxScreen))return;
AbstractContainerScreenAccessor accessor=(AbstractContainerScreenAccessor)screen;
int[]b=bounds(sw,sh,accessor.syrebexHelper$getLeftPos(),accessor.syrebexHelper$getTopPos(),accessor.syrebexHelper$getImageWidth(),accessor.syrebexHelper$getImageHeight());
State old=states.get(screen);String kept=old==null?"":old.field.getValue();
State state=new State();states.put(screen,state);
// The field is 22 pixels narrower than the row, which leaves room for the 20-pixel clear button
// and a gap.
state.field=new EditBox(client.font,b[0],b[1],b[2]-22,16,Component.literal("Kiste durchsuchen"));
state.field.setMaxLength(80);state.field.setHint(Component.literal("Suche …"));
// The responder is set before setValue(kept), so restored text also sets terms.
state.field.setResponder(text->{String q=fold(text);state.terms=q.isBlank()?new String[0]:q.split("\\s+");});
state.field.setValue(kept);Screens.getWidgets(screen).add(state.field);
GuardControl clear=new GuardControl("×",b[0]+b[2]-20,b[1],20,()->{state.field.setValue("");state.field.setFocused(false);});
clear.setHeight(16);Screens.getWidgets(screen).add(clear);
ScreenKeyboardEvents.allowKeyPress(screen).register((scr,event)->allowKey(screen,event));
});
}
static boolean allowKey(Screen screen,KeyEvent event){
State state=states.get(screen);if(state==null)return true;
// Ctrl+F works even when the field is not focused.
if(event.key()==GLFW.GLFW_KEY_F&&(event.modifiers()&GLFW.GLFW_MOD_CONTROL)!=0){screen.setFocused(state.field);state.field.setFocused(true);return false;}
if(!state.field.isFocused())return true;
// Escape passes through so the screen can still close while typing.
if(event.key()==GLFW.GLFW_KEY_ESCAPE)return true;
if(event.key()==GLFW.GLFW_KEY_ENTER||event.key()==GLFW.GLFW_KEY_KP_ENTER){state.field.setFocused(false);return false;}
// All other keys go to the field and are consumed so they do not trigger screen shortcuts while
// typing.
state.field.keyPressed(event);return false;
}
static EditBox field(Screen screen){State state=states.get(screen);return state==null?null:state.field;}
public static void mark(Screen screen,GuiGraphicsExtractor graphics,Slot slot){
State state=states.get(screen);LocalPlayer player=Minecraft.getInstance().player;
if(!ModuleConfig.get().chestSearch||state==null||state.terms.length==0||player==null||slot.container==player.getInventory()||!slot.isActive()||!slot.hasItem())return;
int x=slot.x,y=slot.y;
// Slots that do not match are darkened.
if(!state.match(slot)){graphics.fill(x,y,x+16,y+16,0xb8000000);return;}
int good=0xff55e3ed;
// Matching slots get a 1-pixel frame just outside the 16×16 slot and a white 3×3 mark in the
// top-left corner.
graphics.fill(x-1,y-1,x+17,y,good);graphics.fill(x-1,y+16,x+17,y+17,good);
graphics.fill(x-1,y,x,y+16,good);graphics.fill(x+16,y,x+17,y+16,good);
graphics.fill(x,y,x+3,y+3,0xffffffff);
}
}
