package jp.co.telvivio.endoscopic.society.database;

import java.util.ArrayList;
import java.util.List;

/** Conference settings: dates, hours and the presidents' greetings (the four lists run parallel). */
public class AppSettingInfo {
	public String mConferenceStartDate = "";
	public String mConferenceEndDate = "";
	public String mStartTimeHourOfDay = "";
	public String mEndTimeHourOfDay = "";
	/**
	 * 0 when the column is missing or NULL.
	 */
	public int conferenceDayCount;
	/**
	 * Each tblPresident row, in SortNo order, adds one element to all four lists.
	 */
	public List<String> mPresidentCnvNames = new ArrayList<String>();
	public List<String> mPresidentProfiles = new ArrayList<String>();
	public List<String> mGreetingTexts = new ArrayList<String>();
	public List<String> mPresidentBtnTitles = new ArrayList<String>();
}
