package jp.co.telvivio.endoscopic.society.database;

/** A downloadable file the server lists: its URL, update date and size. */
public class SQLUpdateData {
	/**
	 * Strings start empty rather than null, and size starts at 0.
	 */
	public String mURL = "";
	public String update = "";
	public int size;
}
