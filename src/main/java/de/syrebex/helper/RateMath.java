/*
 * Computes how far rate lies from base in percent, giving NaN for non-finite values, a base of
 * zero or less, or a negative rate.
 */
package de.syrebex.helper;

public final class RateMath {
	private RateMath() {
	}

	public static double percentChange(double base, double rate) {
		if (!Double.isFinite(base) || !Double.isFinite(rate) || base <= 0 || rate < 0) {
			return Double.NaN;
		}
		// Example: base 200 and rate 250 gives (1.25 - 1) * 100 = 25.0.
		double percent = (rate / base - 1.0) * 100.0;
		return Double.isFinite(percent) ? percent : Double.NaN;
	}
}
