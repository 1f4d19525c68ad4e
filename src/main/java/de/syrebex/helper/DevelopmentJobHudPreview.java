/*
 * Screen that draws one sample job HUD card centred on a dark background. It adds a heading naming
 * the variant and a caption giving the card's size. The statistics are built once in the
 * constructor by DevelopmentJobHudChecks.sample. Each frame forces all nine switches, a 30 s
 * auto-pause and either the default or the personalized spacing and order. It then renders and
 * puts the previous values back in finally, so the live HUD settings are left as they were.
 */
package de.syrebex.helper;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Visual preview of the compact job HUD card dimensions. */
final class DevelopmentJobHudPreview extends Screen {
    private final boolean paused;
    private final boolean large;
    private final boolean personalized;
    /**
     * Built once at construction and reused for every frame.
     */
    private final JobTracker.Stats stats;

    /**
     * Shorthand for the default compact layout without personalization.
     */
    DevelopmentJobHudPreview(boolean paused, boolean large) {
        this(paused, large, false);
    }

    DevelopmentJobHudPreview(boolean paused, boolean large, boolean personalized) {
        super(Component.literal("Job-Tracker · Kompakt"));
        this.personalized = personalized;
        this.paused = paused;
        this.large = large;
        stats = DevelopmentJobHudChecks.sample(paused, large);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        // Settings are switched only for this frame and restored afterwards.
        ModuleConfig.Settings c = ModuleConfig.get();
        // Snapshot taken before the try so the finally block can always restore it.
        int old = DevelopmentJobHudChecks.flags(c);
        boolean oldPause = c.jobAutoPause;
        int oldTimeout = c.jobAutoPauseSeconds;
        int oldSpacing = JobTracker.hudSpacing();
        java.util.List<String> oldOrder = JobTracker.hudOrder();
        try {
            DevelopmentJobHudChecks.flags(c, 511);
            c.jobAutoPause = true;
            c.jobAutoPauseSeconds = 30;
            // Personalized uses spacing 100 and the order money, xp, time, level; otherwise
            // spacing 0 and the default order.
            JobTracker.setHudSpacing(personalized ? 100 : 0);
            JobTracker.setHudOrder(personalized ? java.util.List.of("money", "xp", "time", "level") : JobHudLayout.DEFAULT_ORDER);
            graphics.fill(0, 0, width, height, 0xFF0B1017);
            // The card is built here only for its size, used to centre it; integer division may
            // leave the odd pixel on the right or bottom.
            JobHudLayout.Card card = JobTracker.buildHudCard("Gräber", stats, font::width);
            int x = (width - card.width()) / 2;
            int y = (height - card.height()) / 2;
            graphics.centeredText(font, Component.literal((personalized ? "Luftig · Eigene Reihenfolge · " : "Kompakt · ") + (large ? "Große Werte" : paused ? "Pausiert" : "Aktiv")),
                    width / 2, 20, 0xFFE7EAF0);
            // Draws with the same title and stats under the settings forced above, so the drawn
            // card has the size just measured.
            JobTracker.renderHudCard(graphics, net.minecraft.client.Minecraft.getInstance(), x, y, "Gräber", stats);
            graphics.centeredText(font, Component.literal(card.width() + " × " + card.height()
                    + " GUI-Pixel · gleiche Schriftgröße"), width / 2, y + card.height() + 12, 0xFFB8C2D0);
        } finally {
            DevelopmentJobHudChecks.flags(c, old);
            c.jobAutoPause = oldPause;
            c.jobAutoPauseSeconds = oldTimeout;
            JobTracker.setHudSpacing(oldSpacing);
            JobTracker.setHudOrder(oldOrder);
        }
    }
}
