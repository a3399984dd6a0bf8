package jp.co.telvivio.endoscopic.society.database;

/** One iBeacon; minor is the room number. */
public class BeaconInfo {
	/**
	 * Upper case as read, matching the values of selectProxyUUIDList.
	 */
	public String mUUID = "";
	public int major;
	public int minor;
	public int range;
}
