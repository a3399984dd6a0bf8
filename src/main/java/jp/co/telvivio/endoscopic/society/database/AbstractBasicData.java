/*
 * Flat, serializable record of one joined session and abstract row. Strings start as "" and
 * numbers as 0, so readers can take lengths and substrings without checking for null. The three
 * booleans come from the user's bookmark and like tables, not from the conference data.
 */
package jp.co.telvivio.endoscopic.society.database;

import java.io.Serializable;

/** One abstract row joined with its session, room and the user's bookmark and like flags. */
public class AbstractBasicData implements Serializable {
	private static final long serialVersionUID = 1L;

	public int nSocietyNo;
	/**
	 * 0 for a session that has no abstracts, since the join leaves that side empty.
	 */
	public int mAbstractNo;
	public String mAbstractID = "";
	public String mAbstractTitle = "";
	public String mAbstract = "";
	public String mAbstractImage = "";
	public String mAbstractURL = "";
	public String mAbstractKeyword1 = "";
	public String mAbstractKeyword2 = "";
	public String mAbstractKeyword3 = "";
	/**
	 * When the abstract has no times, the session's start and end are used, so both forms share
	 * the "yyyy/MM/dd HH:mm" layout that the list rows cut apart.
	 */
	public String mAbstractStartTime = "";
	public String mAbstractEndTime = "";
	/**
	 * Key under which DatabaseManager groups the rows of one session.
	 */
	public int mSessionNo;
	public String mSessionName = "";
	public String mSubSessionName = "";
	public String mStartDate = "";
	public String mEndDate = "";
	/**
	 * Colour text; the row adapter parses it only when it starts with "#", and the query returns
	 * "#FFFFFF" for a session without a category.
	 */
	public String mCategoryColor = "";
	public int mRoomNo;
	public String mRoomName1 = "";
	public String mRoomName2 = "";
	public int mRoomInvalidMap;
	public String mHostNo = "";
	public String mPostName = "";
	public String mPresenterNo = "";
	public String mPresenterFlg = "";
	public String mAuthorNo = "";
	public String mAuthorFlg = "";
	public String mCommentatorNo = "";
	public String mCommentatorFlag = "";
	public String mCosponsorship = "";
	public String mHostGreeting = "";
	public String mHostGreetingTitle = "";
	public boolean mIsBookmarked;
	public boolean mIsSessionBookmarked;
	public boolean nIsLiked;
}
