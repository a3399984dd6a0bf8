package jp.co.telvivio.endoscopic.society.database;

/** One exhibitor of the exhibitor database. */
public class ExhibitorInfo {
	public int mExhibitorNo;
	public String mExhibitorName = "";
	public String mExhibitorKana = "";
	public int mSectionNo;
	public String mSectionName = "";
	public int mCategoryNo;
	public String mCategoryName = "";
	public String mBoothNo = "";
	public String mExhibitorText = "";
	public String mExhibitorURL = "";
	public String mExhibitorLogo = "";
	public String mUpdate = "";
}
