/*
 * The common list fixed to type 10 and titled with the map string in the current language,
 * ignoring the LISTTYPE and TITLE extras.
 */
package jp.draderel.jses;

import jp.co.telvivio.endoscopic.society.logic.LanguageManager;

/** 会場マップの一覧: 共通一覧の種別 10 */
public class MapActivity extends CommonListActivity {
	@Override
	protected int getListType() {
		return 10;
	}

	@Override
	protected String getListTitle() {
		return getString(mLanguage == LanguageManager.LANGUAGE_JP ? R.string.TITLE_MAP : R.string.TITLE_MAP_EN);
	}
}
