/*
 * Tracks job XP, money, level and progress from server messages and draws them as a movable HUD
 * card. Action-bar text flows from receive into receiveJobAction, which parses it with
 * JobMessageParser and adds to a per-job Stats entry, while chat wage lines add money to the most
 * recently active job. Changes only set a dirty flag and queue sounds; tick later plays the sounds
 * and saves stats and HUD settings together to one JSON file. Rendering asks layoutFor for a
 * JobHudLayout card, which is cached briefly, and places it using HUD position fractions kept in
 * static state.
 */
package de.syrebex.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.blaze3d.platform.Window;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public final class JobTracker {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The file sits in the Fabric config directory; save writes a ".tmp" sibling first and then
     * moves it over this path.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("syrebex-helper-jobs.json");
    /**
     * Case-insensitive match whose group captures digits with dots as thousands separators and an
     * optional comma decimal part before "$", e.g. "Lohn von 1.234,50 $" captures "1.234,50".
     */
    private static final Pattern WAGE = Pattern.compile("(?i)lohn von\\s*([\\d.]+(?:,\\d+)?)\\s*\\$");
    public static final int HUD_WIDTH = 196;
    public static final int HUD_HEIGHT = 68;
    /**
     * Key and label are equal for every entry; load restores stats only for keys in this list, so
     * saved entries under other keys are dropped.
     */
    private static final List<Job> JOBS = List.of(
            new Job("Holzfäller", "Holzfäller"), new Job("Minenarbeiter", "Minenarbeiter"),
            new Job("Fischer", "Fischer"), new Job("Gräber", "Gräber"), new Job("Jäger", "Jäger"),
            new Job("Builder", "Builder"), new Job("Farmer", "Farmer"));
    /**
     * Insertion-ordered map from job key to Stats; entries are created lazily by the first tracked
     * action of a job.
     */
    private static final Map<String, Stats> STATS = new LinkedHashMap<>();
    private static boolean hudEnabled = true;
    /**
     * Fractions from 0 to 1 of the free space left beside the card, not pixels, so the HUD keeps
     * its relative place when the window size or card size changes.
     */
    private static double hudX = 0.98, hudY = 0.35;
    private static int hudSpacing; private static List<String> hudOrder = JobHudLayout.DEFAULT_ORDER;
    /**
     * Written by each accepted action and wage; receiveWage compares against these to skip
     * repeated wages and to credit only recent activity.
     */
    private static String latestJob; private static long latestActionAt; private static double latestActionMoney;
    /**
     * lastSaveAttempt starts at class load, so the first retry in tick waits five seconds;
     * pendingSounds is capped at 5 by receiveJobAction.
     */
    private static boolean dirty; private static long lastSaveAttempt = System.nanoTime(); private static int pendingSounds;
    private static String latestOverlay = "Noch keine Aktionsleistenmeldung empfangen";
    public static String latestOverlay(){return latestOverlay;}
    /**
     * The cached card is reused by layoutFor only while every one of the following key fields
     * still matches and it is under 50 ms old.
     */
    private static JobHudLayout.Card cachedHudCard;
    private static Stats cachedHudStats;
    private static String cachedHudJob;
    private static Font cachedHudFont;
    private static long cachedHudAt;
    private static int cachedHudOptions;
    private static boolean cachedHudPaused;

    private JobTracker() {}
    public record Job(String key,String label){}
    /**
     * Gson skips the transient fields, so only totals, level, percent and lastUpdate persist;
     * session totals restart at zero each run. Level -1 and percent -1 mean "not seen yet".
     */
    public static final class Stats { public double xp,money;public int level=-1;public double percent=-1;public transient double sessionXp,sessionMoney;public transient long sessionStartedAt;public transient ActivityClock clock=new ActivityClock();public transient LevelProgressEstimator progressEstimator=new LevelProgressEstimator();public long lastUpdate; }
    /**
     * hudEnabled is a boxed Boolean so a file without the field yields null, which load treats as
     * enabled.
     */
    private static final class Saved{Map<String,Stats>stats=new LinkedHashMap<>();Boolean hudEnabled;double hudX=.98,hudY=.35;int hudSpacing;List<String>hudOrder;}
    /**
     * A missing file, an empty document or a missing stats map leaves the current defaults
     * untouched. Spacing is clamped to 0–100 and the order is sanitized by JobHudLayout. Any
     * exception clears STATS, while HUD values already assigned before the failure stay in place.
     */
    public static void load(){if(!Files.exists(FILE))return;try(Reader reader=Files.newBufferedReader(FILE)){Saved saved=GSON.fromJson(reader,Saved.class);if(saved==null||saved.stats==null)return;hudEnabled=saved.hudEnabled==null||saved.hudEnabled;
        // A position saved at the old default is moved to the new default;
        // any other saved position is kept.
        boolean oldDefaultPosition=Math.abs(saved.hudX-.02)<.001&&Math.abs(saved.hudY-.10)<.001;hudX=oldDefaultPosition?.98:clampFraction(saved.hudX);hudY=oldDefaultPosition?.35:clampFraction(saved.hudY);hudSpacing=Math.max(0,Math.min(100,saved.hudSpacing));hudOrder=JobHudLayout.sanitizeOrder(saved.hudOrder);for(Job job:JOBS){Stats loaded=saved.stats.get(job.key());if(loaded!=null)STATS.put(job.key(),loaded);}}catch(Exception ignored){STATS.clear();}}
    /**
     * lastSaveAttempt is set before writing so a failing save is retried only after the delay in
     * tick. Writing to a temporary file and then replacing the target keeps an interrupted write
     * from truncating the existing file; a plain replace is used where an atomic move is not
     * supported. Success clears dirty, any failure sets it and logs the message.
     */
    public static void save(){lastSaveAttempt=System.nanoTime();try{Files.createDirectories(FILE.getParent());Saved saved=new Saved();saved.stats.putAll(STATS);saved.hudEnabled=hudEnabled;saved.hudX=hudX;saved.hudY=hudY;saved.hudSpacing=hudSpacing;saved.hudOrder=hudOrder;Path temporary=FILE.resolveSibling(FILE.getFileName()+".tmp");try(Writer writer=Files.newBufferedWriter(temporary)){GSON.toJson(saved,writer);}try{Files.move(temporary,FILE,StandardCopyOption.REPLACE_EXISTING,StandardCopyOption.ATOMIC_MOVE);}catch(AtomicMoveNotSupportedException ignored){Files.move(temporary,FILE,StandardCopyOption.REPLACE_EXISTING);}dirty=false;}catch(Exception failure){dirty=true;System.err.println("OP-Helper: Jobstatistik konnte nicht gespeichert werden: "+failure.getMessage());}}
    public static void tick(Minecraft client){
        // Saves run at most once per five seconds after the previous attempt: an action at 2 s
        // after a save at 0 s is written on the first tick at or after 5 s.
        if (dirty && System.nanoTime()-lastSaveAttempt >= 5_000_000_000L) save();
        if (ModuleConfig.get().jobSound && client.player != null) {
        // Sounds are played here on the client tick, one per queued action. The counter is reset
        // even when sounds are off or no player exists, so queued sounds are dropped then.
        for(int i=0;i<pendingSounds;i++) client.player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP,.4f,2f); }
    pendingSounds=0; }
    /** Saves pending changes immediately. */
    public static void flush(){if(dirty)save();}
    public static List<Job> jobs(){return JOBS;}
    public static Stats stats(String key){return STATS.get(key);}
    public static String latestJob(){return latestJob;}
    public static long lastActionAt(){return latestActionAt;}
    public static boolean isHudEnabled(){return hudEnabled;}
    public static void setHudEnabled(boolean enabled){hudEnabled=enabled;save();}
    /**
     * Unlike tick-driven saves, resets write to disk immediately.
     */
    public static void resetAll(){STATS.clear();latestJob=null;latestActionAt=0;latestActionMoney=0;save();}
    /**
     * Clearing latestJob when the reset job is the latest one stops receiveWage from crediting
     * later wages to it.
     */
    public static void resetJob(String key){STATS.remove(key);if(key.equals(latestJob)){latestJob=null;latestActionAt=0;latestActionMoney=0;}save();}
    /**
     * Pixel position is fraction times free space: hudX 0.98, screen 480 wide and card 196 wide
     * give round(0.98 × 284) = 278. setHudPosition inverts this, with Math.max(1, …) avoiding a
     * division by zero when the card is as wide as the screen or wider. These setters do not save;
     * saveHudPosition does.
     */
    public static int hudLeft(int screenWidth){return (int)Math.round(hudX*Math.max(0,screenWidth-hudWidth()));}public static int hudTop(int screenHeight){return (int)Math.round(hudY*Math.max(0,screenHeight-hudHeight()));}    public static void setHudPosition(int x,int y,int screenWidth,int screenHeight){hudX=clampFraction((double)x/Math.max(1,screenWidth-hudWidth()));hudY=clampFraction((double)y/Math.max(1,screenHeight-hudHeight()));}public static void nudgeHudPosition(int dx,int dy,int screenWidth,int screenHeight){setHudPosition(hudLeft(screenWidth)+dx,hudTop(screenHeight)+dy,screenWidth,screenHeight);}
    public static void saveHudPosition(){save();}
    /**
     * Changing spacing or order clears the cached card so the next layout call rebuilds it with
     * the new values; neither setter saves.
     */
    public static int hudSpacing(){return hudSpacing;}    public static List<String> hudOrder(){return hudOrder;}public static void setHudSpacing(int value){hudSpacing=Math.clamp(value,0,100);cachedHudCard=null;}    public static void setHudOrder(List<String> value){hudOrder=JobHudLayout.sanitizeOrder(value);cachedHudCard=null;}public static List<JobHudLayout.Block> hudBlocks(){return currentHudCard().blocks();}
    public static String hudBlockLabel(String id){return switch(id){case"level"->"Level / Fortschritt";case"xp"->"XP";case"money"->"Geld";case"time"->"Zeiten";default->"HUD";};}
    private static double clampFraction(double value){return Math.max(0,Math.min(1,value));}
    /**
     * The HUD is skipped when disabled, without a player, when the game HUD is hidden, after
     * jobAutoPauseSeconds without an action if inactivity hiding is on, and on servers whose name
     * starts with "CB" or "REDSTONE" if that option is on. Placement uses the GUI-scaled window
     * size.
     */
    public static void renderHud(GuiGraphicsExtractor graphics){Minecraft client=Minecraft.getInstance();if(!hudEnabled||client.player==null||client.gui.hud.isHidden())return;ModuleConfig.Settings config=ModuleConfig.get();if(config.jobHideAfterInactivity&&(latestActionAt==0||System.currentTimeMillis()-latestActionAt>config.jobAutoPauseSeconds*1000L))return;String server=AutoFly.currentServer(client);if(config.jobHideOnCitybuild&&(server.startsWith("CB")||server.startsWith("REDSTONE")))return;Window window=client.getWindow();Stats stats=latestJob==null?null:STATS.get(latestJob);String job=latestJob==null?"wartet auf Jobdaten":latestJob;renderHudCard(graphics,Minecraft.getInstance(),hudLeft(window.getGuiScaledWidth()),hudTop(window.getGuiScaledHeight()),job,stats);}
    /**
     * Draws at the given coordinates without any of the hiding checks in renderHud.
     */
    public static void renderHudPreview(GuiGraphicsExtractor graphics,int x,int y){Stats stats=latestJob==null?null:STATS.get(latestJob);renderHudCard(graphics,Minecraft.getInstance(),x,y,currentHudJob(),stats);}
    private static String currentHudJob(){return latestJob==null?"wartet auf Jobdaten":latestJob;}
    private static JobHudLayout.Card currentHudCard(){return layoutFor(currentHudJob(),latestJob==null?null:STATS.get(latestJob));}
    public static int hudWidth(){return currentHudCard().width();}public static int hudHeight(){return currentHudCard().height();}
    private static JobHudLayout.Card layoutFor(String job,Stats stats){
        // The nine display flags occupy bits 0–8 and the menu font's hash is shifted above bit 9,
        // so any change invalidates the cache. Stats are compared by identity, so new values
        // inside the same Stats object appear only once the 50 ms window expires. The
        // now-cachedHudAt>=0 check rejects a cache time that lies ahead of now.
        ModuleConfig.Settings c=ModuleConfig.get();Font font=HelperFonts.duringMenu(Minecraft.getInstance().font);long now=System.nanoTime();int options=(c.jobShowJob?1:0)|(c.jobShowLevel?2:0)|(c.jobShowProgress?4:0)|(c.jobShowXP?8:0)|(c.jobShowXPPerHour?16:0)|(c.jobShowMoney?32:0)|(c.jobShowMoneyPerHour?64:0)|(c.jobShowTimeUntilLevelUp?128:0)|(c.jobShowTrackingTime?256:0)|c.menuFont.hashCode()<<10;boolean paused=isPaused(stats);if(cachedHudCard!=null&&now-cachedHudAt>=0&&now-cachedHudAt<50_000_000L&&cachedHudStats==stats&&job.equals(cachedHudJob)&&cachedHudFont==font&&cachedHudOptions==options&&cachedHudPaused==paused)return cachedHudCard;cachedHudCard=buildHudCard(job,stats,font::width);cachedHudAt=now;cachedHudStats=stats;cachedHudJob=job;cachedHudFont=font;cachedHudOptions=options;cachedHudPaused=paused;return cachedHudCard;}
    /**
     * When the level is hidden but progress shown, the left text becomes "Fortschritt". A percent
     * counts as known only within 0–100; otherwise the text is "–" and the bar gets NaN. XP and
     * money rows combine total and hourly rate with " · " when both are enabled. Disabled ETA and
     * tracking texts are passed as empty strings, which the renderer treats as absent.
     */
    static JobHudLayout.Card buildHudCard(String job,Stats stats,ToIntFunction<String> measure){ModuleConfig.Settings c=ModuleConfig.get();boolean paused=isPaused(stats);String title=c.jobShowJob?job:"Job-Tracker";String status=paused?"inaktiv":stats!=null&&stats.lastUpdate>0?"aktiv":"wartet";String level=c.jobShowLevel?"Level "+(stats==null||stats.level<0?"–":stats.level):c.jobShowProgress?"Fortschritt":"";double percent=stats==null?Double.NaN:stats.percent;boolean known=Double.isFinite(percent)&&percent>=0&&percent<=100.0;String progress=c.jobShowProgress?known?fmt(percent)+"%":"–":"";ArrayList<JobHudLayout.Metric>metrics=new ArrayList<>();if(c.jobShowXP||c.jobShowXPPerHour){String value=c.jobShowXP?(stats==null?"–":compactHudAmount(stats.xp)):"";if(c.jobShowXPPerHour)value+=(value.isEmpty()?"":" · ")+(stats==null?"–":compactHudAmount(xpPerHour(stats)))+"/h";metrics.add(new JobHudLayout.Metric("XP",value,0xFFE7EAF0));}if(c.jobShowMoney||c.jobShowMoneyPerHour){String value=c.jobShowMoney?(stats==null?"–":compactHudAmount(stats.money)+" $"):"";if(c.jobShowMoneyPerHour)value+=(value.isEmpty()?"":" · ")+(stats==null?"–":compactHudAmount(moneyPerHour(stats)))+" $/h";metrics.add(new JobHudLayout.Metric("Geld",value,0xFF83D69A));}return JobHudLayout.layout(new JobHudLayout.Input(title,status,paused,level,progress,c.jobShowProgress&&known?percent:Double.NaN,metrics,c.jobShowTimeUntilLevelUp?"Aufstieg ≈ "+timeUntilLevel(stats):"",c.jobShowTrackingTime?trackingTimeText(stats):""),measure,hudSpacing,hudOrder);}
    /**
     * Values from 10^12 use scientific notation and from 10^9 billions, e.g. 2_500_000_000 gives
     * "2,50 Mrd."; smaller values go to fmtCompact.
     */
    static String compactHudAmount(double value){if(!Double.isFinite(value))return"–";if(Math.abs(value)>=1_000_000_000_000.0)return String.format(Locale.GERMANY,"%.2e",value);if(Math.abs(value)>=1_000_000_000.0)return String.format(Locale.GERMANY,"%.2f Mrd.",value/1_000_000_000.0);return fmtCompact(value);}
    /**
     * Opacity becomes the alpha byte of the dark background, and zero skips both background and
     * status pill. Each block is drawn at its layout offset: the level block draws the text row if
     * present and then a 2-pixel progress bar, and the time block puts tracking right-aligned on
     * the ETA row when the card has one footer row, or on the next row when it has two.
     */
    static void renderHudCard(GuiGraphicsExtractor graphics,Minecraft minecraft,int x,int y,String job,Stats stats){JobHudLayout.Card card=layoutFor(job,stats);JobHudLayout.Input data=card.data();Font font=HelperFonts.duringMenu(minecraft.font);int w=card.width();int h=card.height();int pad=JobHudLayout.PADDING;int opacity=ModuleConfig.get().jobBackgroundOpacity;if(opacity>0)roundedHudFill(graphics,x,y,w,h,(opacity<<24)|0x10141B);int accent=Theme.bar();graphics.fill(x+3,y,x+w-3,y+1,accent);graphics.text(font,data.title(),x+pad,y+4,Theme.title());int statusX=x+w-pad-font.width(data.status());if(opacity>0)roundedHudFill(graphics,statusX-3,y+3,font.width(data.status())+6,11,0x40304354);graphics.text(font,data.status(),statusX,y+4,hudStatusColor(data.paused(),data.status()));for(JobHudLayout.Block block:card.blocks()){int line=y+block.y();switch(block.id()){case"level"->{if(data.hasLevelRow()){graphics.text(font,data.level(),x+pad,line,0xFFB8C2D0);graphics.text(font,data.progress(),x+w-pad-font.width(data.progress()),line,0xFFE7EAF0);line+=card.rowHeight();}if(!data.progress().isEmpty()){graphics.fill(x+pad,line,x+w-pad,line+2,0x663E4A5E);int fill=JobHudLayout.progressPixels(data.percent(),w-pad*2);if(fill>0)graphics.fill(x+pad,line,x+pad+fill,line+2,accent);}}case"xp","money"->{String label=block.id().equals("xp")?"XP":"Geld";for(JobHudLayout.Metric metric:data.metrics())if(metric.label().equals(label)){graphics.text(font,metric.label(),x+pad,line,0xFFB8C2D0);graphics.text(font,metric.value(),x+w-pad-font.width(metric.value()),line,metric.color());}}case"time"->{if(!data.eta().isEmpty())graphics.text(font,data.eta(),x+pad,line,0xFFB8C2D0);if(!data.tracking().isEmpty())graphics.text(font,data.tracking(),card.footerRows()==1&&!data.eta().isEmpty()?x+w-pad-font.width(data.tracking()):x+pad,line+(card.footerRows()==2?card.rowHeight():0),trackingStatusColor(stats));}}}}
    /**
     * Five fills build a rectangle whose top and bottom rows are inset by 2 and 1 pixels, giving
     * rounded-looking corners.
     */
    private static void roundedHudFill(GuiGraphicsExtractor graphics,int x,int y,int w,int h,int color){graphics.fill(x+2,y,x+w-2,y+1,color);graphics.fill(x+1,y+1,x+w-1,y+2,color);graphics.fill(x,y+2,x+w,y+h-2,color);graphics.fill(x+1,y+h-2,x+w-1,y+h-1,color);graphics.fill(x+2,y+h-1,x+w-2,y+h,color);}
    static String hudHeading(String job,boolean paused){return (ModuleConfig.get().jobShowJob?job:"Job-Tracker")+(paused?" · inaktiv":"");}
    static String trackingTimeText(Stats stats){return "Zeit "+duration(activeMillis(stats));}
    /**
     * Hours are not wrapped at 24; 3_725_000 ms formats as "01:02:05".
     */
    private static String duration(long millis){long seconds=millis/1000;return String.format(Locale.ROOT,"%02d:%02d:%02d",seconds/3600,seconds/60%60,seconds%60);}
    public static boolean isPaused(Stats stats){return isPaused(stats,System.currentTimeMillis());}
    /**
     * Paused only with auto-pause on, an update seen, and at least jobAutoPauseSeconds since it;
     * with 60 s, an update at t gives paused from t + 60000 ms. now>=lastUpdate keeps a wall clock
     * set back from counting as pause.
     */
    static boolean isPaused(Stats stats,long now){return stats!=null&&stats.lastUpdate>0&&ModuleConfig.get().jobAutoPause&&now>=stats.lastUpdate&&now-stats.lastUpdate>=ModuleConfig.get().jobAutoPauseSeconds*1000L;}
    public static int trackingStatusColor(Stats stats){return 0xFFB8C2D0;}
    /**
     * Inactive is red, "aktiv" is green, and any other status is the neutral grey.
     */
    static int hudStatusColor(boolean inactive,String status){return inactive?0xFFFF8A80:(status.equals("aktiv")?0xFF83D69A:0xFFB8C2D0);}
    /** Suspends the activity clocks and resets progress estimates; the job totals are kept. */
    public static void suspendSessions() {
        // Clearing latestJob also stops later wages from being credited until a new tracked action
        // arrives; the result is saved immediately.
        ModuleConfig.Settings c=ModuleConfig.get();long now=clockNow();for(Stats stats:STATS.values()){if(stats.clock!=null)stats.clock.suspend(now,c.jobAutoPause,c.jobAutoPauseSeconds*1000L);stats.progressEstimator=new LevelProgressEstimator();}latestJob=null;latestActionAt=0;latestActionMoney=0;save();
    }
    /**
     * Activity time uses the monotonic nanosecond clock in milliseconds, unlike lastUpdate which
     * uses wall-clock time.
     */
    private static long activeMillis(Stats stats){if(stats==null||stats.clock==null)return 0;ModuleConfig.Settings c=ModuleConfig.get();return stats.clock.elapsed(clockNow(),c.jobAutoPause,c.jobAutoPauseSeconds*1000L);}private static long clockNow(){return System.nanoTime()/1_000_000L;}
    /**
     * German grouping and decimal comma: 1234.5 gives "1.234,50".
     */
    public static String fmt(double value){return String.format(Locale.GERMANY,"%,.2f",value);}
    /**
     * 12_300 gives "12,30 Tsd." and 2_500_000 gives "2,50 Mio."; below 1000 the full fmt form is
     * used.
     */
    public static String fmtCompact(double value){double absolute=Math.abs(value);if(absolute>=1_000_000)return String.format(Locale.GERMANY,"%.2f Mio.",value/1_000_000);if(absolute>=1_000)return String.format(Locale.GERMANY,"%.2f Tsd.",value/1_000);return fmt(value);}

    public static void receive(Component message,boolean overlay){
        // Formatting codes are stripped before matching. Overlay text is kept for display, cut to
        // 300 characters, and parsed as a job action; chat text is checked only for wages.
        if(message==null)return;String text=ChatFormatting.stripFormatting(message.getString());if(text==null||text.isBlank())return;if(overlay){latestOverlay=text.length()>300?text.substring(0,300):text;receiveJobAction(text);}else receiveWage(text);
    }
    /** Tracks an action-bar message and hides it when it is a job message and hiding is enabled. */
    public static void receiveDedicatedActionBar(Component message){receive(message,true);if(message!=null&&ModuleConfig.get().hideJobActionBar&&JobMessageParser.parse(message.getString())!=null)Minecraft.getInstance().gui.hud.setOverlayMessage(Component.empty(),false);}
    /**
     * An action for an untracked job clears latestJob, so following wages are ignored. For tracked
     * jobs a gap of at least the auto-pause time resets the estimator before the clock records the
     * action, so ETA estimates start afresh after a break. Level and percent overwrite stored
     * values only when the action carries them (level ≥ 0, finite percent).
     */
    private static void receiveJobAction(String text){JobMessageParser.Action action=JobMessageParser.parse(text);if(action==null)return;try{double xp=action.xp();double money=action.money();int level=action.level();double percent=action.percent();long now=System.currentTimeMillis();if(!ModuleConfig.get().trackedJobs.contains(action.job())){latestJob=null;latestActionAt=now;latestActionMoney=money;return;}Stats stats=STATS.computeIfAbsent(action.job(),ignored->new Stats());if(stats.sessionStartedAt==0)stats.sessionStartedAt=now;if(stats.clock==null)stats.clock=new ActivityClock();if(stats.progressEstimator==null)stats.progressEstimator=new LevelProgressEstimator();ModuleConfig.Settings config=ModuleConfig.get();if(stats.lastUpdate>0&&config.jobAutoPause&&now-stats.lastUpdate>=config.jobAutoPauseSeconds*1000L)stats.progressEstimator=new LevelProgressEstimator();stats.clock.action(clockNow(),config.jobAutoPause,config.jobAutoPauseSeconds*1000L);if(level>=0&&Double.isFinite(percent))stats.progressEstimator.observe(level,percent,activeMillis(stats));stats.xp+=xp;stats.money+=money;stats.sessionXp+=xp;stats.sessionMoney+=money;if(level>=0)stats.level=level;if(Double.isFinite(percent))stats.percent=percent;stats.lastUpdate=now;latestJob=action.job();latestActionAt=now;latestActionMoney=money;if(ModuleConfig.get().jobSound)pendingSounds=Math.min(5,pendingSounds+1);dirty=true;}catch(NumberFormatException ignored){}}
    private static void receiveWage(String text){
        Matcher matcher=WAGE.matcher(text);
        if(!matcher.find())return;
        try{
            double money=number(matcher.group(1));
            // Zero or negative wages are ignored.
            if(money<=0)return;
            long now=System.currentTimeMillis();
            // Skips a wage that repeats the money of the last action
            // within 2.5 seconds.
            if(latestJob!=null&&now-latestActionAt<=2500L&&Math.abs(latestActionMoney-money)<.005)return;
            if(latestJob==null)return;
            // Wages more than 15 seconds after the latest action or wage are not credited.
            if(now-latestActionAt>15_000L)return;
            Stats stats=STATS.get(latestJob);
            if(stats!=null){
                stats.money+=money;
                stats.sessionMoney+=money;
                if(stats.clock==null)stats.clock=new ActivityClock();
                ModuleConfig.Settings config=ModuleConfig.get();
                // A credited wage also counts as activity for the clock and auto-pause.
                stats.clock.action(clockNow(),config.jobAutoPause,config.jobAutoPauseSeconds*1000L);
                stats.lastUpdate=now;
                // Updating these moves the 15-second window forward and makes the next duplicate
                // check compare against this wage.
                latestActionAt=now;
                latestActionMoney=money;
                dirty = true;
            }
        }catch(NumberFormatException ignored){}
    }
    /**
     * Dots are dropped and the comma becomes the decimal point: "1.234,50" parses as 1234.50.
     */
    private static double number(String input){String normalized=input.replace(".","").replace(',','.');return Double.parseDouble(normalized);}
    /**
     * Rate is session value × 3,600,000 / active milliseconds: 500 XP over 600,000 ms gives
     * 3000/h; no active time gives 0.
     */
    public static double xpPerHour(Stats stats){return perHour(stats==null?0:stats.sessionXp,stats);}public static double moneyPerHour(Stats stats){return perHour(stats==null?0:stats.sessionMoney,stats);}private static double perHour(double value,Stats stats){long elapsed=activeMillis(stats);return elapsed<=0?0:value*3_600_000.0/elapsed;}
    /** Returns "–" when the level or progress is unknown. */
    public static String timeUntilLevel(Stats stats){
        if(stats==null)return"–";
        if(stats.level<0||!Double.isFinite(stats.percent)||stats.percent<0||stats.percent>100)return"–";
        // A full bar reports zero remaining time without asking the estimator.
        if(stats.percent==100.0)return LevelXpEstimate.format(0);
        // A missing estimator passes -1 to LevelXpEstimate.format.
        long remaining=stats.progressEstimator==null?-1:stats.progressEstimator.remainingMillis(stats.level,stats.percent);
        return LevelXpEstimate.format(remaining);
    }
}
