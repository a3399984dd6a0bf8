/*
 * Groups three CommonListData entries into one public, mutable holder with no behavior of its own.
 */
package jp.co.telvivio.endoscopic.society.data;

import jp.co.telvivio.endoscopic.society.database.CommonListData;

public class SocietyListItem {
    public CommonListData societyListItem1;
    public CommonListData societyListItem2;
    public CommonListData societyListItem3;
}
