/*
 * One tblCommonList row; each field is "" when its column is missing or null.
 */
package jp.co.telvivio.endoscopic.society.database;

/** One row of tblCommonList. */
public class CommonListData {
	public String mListTitle = "";
	public String mContentsType = "";
	public String mInformation = "";
	public String mImageName = "";
}
