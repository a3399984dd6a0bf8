/*
 * Shows one exhibitor from a list that the previous screen left in the application, read back
 * through popData and picked by INTENT_START_PAGE_INDEX. A missing list or an index outside it
 * finishes the screen before anything is filled in. The title and the booth label follow the
 * current language, and the logo is decoded from the file FileManager resolves for the logo name.
 */
package jp.draderel.jses;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.telvivio.endoscopic.society.database.ExhibitorInfo;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;

/** 出展企業詳細. One exhibitor of the list handed over by the exhibitor search (INTENT_START_PAGE_INDEX). */
public class DetailExhibitorActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_exhibitor);
		ArrayList<ExhibitorInfo> list = (ArrayList<ExhibitorInfo>) ((SocietyApplication) getApplication()).popData();
		// Defaults to the first exhibitor when the extra is absent.
		int index = getIntent().getIntExtra("INTENT_START_PAGE_INDEX", 0);
		if (list == null || index < 0 || index >= list.size()) {
			finish();
			return;
		}
		ExhibitorInfo info = list.get(index);
		// This one flag picks both the title text and the booth label below.
		boolean jp = LanguageManager.getLanguage(this) == LanguageManager.LANGUAGE_JP;
		((TextView) findViewById(R.id.title_text)).setText(jp ? "出展企業" : "Exhibitor");
		((TextView) findViewById(R.id.exhibitor_name)).setText(info.mExhibitorName);
		((TextView) findViewById(R.id.exhibitor_info)).setText(
				(info.mCategoryName + "  " + (info.mBoothNo.length() > 0 ? (jp ? "ブース " : "Booth ") + info.mBoothNo : "")).trim());
		((TextView) findViewById(R.id.exhibitor_text)).setText(info.mExhibitorText);
		((TextView) findViewById(R.id.exhibitor_url)).setText(info.mExhibitorURL);
		// the logo as the exhibitor data download saves it (<society>_[en_]<logo> in the databases folder)
		((ImageView) findViewById(R.id.exhibitor_logo)).setImageBitmap(
				BitmapFactory.decodeFile(FileManager.getFile(info.mExhibitorLogo, this).getPath()));
	}
}
