package jp.co.telvivio.endoscopic.society.database;

/** A news item from the server, kept in the user database. */
public class InformationData {
	public int mInfoNo;
	public String mTitle = "";
	public String mText = "";
	/**
	 * The update time is kept as text and starts empty.
	 */
	public String cUpDate = "";
}
