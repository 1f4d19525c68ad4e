/*
 * Shows a price list next to plain chest and shulker box screens. Each qualifying screen gets its
 * own State, which four listeners share: the tick listener rebuilds the Snapshot, the background
 * listener lays out and draws the panel, the extract listener shows a tooltip for the hovered row,
 * and the scroll listener moves the first shown row. draw stores the panel Bounds in State, and
 * the tooltip and scroll handlers act only on that stored rectangle. A Snapshot merges equal
 * stacks, values each one through ItemValueResolver with quote as the price function, and sums the
 * results.
 */
package de.syrebex.helper;

import de.syrebex.helper.mixin.AbstractContainerScreenAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.ShulkerBoxScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class ChestPricePanel {
private ChestPricePanel() {}

public static void initialize() {
ScreenEvents.AFTER_INIT.register((client,screen,w,h) -> {
if(!(screen instanceof ContainerScreen)&&!(screen instanceof ShulkerBoxScreen))return;
AbstractContainerScreen<?> container=(AbstractContainerScreen<?>)screen;
if(!ContainerPriceContext.supports(container))return;
State state=new State();
// Fills the snapshot at once so the first frames do not show an empty list until the tenth tick.
if(ModuleConfig.get().chestPriceList)state.update(client,container);
ScreenEvents.afterTick(screen).register(ignored->{
state.ticks++;
// Checks for new contents every 10 ticks; refresh.changed decides whether the snapshot is actually
// rebuilt.
if(state.ticks%10==0&&ModuleConfig.get().chestPriceList)state.update(client,container);
});
ScreenEvents.afterBackground(screen).register((scr,graphics,mouseX,mouseY,delta)->{
var accessor=(AbstractContainerScreenAccessor)container;
draw(graphics,scr.width,scr.height,accessor.syrebexHelper$getLeftPos(),accessor.syrebexHelper$getTopPos(),accessor.syrebexHelper$getImageWidth(),accessor.syrebexHelper$getImageHeight(),state);
});
ScreenEvents.afterExtract(screen).register((scr,graphics,mouseX,mouseY,delta)->{
Bounds bounds=state.bounds;
// Rows start 36 pixels below the panel top, under the title and total, and are 26 pixels tall;
// e.g. mouseY 100 with bounds.y 40 gives relative (100-40-36)/26 = 0.
if(bounds==null||!bounds.contains(mouseX,mouseY)||mouseY<bounds.y()+36)return;
int relative=(mouseY-bounds.y()-36)/26;
int index=state.offset+relative;
// Rejects the footer below the visible rows and an offset that points past the list.
if(relative>=bounds.visible()||index>=state.snapshot.rows().size())return;
Row row=state.snapshot.rows().get(index);
// pricedItems 0 means no price was found for any item, so "Unbekannt" is shown instead of a zero
// value.
String value=row.value().pricedItems()==0?"Unbekannt":JobTracker.fmt(row.value().value())+" $";
graphics.setTooltipForNextFrame(client.font,List.of(Component.literal(row.count()+"× "+row.name()),Component.literal("Stapelwert ≈ "+value),Component.literal("Quelle: "+row.source()),Component.literal(row.value().unknownItems()+" Items ohne Preis"),Component.literal("Referenz, kein Verkaufsangebot")),Optional.empty(),mouseX,mouseY);
});
ScreenMouseEvents.allowMouseScroll(screen).register((scr,mouseX,mouseY,horizontal,delta)->{
// Returning true lets the screen handle the scroll as usual; returning false consumes it.
if(!ModuleConfig.get().chestPriceList||state.bounds==null||!state.bounds.contains(mouseX,mouseY)||delta==0)return true;
// A positive delta moves up one row; the offset is clamped to 0..rows-visible, e.g. 12 rows with 5
// visible allows 0 to 7.
state.offset=Math.clamp(state.offset+(delta>0?-1:1),0,Math.max(0,state.snapshot.rows().size()-state.bounds.visible()));
return false;
});
});
}

/**
 * In "auto" mode, a stack with no unit price and no contents falls back to the ABC estimate and is
 * labelled "ABC" if that estimate exists. A configured "abc" source is shown as "ABC", and other
 * sources pass through unchanged.
 */
static Quote quote(ItemStack stack){
OptionalDouble price=ItemValueResolver.unitPrice(stack);
String source=ModuleConfig.get().valueSource;
if(price.isEmpty()&&(source.equals("auto"))&&ItemValueResolver.contents(stack).isEmpty()){
price=AbcPriceRepository.estimate(stack);
if(price.isPresent())source="ABC";
}
return new Quote(price,source.equals("abc")?"ABC":source);
}

static Snapshot snapshot(List<ItemStack>source){
ArrayList<ItemStack>grouped=new ArrayList<>();
for(ItemStack stack:source){
if(stack.isEmpty())continue;
// Linear search over the groups, so grouping cost grows with the square of the number of distinct
// stacks.
Optional<ItemStack>old=grouped.stream().filter(s->ItemStack.isSameItemSameComponents(s,stack)).findFirst();
if(old.isPresent()){
if((long)old.get().getCount()+stack.getCount()<=Integer.MAX_VALUE)old.get().grow(stack.getCount());
else grouped.add(stack.copy());
}else grouped.add(stack.copy());
}
ArrayList<Row>rows=new ArrayList<>();
double total=0;long unknown=0;boolean limited=false;
for(ItemStack stack:grouped){
ValuationEngine.Result value=ItemValueResolver.value(stack,child->quote(child).price());
// Stacks with contents are valued from those contents, so their source reads "Inhalt" rather than
// a price source.
String rowSource=ItemValueResolver.contents(stack).isEmpty()?quote(stack).source():"Inhalt";
rows.add(new Row(stack.getHoverName().getString(),stack.getCount(),value,rowSource));
total+=value.value();unknown+=value.unknownItems();limited|=value.limited();
}
// An infinite or NaN total is reset to 0 and marked limited, so the panel shows "Summe
// unvollständig" instead of a number.
if(!Double.isFinite(total)){total=0;limited=true;}
return new Snapshot(List.copyOf(rows),total,unknown,limited);
}

static List<ItemStack>containerItems(AbstractContainerScreen<?>screen,Inventory inventory){
// Keeps only active, filled slots that do not belong to the player's inventory.
return screen.getMenu().slots.stream().filter(s->s.container!=inventory&&s.isActive()&&s.hasItem()).map(Slot::getItem).toList();
}

static final class State {
Snapshot snapshot=new Snapshot(List.of(),0,0,false);
int ticks,offset;Bounds bounds;
final ValuationRefresh refresh=new ValuationRefresh();
void update(Minecraft client,AbstractContainerScreen<?>screen){
if(client.player==null)return;
List<ItemStack>items=containerItems(screen,client.player.getInventory());
// Rebuilds the snapshot only when refresh reports a change for the current items and tick count.
if(refresh.changed(items,ticks))snapshot=snapshot(items);
}
}

static Bounds layout(int sw,int sh,int left,int top,int width,int height,int rows){
int rightX=left+width+6,rightW=sw-rightX-4,leftW=left-10;
// Needs 112 pixels on a side. With chestPricesLeft set, the left side is used if it fits or the
// right does not. Otherwise the right side is used unless it is too narrow and the left fits.
boolean leftSide=ModuleConfig.get().chestPricesLeft?leftW>=112||rightW<112:rightW<112&&leftW>=112;
int available=leftSide?leftW:rightW;if(available<112)return null;
// The width is capped at 184, and y is kept at least 4 and at most sh-88.
int panelWidth=Math.min(184,available),y=Math.clamp(top,4,Math.max(4,sh-88));
// 64 pixels go to the header and footer and 26 to each row; e.g. an image height of 166 on a tall
// screen gives (166-64)/26 = 3 rows.
int maxRows=Math.max(1,(Math.min(height,sh-y-4)-64)/26);
// An empty list still reserves one row.
int visible=Math.min(maxRows,Math.max(1,rows));
return new Bounds(leftSide?left-6-panelWidth:rightX,y,panelWidth,64+visible*26,visible);
}

static void draw(GuiGraphicsExtractor graphics,int sw,int sh,int left,int top,int width,int height,State state){
// Clearing bounds keeps the tooltip and scroll handlers inactive while the list is disabled.
if(!ModuleConfig.get().chestPriceList){state.bounds=null;return;}
Font font=Minecraft.getInstance().font;
Snapshot cached=state.snapshot;Bounds bounds=layout(sw,sh,left,top,width,height,cached.rows().size());
state.bounds=bounds;
// Without room for a panel, a single summary line is centred above the container.
if(bounds==null){
String compact=cached.limited()?"Kistenpreise: Datenlimit":"Kiste ≈ "+JobTracker.fmtCompact(cached.total())+" $ · "+cached.unknown()+" ohne Preis (GUI kleiner stellen für Liste)";
if(!cached.rows().isEmpty()&&cached.rows().stream().allMatch(row->row.value().pricedItems()==0))compact="Kistenpreise: unbekannt · "+cached.unknown()+" Items ohne Preis";
graphics.centeredText(font,Component.literal(font.plainSubstrByWidth(compact,sw-12)),sw/2,Math.max(2,top-12),Theme.title());
return;
}
int x=bounds.x(),y=bounds.y(),w=bounds.width();
graphics.fill(x,y,x+w,y+bounds.height(),0xe010141b);
graphics.fill(x,y,x+w,y+2,Theme.bar());
text(graphics,"Kistenpreise ≈",x+5,y+7,w-10,Theme.title());
String total=cached.limited()?"Summe unvollständig":"Summe: "+JobTracker.fmtCompact(cached.total())+" $";
if(!cached.rows().isEmpty()&&cached.rows().stream().allMatch(row->row.value().pricedItems()==0))total="Summe: unbekannt";
text(graphics,total,x+5,y+20,w-10,0xffb8c2d0);
// Clamps the offset again because the snapshot may have shrunk since the last scroll.
state.offset=Math.clamp(state.offset,0,Math.max(0,cached.rows().size()-bounds.visible()));
for(int row=0;row<bounds.visible()&&row+state.offset<cached.rows().size();row++){
Row item=cached.rows().get(row+state.offset);int ry=y+36+row*26;
text(graphics,item.count()+"× "+item.name(),x+5,ry,w-10,0xffe4e8ed);
String price=item.value().pricedItems()==0?"Preis unbekannt":JobTracker.fmtCompact(item.value().value())+" $ · "+item.source();
// " + ?" marks a row where only some items have a price.
if(item.value().pricedItems()>0&&item.value().unknownItems()>0)price+=" + ?";
text(graphics,price,x+5,ry+11,w-10,0xff85c7fa);
}
int fy=y+bounds.height()-23;
text(graphics,cached.unknown()+" Items ohne Preis",x+5,fy,w-10,0xffb8c2d0);
// When scrolling is possible it shows the visible range; e.g. offset 2, 5 visible and 12 rows
// gives "3–7/12 · Mausrad".
String foot=cached.rows().size()>bounds.visible()?((state.offset+1)+"–"+Math.min(cached.rows().size(),state.offset+bounds.visible())+"/"+cached.rows().size()+" · Mausrad"):"Referenz, kein Verkaufsangebot";
text(graphics,foot,x+5,fy+11,w-10,0xff8d99a8);
}
/**
 * Cuts the text to fit the given pixel width.
 */
private static void text(GuiGraphicsExtractor graphics,String value,int x,int y,int width,int color){Font font=Minecraft.getInstance().font;graphics.text(font,font.plainSubstrByWidth(value,width),x,y,color);}
record Row(String name,long count,ValuationEngine.Result value,String source){}
record Snapshot(List<Row>rows,double total,long unknown,boolean limited){}
record Quote(OptionalDouble price,String source){}
/**
 * contains treats the right and bottom edges as outside.
 */
record Bounds(int x,int y,int width,int height,int visible){boolean contains(double mx,double my){return mx>=x&&mx<x+width&&my>=y&&my<y+height;}}
}
