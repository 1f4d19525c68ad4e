/*
 * Lets the user choose a custom accent color as hue, saturation and brightness, using a
 * two-dimensional saturation/brightness field, a hue slider, nine preset swatches and two buttons.
 * The screen's hue, saturation and brightness fields are shared state: every widget edits them and
 * calls apply, which writes the RGB result into the module config straight away, so the preview
 * and the accent update live. The field's gradient texture is repainted only when the hue has
 * changed since the last paint. Closing saves both configs and returns to the parent screen, and
 * removed releases the texture.
 */
package de.syrebex.helper;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Color;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public final class ColorPickerScreen extends Screen {
	private static final Identifier TEXTURE =
			Identifier.fromNamespaceAndPath("syrebex_helper", "color_picker");
	private final Screen parent;
	private float hue;
	private float saturation;
	private float brightness;
	private DynamicTexture texture;
	private float paintedHue = -1f;
	private HueSlider slider;

	public ColorPickerScreen(Screen parent) {
		super(UiText.literal("OP-Helper · Freie Akzentfarbe"));
		this.parent = parent;
		// Seeds the HSV state from the current bar color with its alpha masked off. The slider
		// does not exist yet, so select skips the sync, but apply still runs and switches the
		// accent to "custom" as soon as the screen opens.
		select(Theme.bar() & 0xFFFFFF);
	}

	/**
	 * HSBtoRGB returns an opaque ARGB value, and the mask strips the alpha so callers can OR in
	 * their own. For example, rgb(0, 1, 1) gives 0xFF0000.
	 */
	static int rgb(float h, float s, float v) {
		return Color.HSBtoRGB(h, s, v) & 0xFFFFFF;
	}

	private void select(int rgb) {
		// Each component comes back in the range 0..1, which is the same range the slider value
		// and the field mapping use.
		float[] hsv = Color.RGBtoHSB((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, null);
		this.hue = hsv[0];
		this.saturation = hsv[1];
		this.brightness = hsv[2];
		apply();
		// The slider is null until init runs. Once it exists, syncing moves its knob to a hue set
		// by a swatch or the gold button.
		if (slider != null) {
			slider.sync();
		}
	}

	private void apply() {
		ModuleConfig.get().customAccent = rgb(hue, saturation, brightness);
		HelperConfig.setAccent("custom");
	}

	@Override
	protected void init() {
		// Lays out a 240-pixel column centered horizontally, with a top edge at least 28 px down.
		// extractRenderState recomputes the same left and top values, so both places must change
		// together.
		int x = width / 2 - 120;
		int y = Math.max(28, (height - 220) / 2);
		addRenderableWidget(new ColorField(x, y + 22, 240, 72));
		slider = addRenderableWidget(new HueSlider(x, y + 110));
		// The swatches sit 27 px apart and are 24 px wide, so nine of them fill exactly 8 × 27 +
		// 24 = 240 px.
		int[] gallery = {0xE5B64C, 0x3B82F6, 0xEC4899, 0xEF4444, 0x22C55E, 0x8B5CF6, 0xF97316, 0x06B6D4, 0xFFFFFF};
		for (int i = 0; i < gallery.length; i++) {
			addRenderableWidget(new Swatch(x + i * 27, y + 136, gallery[i]));
		}
		addRenderableWidget(Button.builder(
				UiText.literal("Standardfarbe: Gold"),
				button -> select(0xE5B64C)).bounds(x, y + 164, 118, 20).build());
		addRenderableWidget(Button.builder(
				UiText.literal("Speichern und zurück"),
				button -> onClose()).bounds(x + 122, y + 164, 118, 20).build());
	}

	private void gradient() {
		// paintedHue starts at -1, which no hue in 0..1 can equal, so the first call always
		// paints.
		if (texture != null && paintedHue == hue) {
			return;
		}
		if (texture == null) {
			// The texture is created and registered under TEXTURE only once, and later calls reuse
			// its pixel buffer.
			texture = new DynamicTexture(() -> "OP-Helper color field", new NativeImage(128, 64, false));
			Minecraft.getInstance().getTextureManager().register(TEXTURE, texture);
		}
		NativeImage image = texture.getPixels();
		for (int yy = 0; yy < 64; yy++) {
			for (int xx = 0; xx < 128; xx++) {
				// Columns map saturation from 0 to 1 (xx / 127), and rows map brightness from 1 at
				// the top to 0 at the bottom (yy / 63), so both edges reach their exact extremes.
				image.setPixel(xx, yy, 0xFF000000 | rgb(hue, xx / 127f, 1f - yy / 63f));
			}
		}
		texture.upload();
		paintedHue = hue;
	}

	private final class ColorField extends AbstractWidget {
		ColorField(int x, int y, int width, int height) {
			super(x, y, width, height, UiText.literal("Farbe wählen"));
		}

		private void pick(double mouseX, double mouseY) {
			// Dividing by width - 1 makes the last pixel give exactly 1. For example, with width
			// 240, a click 60 px in gives a saturation of 60 / 239 ≈ 0.25. Out-of-field drag
			// positions are clamped.
			saturation = (float) Math.clamp((mouseX - getX()) / (getWidth() - 1), 0, 1);
			brightness = 1f - (float) Math.clamp((mouseY - getY()) / (getHeight() - 1), 0, 1);
			apply();
		}

		@Override
		public void onClick(MouseButtonEvent event, boolean doubleClick) {
			pick(event.x(), event.y());
		}

		@Override
		protected void onDrag(MouseButtonEvent event, double dx, double dy) {
			pick(event.x(), event.y());
		}

		@Override
		public boolean keyPressed(KeyEvent event) {
			switch (event.key()) {
				// The arrow keys step saturation or brightness by 0.02 and clamp to 0..1, while
				// the hue stays unchanged.
				case GLFW.GLFW_KEY_LEFT -> saturation = Math.max(0, saturation - 0.02f);
				case GLFW.GLFW_KEY_RIGHT -> saturation = Math.min(1, saturation + 0.02f);
				case GLFW.GLFW_KEY_UP -> brightness = Math.min(1, brightness + 0.02f);
				case GLFW.GLFW_KEY_DOWN -> brightness = Math.max(0, brightness - 0.02f);
				default -> {
					// Returning false for other keys lets the screen handle them, for example Tab
					// navigation, and skips apply.
					return false;
				}
			}
			apply();
			return true;
		}

		@Override
		protected void extractWidgetRenderState(GuiGraphicsExtractor graphics,
				int mouseX, int mouseY, float partialTick) {
			ColorPickerScreen.this.gradient();
			// Stretches the 128×64 texture over the whole widget, which is 240×72 in this screen.
			graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, getX(), getY(), 0, 0,
					getWidth(), getHeight(), 128, 64, 128, 64);
			// The marker center is kept 3 px inside the edges so that the 7×7 white frame never
			// leaves the field. The 5×5 fill inside the frame shows the current color.
			int cx = Math.clamp(getX() + Math.round(saturation * (getWidth() - 1)), getX() + 3, getX() + getWidth() - 4);
			int cy = Math.clamp(getY() + Math.round((1f - brightness) * (getHeight() - 1)), getY() + 3, getY() + getHeight() - 4);
			graphics.fill(cx - 3, cy - 3, cx + 4, cy + 4, 0xFFFFFFFF);
			graphics.fill(cx - 2, cy - 2, cx + 3, cy + 3, 0xFF000000 | rgb(hue, saturation, brightness));
			// When the field is focused, white lines are drawn just above and below it.
			if (isFocused()) {
				graphics.fill(getX() - 1, getY() - 1, getX() + getWidth() + 1, getY(), 0xFFFFFFFF);
				graphics.fill(getX() - 1, getY() + getHeight(), getX() + getWidth() + 1, getY() + getHeight() + 1, 0xFFFFFFFF);
			}
		}

		@Override
		protected void updateWidgetNarration(NarrationElementOutput output) {
			// Rebuilds the message from the live values on each narration, as rounded percentages.
			setMessage(UiText.literal("Sättigung").append(": " + Math.round(saturation * 100) + "%. ")
					.append(UiText.literal("Helligkeit")).append(": " + Math.round(brightness * 100) + "%"));
			defaultButtonNarrationText(output);
		}
	}

	private final class HueSlider extends AbstractSliderButton {
		HueSlider(int x, int y) {
			// The slider value and the screen's hue share the 0..1 range, so no conversion is
			// needed.
			super(x, y, 240, 20, Component.empty(), hue);
			updateMessage();
		}

		void sync() {
			// Keeps the slider in step when select changes the hue from outside the slider.
			this.value = hue;
			updateMessage();
		}

		@Override
		protected void updateMessage() {
			// Shows the hue in degrees. For example, a value of 0.5 displays as 180°.
			setMessage(UiText.literal("Farbton").append(": " + Math.round(value * 360) + "°"));
		}

		@Override
		protected void applyValue() {
			// Dragging the slider only changes the hue, which also makes the next gradient call
			// repaint the field.
			hue = (float) value;
			apply();
		}
	}

	private final class Swatch extends AbstractWidget {
		private final int color;

		Swatch(int x, int y, int color) {
			super(x, y, 24, 20, UiText.literal("Farbe wählen").append(String.format(" #%06X", color)));
			this.color = color;
		}

		@Override
		public void onClick(MouseButtonEvent event, boolean doubleClick) {
			select(color);
		}

		@Override
		public boolean keyPressed(KeyEvent event) {
			// Enter, keypad Enter and Space pick the swatch. Any other key is passed on.
			if (event.key() != GLFW.GLFW_KEY_ENTER && event.key() != GLFW.GLFW_KEY_SPACE
					&& event.key() != GLFW.GLFW_KEY_KP_ENTER) {
				return false;
			}
			select(color);
			return true;
		}

		@Override
		protected void extractWidgetRenderState(GuiGraphicsExtractor graphics,
				int mouseX, int mouseY, float partialTick) {
			// The outer 24×20 rectangle acts as a border: white when focused or hovered, gray
			// otherwise. The color fills the area 2 px inside it.
			graphics.fill(getX(), getY(), getX() + 24, getY() + 20,
					isFocused() || isHovered() ? 0xFFFFFFFF : 0xFF5A6574);
			graphics.fill(getX() + 2, getY() + 2, getX() + 22, getY() + 18, 0xFF000000 | color);
		}

		@Override
		protected void updateWidgetNarration(NarrationElementOutput output) {
			defaultButtonNarrationText(output);
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics,
			int mouseX, int mouseY, float partialTick) {
		int top = Math.max(28, (height - 220) / 2);
		int left = width / 2 - 120;
		graphics.centeredText(font, title, width / 2, top - 20, Theme.title());
		// The preview box and hex label read the saved accent directly, so they reflect every
		// apply.
		graphics.fill(left, top, left + 34, top + 16, 0xFF000000 | ModuleConfig.get().customAccent);
		graphics.text(font, String.format("#%06X", ModuleConfig.get().customAccent),
				left + 42, top + 4, 0xFFFFFFFF);
		graphics.centeredText(font, UiText.literal("Farbfeld: Maus oder Pfeiltasten"),
				width / 2, top + 96, 0xFFE4E8ED);
		// Draws a 36-step hue strip just above the slider. Each edge is computed with integer
		// division, so the segments tile without gaps; for example, segment 1 spans 6 to 13 px.
		for (int x = 0; x < 36; x++) {
			graphics.fill(left + x * 240 / 36, top + 106, left + (x + 1) * 240 / 36,
					top + 109, 0xFF000000 | rgb(x / 36f, 1, 1));
		}
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public void removed() {
		// Resetting paintedHue forces a full repaint if a new texture is created later.
		if (texture != null) {
			Minecraft.getInstance().getTextureManager().release(TEXTURE);
			texture = null;
			paintedHue = -1f;
		}
	}

	@Override
	public void onClose() {
		// Only this path saves. The gold button merely selects its color.
		ModuleConfig.save();
		HelperConfig.save();
		Minecraft.getInstance().gui.setScreen(parent);
	}
}
