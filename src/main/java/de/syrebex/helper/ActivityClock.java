/*
 * Measures active time from action timestamps by adding up the gaps between actions. With
 * autoPause on, each gap counts at most the timeout (at least 1), so idle stretches are capped.
 * suspend stops counting until the next action.
 */
package de.syrebex.helper;

public final class ActivityClock {
    private long accumulated;
    private long lastAction;
    private boolean running;

    public void action(long now, boolean autoPause, long idleTimeout) {
        if (running) accumulated += segment(now, autoPause, idleTimeout);
        // Taking the max keeps lastAction from moving backwards when an earlier timestamp arrives.
        lastAction = running ? Math.max(lastAction, now) : now;
        running = true;
    }

    public long elapsed(long now, boolean autoPause, long idleTimeout) {
        return accumulated + (running ? segment(now, autoPause, idleTimeout) : 0);
    }

    public void suspend(long now, boolean autoPause, long idleTimeout) {
        if (running) accumulated += segment(now, autoPause, idleTimeout);
        running = false;
    }

    private long segment(long now, boolean autoPause, long timeout) {
        long elapsed = Math.max(0, now - lastAction);
        // A gap of 300 with a timeout of 120 counts as 120.
        return autoPause ? Math.min(elapsed, Math.max(1, timeout)) : elapsed;
    }
}
