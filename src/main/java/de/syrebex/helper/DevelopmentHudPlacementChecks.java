/*
 * Checks the shard-rate HUD placement at three screen sizes. Each of the four corner presets must
 * lie fully on screen, a far drag must switch to free placement and land flush with the
 * bottom-right edge, and a large negative nudge must stop at the top-left. It also parses the
 * saved position fields with Gson and checks the JobTracker status colours. All four placement
 * settings are saved first and restored in finally.
 */
package de.syrebex.helper;

import com.google.gson.Gson;

/** Free placement, bounded drag/keyboard interaction and the inactive-only status color. */
final class DevelopmentHudPlacementChecks {
	private DevelopmentHudPlacementChecks() {}

	static void run() {
		ModuleConfig.Settings settings = ModuleConfig.get();
		boolean custom = settings.shardRateCustomPosition;
		double x = settings.shardRateX;
		double y = settings.shardRateY;
		int oldCorner = settings.shardRateCorner;
		try {
			// Every corner preset stays on screen.
			for (int[] size : new int[][]{{320, 240}, {480, 320}, {1280, 720}}) {
				for (int corner = 0; corner < 4; corner++) {
					// Free placement is switched off on each pass so the corner preset decides the
					// box.
					settings.shardRateCustomPosition = false;
					settings.shardRateCorner = corner;
					HudPlacement.Box box = ShardRatesHud.bounds(size[0], size[1]);
					if (box.x() < 0 || box.y() < 0 || box.x() + box.width() > size[0] || box.y() + box.height() > size[1]) throw new AssertionError("Shard corner outside screen");
				}
				// Dragging past an edge enables free mode and is clamped to the screen.
				ShardRatesHud.setPosition(10_000, 10_000, size[0], size[1]);
				HudPlacement.Box box = ShardRatesHud.bounds(size[0], size[1]);
				if (!settings.shardRateCustomPosition || box.x() + box.width() != size[0] || box.y() + box.height() != size[1])
					throw new AssertionError("Free drag not clamped to screen");
				// Starting from the bottom-right, a −10,000 step must stop at x 0 and y 0 rather
				// than go negative.
				ShardRatesHud.nudge(-10_000, -10_000, size[0], size[1]);
				if (ShardRatesHud.bounds(size[0], size[1]).x() != 0 || ShardRatesHud.bounds(size[0], size[1]).y() != 0) throw new AssertionError("Keyboard move not bounded");
			}

			// The persisted fields have stable names and survive a GSON parse.
			ModuleConfig.Settings reloaded = new Gson().fromJson("{\"shardRateCustomPosition\":true,\"shardRateX\":0.3,\"shardRateY\":0.7}", ModuleConfig.Settings.class);
			if (!reloaded.shardRateCustomPosition || reloaded.shardRateX != 0.3D || reloaded.shardRateY != 0.7D) throw new AssertionError("Saved custom HUD position fields");

			int red = 0xFFFF8A80;
			int neutral = 0xFFB8C2D0;
			// Only the true, "inaktiv" badge may be red. A fresh Stats object must get the neutral
			// tracking colour.
			if (JobTracker.hudStatusColor(true, "inaktiv") != red || JobTracker.trackingStatusColor(new JobTracker.Stats()) != neutral)
				throw new AssertionError("Only inactive badge should be red");
			// A sampled inactive tracker keeps the neutral tracking color.
			JobTracker.Stats stats = DevelopmentJobHudChecks.sample(true, false);
			if (JobTracker.trackingStatusColor(stats) != neutral) throw new AssertionError("Inactive tracking time should keep neutral color");
			System.out.println("OP-HELPER FREE HUD CHECK PASSED: corner migration, drag/nudge, resize bounds, saved settings, inactive-only red status");
		} finally {
			settings.shardRateCustomPosition = custom;
			settings.shardRateX = x;
			settings.shardRateY = y;
			settings.shardRateCorner = oldCorner;
		}
	}
}
