package jp.co.telvivio.endoscopic.society.database;

/** A row of the author schedule list: a header (name/day) or an abstract. */
public class SearchAuthorData {
	/**
	 * mAbstractData starts null; only mAuthorName starts as an empty string.
	 */
	public AbstractBasicData mAbstractData;
	public int mSerachType;
	public String mAuthorName = "";
}
