package net.lanranor.util;

public class DateFormatter {

	/**
	 * Cleans a formatted time for display: the narrow/no-break spaces some locales put before
	 * AM/PM become plain spaces, and "AM"/"PM" are lower-cased ("9:30 AM" gives "9:30 am").
	 */
	public static String correctTime(String time) {
		if (time == null) return "";
		return time.replace('\u202F', ' ').replace('\u00A0', ' ').replace("AM", "am").replace("PM", "pm");
	}
}
