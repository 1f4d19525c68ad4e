/*
 * Turns a job action-bar text into an Action holding the job, XP, money, level and percent, or
 * returns null when the text doesn't have the expected shape. parse removes formatting codes and
 * checks for the marker characters. It then finds the job with detect and reads the first four
 * numbers in text order through number. Any failed check returns null rather than a partial
 * result.
 */
package de.syrebex.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Streng strukturierte Actionbar-Auswertung; unsichere Texte liefern keine Zählung. */
public final class JobMessageParser {
    /**
     * Matches whole German-format numbers: thousands groups of exactly three digits separated by
     * dots, plus an optional comma decimal. The lookarounds prevent matches inside longer numbers,
     * so "1.234,5" is a single match while "12.5" gives no match at all.
     */
    private static final Pattern NUMBER = Pattern.compile("(?<![0-9.,-])(?:[0-9]{1,3}(?:\\.[0-9]{3})+|[0-9]+)(?:,[0-9]+)?(?![0-9.,])");
    private static final List<String> JOBS = List.of(
            "Holzfäller", "Minenarbeiter", "Fischer", "Gräber", "Jäger", "Builder", "Farmer");

    private JobMessageParser() {}

    public record Action(String job, double xp, double money, int level, double percent) {}

    public static Action parse(String text) {
        if (text == null) return null;
        // Removes § formatting codes so that colour codes can't split words or numbers.
        text = text.replaceAll("(?i)§[0-9a-fk-or]", "");
        if (!text.toLowerCase(Locale.ROOT).contains("level") || !text.contains("$")
                || !text.contains("•") || text.contains("»")) return null;
        String job = detect(text);
        if (job == null) return null;
        // Texte mit negativen Werten werden nicht als Aktion gezählt.
        if (Pattern.compile("[-−]\\s*[0-9]").matcher(text).find()) return null;
        Matcher matcher = NUMBER.matcher(text);
        ArrayList<String> numbers = new ArrayList<>(4);
        while (matcher.find() && numbers.size() < 4) numbers.add(matcher.group());
        if (numbers.size() < 4) return null;
        try {
            double xp = number(numbers.get(0));
            double money = number(numbers.get(1));
            double rawLevel = number(numbers.get(2));
            double percent = number(numbers.get(3));
            // The level must be a whole, non-negative value within int range, so "12,5" fails the
            // rint check. The percent must lie in 0..100.
            if (!Double.isFinite(xp) || !Double.isFinite(money) || !Double.isFinite(rawLevel)
                    || !Double.isFinite(percent) || xp < 0 || money < 0 || rawLevel < 0
                    || rawLevel > Integer.MAX_VALUE || rawLevel != Math.rint(rawLevel)
                    || percent < 0 || percent > 100) return null;
            return new Action(job, xp, money, (int) rawLevel, percent);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private static String detect(String text) {
        // Lowercases the text and turns "ae" into "ä", so "Holzfaeller" is found as "holzfäller".
        String lower = text.toLowerCase(Locale.ROOT).replace("ae", "ä");
        for (String job : JOBS) {
            // A job name must not touch other letters, so "fischerei" doesn't count as Fischer.
            // Jobs are tried in list order and the first hit wins. A job's alias checks only run
            // when the loop reaches that job.
            if (Pattern.compile("(?iu)(?<![\\p{L}])" + Pattern.quote(job) + "(?![\\p{L}])").matcher(lower).find()) return job;
            if (job.equals("Builder") && (lower.contains("baumeister") || lower.contains("bauarbeiter"))) return job;
            if (job.equals("Fischer") && lower.contains("angler")) return job;
            if (job.equals("Gräber") && lower.contains("graber")) return job;
        }
        return null;
    }

    private static double number(String input) {
        // Drops the thousands dots and turns the comma into a decimal point, so "1.234,5" becomes
        // 1234.5.
        return Double.parseDouble(input.replace(".", "").replace(',', '.'));
    }
}
