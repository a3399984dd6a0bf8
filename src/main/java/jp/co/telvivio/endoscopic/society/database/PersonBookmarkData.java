package jp.co.telvivio.endoscopic.society.database;

/** Person bookmark with its memo, as synchronised with the server. */
public class PersonBookmarkData {
	/**
	 * Text fields start as empty strings rather than null.
	 */
	public String personName = "";
	public boolean turnOn;
	public String memo = "";
	public String update = "";
	public boolean isRefresh;
}
