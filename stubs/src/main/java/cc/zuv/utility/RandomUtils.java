package cc.zuv.utility;

import java.util.Random;

/**
 * Stand-in for the maker's base library (not served): random decimal digits.
 */
public class RandomUtils {

	private static final Random RANDOM = new Random();

	public static String randomNumeric(int count) {
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < count; i++) {
			digits.append(RANDOM.nextInt(10));
		}
		return digits.toString();
	}
}
