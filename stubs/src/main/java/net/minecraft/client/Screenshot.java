// Stand-in for Minecraft's net.minecraft.client.Screenshot: an image of the render target's last frame at the window's
// size, drawn with java.awt: the first-person hands (each a box for its item, or a bare arm, placed, sized and turned by
// its pose), then the GUI's fills, its texts, its items (a box with the item id's first letter) and its textures
// (dynamic textures with their pixels, others as a grey box).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.Window;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import org.joml.Vector3f;

public final class Screenshot {
    private Screenshot() {}

    public static void takeScreenshot(RenderTarget target, Consumer<NativeImage> callback) {
        Window window = Minecraft.getInstance().getWindow();
        // The image takes the window's size, not the render target's own size, which is what the
        // game reads back.
        BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        GuiGraphicsExtractor frame = target.frame;
        if (frame != null) {
            double scale = (double) image.getWidth() / frame.width;
            g.scale(scale, scale);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8));
            if (target.world != null) for (SubmitNodeCollector.Hand hand : target.world.hands) draw(g, hand, frame.width, frame.height);
            for (GuiGraphicsExtractor.Drawn drawn : frame.drawn) draw(g, drawn);
        }
        g.dispose();
        NativeImage out = new NativeImage(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++) out.setPixel(x, y, image.getRGB(x, y));
        // The callback runs before this method returns. The game hands the image over only once
        // its copy from the GPU has finished.
        callback.accept(out);
    }

    /** A square 0.3 wide standing on the hand's place in its pose, drawn flat (160 GUI pixels a unit) from the view's centre. */
    private static void draw(Graphics2D g, SubmitNodeCollector.Hand hand, int width, int height) {
        Polygon box = new Polygon();
        for (float[] corner : new float[][] {{-0.15F, 0}, {0.15F, 0}, {0.15F, 0.3F}, {-0.15F, 0.3F}}) {
            Vector3f at = hand.pose().transformPosition(corner[0], corner[1], 0, new Vector3f());
            box.addPoint(Math.round(width / 2F + at.x * 160), Math.round(height / 2F - at.y * 160));
        }
        g.setColor(new Color(hand.stack().isEmpty() ? 0xFFC69680 : 0xFF5A6E8C, true));
        g.fillPolygon(box);
        if (hand.stack().isEmpty()) return;
        g.setColor(Color.WHITE);
        Rectangle bounds = box.getBounds();
        g.drawString(BuiltInRegistries.ITEM.getKey(hand.stack().getItem()).getPath().substring(0, 1).toUpperCase(), (int) bounds.getCenterX() - 2, (int) bounds.getCenterY() + 3);
    }

    private static void draw(Graphics2D g, GuiGraphicsExtractor.Drawn drawn) {
        switch (drawn) {
            case GuiGraphicsExtractor.Fill f -> {
                g.setColor(new Color(f.color(), true));
                g.fillRect(f.x1(), f.y1(), f.x2() - f.x1(), f.y2() - f.y1());
            }
            case GuiGraphicsExtractor.Text t -> {
                g.setColor(new Color(t.color(), true));
                g.drawString(t.text(), t.x(), t.y() + 7);
            }
            case GuiGraphicsExtractor.Item i -> {
                g.setColor(new Color(0xFF5A6E8C, true));
                g.fillRect(i.x() + 1, i.y() + 1, 14, 14);
                g.setColor(Color.WHITE);
                String path = i.id().substring(i.id().indexOf(':') + 1);
                g.drawString(path.substring(0, 1).toUpperCase(), i.x() + 5, i.y() + 11);
            }
            case GuiGraphicsExtractor.Blit b -> {
                if (Minecraft.getInstance().getTextureManager().getTexture(b.texture()) instanceof DynamicTexture texture && texture.getPixels() != null) {
                    NativeImage pixels = texture.getPixels();
                    for (int y = 0; y < b.height(); y++)
                        for (int x = 0; x < b.width(); x++) {
                            int u = (int) ((b.u() + (float) x / b.width() * b.regionWidth()) * pixels.getWidth() / b.textureWidth());
                            int v = (int) ((b.v() + (float) y / b.height() * b.regionHeight()) * pixels.getHeight() / b.textureHeight());
                            g.setColor(new Color(pixels.getPixel(Math.min(u, pixels.getWidth() - 1), Math.min(v, pixels.getHeight() - 1)), true));
                            g.fillRect(b.x() + x, b.y() + y, 1, 1);
                        }
                } else {
                    g.setColor(new Color(0x80808080, true));
                    g.fillRect(b.x(), b.y(), b.width(), b.height());
                }
            }
        }
    }
}
