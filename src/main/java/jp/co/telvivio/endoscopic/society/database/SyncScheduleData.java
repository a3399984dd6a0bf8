package jp.co.telvivio.endoscopic.society.database;

/** A link between a bookmark and a calendar event. */
public class SyncScheduleData {
	/**
	 * A row is matched by Bookmark_No, BookmarkType and CalendarID; SyncID holds the calendar
	 * event id.
	 */
	public int Bookmark_No;
	public int BookmarkType;
	public String SyncID = "";
	public String CalendarID = "";
}
