/*
 * Holds one exhibitor record as plain public fields, with each string starting empty rather than
 * null.
 */
package jp.co.telvivio.endoscopic.society.database;

/** One exhibitor of the exhibitor database. */
public class ExhibitorInfo {
	public String mExhibitorName = "";
	/**
	 * Section and category numbers default to zero until assigned.
	 */
	public int mSectionNo;
	public String mSectionName = "";
	public int mCategoryNo;
	public String mCategoryName = "";
	public String mBoothNo = "";
	public String mExhibitorText = "";
	public String mExhibitorURL = "";
	public String mExhibitorLogo = "";
}
