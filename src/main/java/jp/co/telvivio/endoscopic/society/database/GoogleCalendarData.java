package jp.co.telvivio.endoscopic.society.database;

/** An event to add to, update in or delete from the Google calendar. */
public class GoogleCalendarData {
	public int id;
	public String start = "";
	public String end = "";
	public String title = "";
	public String location = "";
	public int bookmarkType;
	/**
	 * eventId starts as an empty string rather than null.
	 */
	public String eventId = "";
}
