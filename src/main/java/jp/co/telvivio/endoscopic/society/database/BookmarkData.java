package jp.co.telvivio.endoscopic.society.database;

/** Abstract (type 0) or session (type 1) bookmark with its memo, as synchronised with the server. */
public class BookmarkData {
	public int no;
	/**
	 * True only when IsBookmarked is 1; rows turned off still carry their memo and time.
	 */
	public boolean turnOn;
	public String memo = "";
	public String update = "";
	public int type;
	public boolean isRefresh;
}
