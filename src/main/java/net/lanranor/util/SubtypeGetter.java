package net.lanranor.util;

import java.util.ArrayList;
import java.util.List;

public class SubtypeGetter {

	/**
	 * Splits a bitmask into its set bit values, e.g. 5 gives [1, 4].
	 */
	public static List<Integer> getAll(int mask) {
		List<Integer> values = new ArrayList<Integer>();
		for (int bit = 0; bit < 31; bit++) {
			if ((mask & (1 << bit)) != 0) values.add(1 << bit);
		}
		return values;
	}
}
