package jp.co.telvivio.endoscopic.society.database;

/** An entry to put in the calendar: type 0 abstract, 1 session, 2 the user's own entry. */
public class MyScaduleData {
	public int nNo;
	public String mTitle = "";
	/**
	 * mStatDate and mEndDate are kept as text and start empty.
	 */
	public String mStatDate = "";
	public String mEndDate = "";
	public int nRoomNo;
	public String mRoomName = "";
	public int nBookMarkType;
}
