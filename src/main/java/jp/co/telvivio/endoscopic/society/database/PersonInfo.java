package jp.co.telvivio.endoscopic.society.database;

/** A person: chair, presenter, author or commentator. */
public class PersonInfo {
	/**
	 * Every field starts as an empty string rather than null.
	 */
	public String mPersonNo = "";
	public String mPersonName = "";
	public String mPersonAttending = "";
}
