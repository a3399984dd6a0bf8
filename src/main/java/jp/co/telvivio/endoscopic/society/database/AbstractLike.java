package jp.co.telvivio.endoscopic.society.database;

/** Like (or bookmark) count of an abstract as the server returns it. */
public class AbstractLike {
	/**
	 * The same number as AbstractBasicData.mAbstractNo.
	 */
	public int mAbstractNo;
	public int mLikeCount;
}
