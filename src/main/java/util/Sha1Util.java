package util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * sha1加密
 */
public class Sha1Util {

	/**
	 * Lowercase hex SHA-1 of the UTF-8 bytes: "abc" gives
	 * "a9993e364706816aba3e25717850c26c9cd0d89d". A null input is hashed as "".
	 */
	public static String stringToSha1(String input) {
		if (input == null) {
			input = "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] bytes = digest.digest(input.getBytes(Charset.forName("UTF-8")));
			StringBuilder builder = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() == 1) {
					builder.append('0');
				}
				builder.append(hex);
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java and Android runtime has SHA-1.
			throw new IllegalStateException(e);
		}
	}
}
