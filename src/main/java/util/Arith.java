package util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * 精确的浮点数运算
 * Goes through BigDecimal of each double's decimal string, so 0.1 + 0.2 gives 0.3 and not
 * 0.30000000000000004.
 */
public class Arith {

	private static final Pattern NUMBER = Pattern.compile("^[-+]?(\\d+(\\.\\d*)?|\\.\\d+)$");

	public static double add(double v1, double v2) {
		return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
	}

	/**
	 * Rounds half up to scale decimal places: toFix(3.705, 2) gives 3.71, toFix(0.75, 4) 0.75.
	 * A negative scale throws IllegalAccessException (the callers catch that type). NaN and the
	 * infinities come back unchanged.
	 */
	public static double toFix(double v, int scale) throws IllegalAccessException {
		if (scale < 0) {
			throw new IllegalAccessException("The scale must be a positive integer or zero");
		}
		if (Double.isNaN(v) || Double.isInfinite(v)) {
			return v;
		}
		return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * True for plain decimal numbers such as "12", "-3.5", "2." or ".5"; false for null, "",
	 * "abc", "1e3" or numbers with spaces. Whatever passes can be read with Double.parseDouble.
	 */
	public static boolean isDoubleOrFloat(String str) {
		return str != null && NUMBER.matcher(str).matches();
	}
}
