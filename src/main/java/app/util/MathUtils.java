/*
 * Thin wrappers over Math.min and Math.max for each numeric type, plus a bit trick that rounds an
 * int up to a power of two.
 */
package app.util;

/**
 * Simple utility methods.
 */
public final class MathUtils {
	/**
	 * Returns the smaller argument: max caps the value.
	 */
	public static final long minLong(long value, long max) {
		return Math.min(value, max);
	}

	public static final int minInt(int value, int max) {
		return Math.min(value, max);
	}

	public static final float minFloat(float value, float max) {
		return Math.min(value, max);
	}

	public static final double minDouble(double value, double max) {
		return Math.min(value, max);
	}

	public static final long maxLong(long value, long min) {
		return Math.max(value, min);
	}

	public static final int maxInt(int value, int min) {
		return Math.max(value, min);
	}

	public static final float maxFloat(float value, float min) {
		return Math.max(value, min);
	}

	public static final double maxDouble(double value, double min) {
		return Math.max(value, min);
	}

	/**
	 * Spreads the highest set bit of value minus one into every lower bit, then adds one. For 5,
	 * the decrement gives 4 (binary 100), filling gives 111 (7), and the result is 8. An exact
	 * power such as 8 goes to 7, stays 7 and returns 8. Zero returns 0.
	 */
	public static final int nextPowerOfTwo(int value) {
		--value;
		value = value | value >> 1;
		value = value | value >> 2;
		value = value | value >> 4;
		value = value | value >> 8;
		value = value | value >> 16;
		return value + 1;
	}
}
