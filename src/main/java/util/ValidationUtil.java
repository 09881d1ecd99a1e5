package util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidationUtil {

	/**
	 * Throws ValidationException carrying message when value is null or does not match regex as a
	 * whole. For example "13812345678" passes "^1[345789][0-9]{9}$" and "1381234567" does
	 * not.
	 */
	public static void matches(String value, String regex, String message) throws ValidationException {
		if (value == null || !Pattern.matches(regex, value)) {
			throw new ValidationException(message);
		}
	}

	/**
	 * Checked, so every caller has to handle the failed check.
	 */
	public static class ValidationException extends Exception {
		public ValidationException(String message) {
			super(message);
		}
	}
}
