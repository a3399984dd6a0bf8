package jp.co.telvivio.endoscopic.society.database;

/** A room of the conference. */
public class Room {
	public int mRoomNo;
	public String mRoomName = "";
	public String mRoomName2 = "";
	/** Venue map image and the room's point on it (tblRoomPoint; filled by selectRoomPoint only). */
	public String mMapImage = "";
	/**
	 * Both stay 0 on rooms read by any query other than selectRoomPoint.
	 */
	public int mPointX;
	public int mPointY;
}
