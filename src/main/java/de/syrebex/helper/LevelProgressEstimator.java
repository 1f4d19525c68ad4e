/*
 * Estimates how long a level will take to finish from level and percent readings taken against an
 * active-time clock. observe checks each reading, starts over when the level changes, the percent
 * falls or the clock goes back, and otherwise keeps timed samples over a five-minute sliding
 * window. The estimate divides the remaining percent by the rate between the oldest kept sample
 * and the new reading, and -1 stands for no estimate. remainingMillis with arguments returns that
 * estimate only while the caller's values still match the latest reading.
 */
package de.syrebex.helper;

import java.util.ArrayDeque;
import java.util.Iterator;

/** Estimates the active time until the next level from recent level progress. */
public final class LevelProgressEstimator {
    /**
     * Sliding window of active time that holds the samples.
     */
    private static final long WINDOW_MILLIS = 5 * 60_000L;
    private static final long MIN_MILLIS = 30_000L;
    private static final long SAMPLE_INTERVAL = 1_000L;
    private static final double MIN_PROGRESS = 0.1;

    private record Sample(double percent, long time) {
    }

    private final ArrayDeque<Sample> samples = new ArrayDeque<>();
    /**
     * Starts at -1, which no valid reading has, so the first observe always resets the state.
     */
    private int level = -1;
    private double latestPercent;
    private long lastActiveMillis;
    private int improvements;
    /**
     * -1 means no estimate, 0 means the level is at 100 %.
     */
    private long remaining = -1;

    public void observe(int newLevel, double percent, long activeMillis) {
        if (newLevel < 0 || activeMillis < 0 || !Double.isFinite(percent) || percent < 0 || percent > 100)
            return;
        // A new level, a falling percent or a clock that goes back all make the old samples
        // useless, so the history restarts from this reading.
        if (level != newLevel || percent < latestPercent || activeMillis < lastActiveMillis) {
            samples.clear();
            level = newLevel;
            latestPercent = percent;
            lastActiveMillis = activeMillis;
            improvements = 0;
            remaining = percent == 100 ? 0 : -1;
            samples.addLast(new Sample(percent, activeMillis));
            return;
        }
        lastActiveMillis = activeMillis;
        // An unchanged percent still records a sample, so the window keeps moving forward while no
        // progress is made.
        if (percent == latestPercent) {
            recordSample(percent, activeMillis);
            return;
        }
        latestPercent = percent;
        improvements++;
        if (percent == 100) {
            remaining = 0;
            return;
        }

        recordSample(percent, activeMillis);
        Sample anchor = samples.getFirst();
        double progress = percent - anchor.percent();
        long elapsed = activeMillis - anchor.time();
        // Require a minimum active-time window, a second improvement and some
        // real progress before trusting an estimate. The result is kept at
        // least 1 ms so an unfinished level never shows as done.
        if (elapsed < MIN_MILLIS || improvements < 2 || progress + 1e-9 < MIN_PROGRESS) {
            remaining = -1;
            return;
        }

        // Example: oldest sample 40 % at 0 ms, now 42 % at 60,000 ms after two improvements; 58 ×
        // (60,000 / 2) = 1,740,000 ms, about 29 minutes.
        double estimate = (100 - percent) * (elapsed / progress);
        // Infinite or too large estimates become -1 instead of a clamped value.
        remaining = Double.isFinite(estimate) && estimate < Long.MAX_VALUE
                ? Math.max(1, Math.round(estimate))
                : -1;
    }

    private void recordSample(double percent, long activeMillis) {
        long cutoff = activeMillis - WINDOW_MILLIS;
        // Drops the oldest sample while the next one is also at or before the cutoff, so the
        // oldest sample kept is the newest one outside the window and the anchor still spans the
        // whole window.
        while (samples.size() > 1) {
            Iterator<Sample> iterator = samples.iterator();
            iterator.next();
            if (iterator.next().time() > cutoff)
                break;
            samples.removeFirst();
        }

        // Samples are at least 1 s apart. A faster improvement updates latestPercent but adds no
        // sample.
        if (activeMillis - samples.getLast().time() >= SAMPLE_INTERVAL)
            samples.addLast(new Sample(percent, activeMillis));
    }

    public long remainingMillis() {
        return remaining;
    }

    public long remainingMillis(int currentLevel, double currentPercent) {
        // Returns -1 once the caller's level or percent differs from the last reading, so an
        // outdated estimate is never shown for new values.
        return currentLevel == level && Double.isFinite(currentPercent)
                && Math.abs(currentPercent - latestPercent) < 1e-9 ? remaining : -1;
    }
}
