/*
 * Shows one downloaded image under a title taken from the intent. The title goes in the title bar,
 * and the image path joins the society download folder, the selected society number and the
 * FILE_NAME extra. If no file exists at that path, the image view is left empty.
 */
package jp.draderel.jses;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;

/** ご案内の画像: INTENT_TITLE の題で、ダウンロードした画像 FILE_NAME (英語は "en_" 付きの名前で届く) を示す */
public class AudienceActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view);
		((TextView) findViewById(R.id.title_bar)).setText(getIntent().getStringExtra("INTENT_TITLE"));
		// ダウンロードした画像は <学会番号>_<名前> で保存されている
		File file = new File(FileManager.getSocietyDownloadDirName(this) + SettingManager.getSelectSocietyNo(this) + "_" + getIntent().getStringExtra("FILE_NAME"));
		if (file.exists()) {
			((ImageView) findViewById(R.id.image_view)).setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		}
	}
}
