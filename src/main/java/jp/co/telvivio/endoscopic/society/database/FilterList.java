package jp.co.telvivio.endoscopic.society.database;

/**
 * A filter row: a category of the filter screen (type 0 = tblItem, 1 = tblField, 2 = tblUnit), or one item
 * of such a table (type, its number no, name, and isFilter = selected).
 */
public class FilterList {
	public int type;
	public int no;
	public String name = "";
	/**
	 * A new row starts unselected, since isFilter defaults to false.
	 */
	public boolean isFilter;
}
