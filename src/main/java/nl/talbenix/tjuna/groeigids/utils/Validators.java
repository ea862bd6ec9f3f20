package nl.talbenix.tjuna.groeigids.utils;

import java.util.regex.Pattern;

public class Validators {

	/**
	 * Local part, '@', and a domain with at least one dot and a top level of two or more letters.
	 */
	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

	/**
	 * A syntax check only; null or empty text is not valid.
	 */
	public static boolean isEmailValid(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
