package jp.co.telvivio.endoscopic.society.database;

/** Like (or bookmark) count of a session as the server returns it. */
public class SessionLike {
	/**
	 * Both are plain ints starting at 0, so an unset value reads as 0.
	 */
	public int mSessionNo;
	public int mLikeCount;
}
