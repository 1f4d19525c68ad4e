/*
 * Holds at most one pending RTP request, and a new request replaces the old one. pending and
 * complete accept a matching key only within 30 seconds after the request; complete clears the
 * request whether or not it accepted. remaining returns what is left of the 300000 ms cooldown
 * since observedAt, or 0 when observedAt is unset or in the future.
 */
package de.syrebex.helper;

/** Tracks one pending RTP request and computes the remaining local cooldown. */
final class RtpTimeline {
    static final long COOLDOWN = 300_000L;
    private Pending pending;
    record Pending(String key, long requestedAt) {}
    void request(String key, long now) { pending = new Pending(key, now); }
    void cancel() { pending = null; }
    boolean pending(String key, long now) { return pending != null && pending.key().equals(key)
        && now >= pending.requestedAt() && now - pending.requestedAt() <= 30_000L; }
    boolean complete(String key, long now) {
        boolean accepted = pending(key, now);
        pending = null; // Completing always clears the pending request.
        return accepted;
    }
    static long remaining(long observedAt, long now) {
        return observedAt > 0L && now >= observedAt && now - observedAt < COOLDOWN ? COOLDOWN - (now - observedAt) : 0L;
    }
}
