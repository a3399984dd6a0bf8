package jp.co.telvivio.endoscopic.society.database;

/** Person bookmark as a screen shows it. */
public class PersonBookmarkInfo {
	public int bookmarked;
	/**
	 * The memo starts as an empty string rather than null.
	 */
	public String mMemo = "";
}
