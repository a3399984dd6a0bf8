package jp.co.telvivio.endoscopic.society.database;

/** A session category (conference database) or an exhibitor category (exhibitor database). */
public class CategoryInfo {
	public int mCategoryNo;
	public String mCategoryName = "";
	/**
	 * "" when the column is missing or NULL.
	 */
	public String mCategoryColor = "";
}
