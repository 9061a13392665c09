package net.lanranor.util;

import java.text.Normalizer;

public class StringNormalizer {

	/**
	 * Strips accents ("Émile" gives "Emile"), one character per letter, for search and headers.
	 */
	public static String normalize(String text) {
		if (text == null) return "";
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}
}
