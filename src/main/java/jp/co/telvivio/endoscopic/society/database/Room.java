package jp.co.telvivio.endoscopic.society.database;

/** A room of the conference. */
public class Room {
	public int mRoomNo;
	public String mRoomName = "";
	public String mRoomName2 = "";
}
