package jp.co.telvivio.endoscopic.society.database;

/** A filter category row of the filter screen (0 = tblItem, 1 = tblField, 2 = tblUnit). */
public class FilterList {
	public int type;
	public String name = "";
	public boolean isFilter;
}
