package net.lanranor.util;

import java.util.regex.Pattern;

public class EmailValidator {

	private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s.]+$");

	/**
	 * True for a null, empty or malformed address.
	 */
	public static boolean isInvalid(String email) {
		return email == null || !EMAIL.matcher(email.trim()).matches();
	}
}
