/*
 * Formats Calendar values as strings and parses them back, always in the Asia/Tokyo zone whatever
 * the device zone is, so database dates read the same on every device. Every parse goes through
 * convertCalendarFromString, and each display format reuses it, so unreadable input shows as the
 * 1900/01/01 fallback date.
 */
package jp.co.telvivio.endoscopic.society.logic;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日付文字列の変換 (データベースの日付は yyyy/MM/dd HH:mm:ss、日付のみは yyyy/MM/dd)
 */
public class StringConverter {

	private static final TimeZone TOKYO = TimeZone.getTimeZone("Asia/Tokyo");

	/**
	 * A new SimpleDateFormat is built for each call, because instances of that class must not be
	 * shared between threads.
	 */
	private static String format(String pattern, Locale locale, Calendar calendar) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
		format.setTimeZone(TOKYO);
		return format.format(calendar.getTime());
	}

	/**
	 * 更新日時の文字列 (yyyy/MM/dd HH:mm:ss)
	 */
	public static String convertDetailStringFromCalendar(Calendar calendar) {
		return format("yyyy/MM/dd HH:mm:ss", Locale.JAPAN, calendar);
	}

	/**
	 * 日付の文字列 (yyyy/MM/dd)
	 */
	public static String convertDetailStringFromCalendarSchedule(Calendar calendar) {
		return format("yyyy/MM/dd", Locale.JAPAN, calendar);
	}

	/**
	 * 日時または日付の文字列からカレンダーへ (読めないときは 1900/01/01)
	 */
	public static Calendar convertCalendarFromString(String str) {
		Calendar calendar = Calendar.getInstance(TOKYO, Locale.JAPAN);
		// A trimmed string longer than ten characters is parsed as a date and time, anything else
		// as a date only. 2026/12/12 has 10 characters; 2026/12/12 09:30:00 has 19. 2026/12/12
		// 09:30, with no seconds, fails the full pattern and falls back.
		SimpleDateFormat format = new SimpleDateFormat(str != null && str.trim().length() > 10 ? "yyyy/MM/dd HH:mm:ss" : "yyyy/MM/dd", Locale.JAPAN);
		format.setTimeZone(TOKYO);
		try {
			calendar.setTime(format.parse(str.trim()));
		} catch (ParseException | NullPointerException e) {
			// clear resets every field, including milliseconds, before set, so null or unreadable
			// input gives exactly midnight, 1900/01/01, Tokyo time.
			calendar.clear();
			calendar.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
		}
		return calendar;
	}

	/**
	 * 曜日付きの日付 (2026年12月12日(土))
	 */
	public static String convertStringWeekDate(Context context, String dateTime) {
		// In Locale.JAPAN the E pattern gives the one-character Japanese weekday inside the
		// parentheses.
		return format("yyyy年M月d日(E)", Locale.JAPAN, convertCalendarFromString(dateTime));
	}

	/**
	 * 曜日付きの日付 (Sat, Dec 12, 2026)
	 */
	public static String convertStringWeekDateEn(Context context, String dateTime) {
		return format("EEE, MMM d, yyyy", Locale.US, convertCalendarFromString(dateTime));
	}

	/**
	 * 日の見出し (12月12日(土))
	 */
	public static String convertCalenderTitle(Context context, String date) {
		return format("M月d日(E)", Locale.JAPAN, convertCalendarFromString(date));
	}

	/**
	 * 日の見出し、年なし (Sat, Dec 12)
	 */
	public static String convertCalenderTitle_En(Context context, String date) {
		return format("EEE, MMM d", Locale.US, convertCalendarFromString(date));
	}

	/**
	 * 日付 (2026年12月12日(土))
	 */
	public static String convertClenderString(Context context, String dateTime) {
		return convertStringWeekDate(context, dateTime);
	}
}
