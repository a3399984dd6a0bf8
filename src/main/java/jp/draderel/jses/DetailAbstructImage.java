package jp.draderel.jses;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;

/** 抄録画像の拡大. Shows the downloaded figure named by ROOM_NO ("en_" name in English) on the whole screen; a tap closes it. */
public class DetailAbstructImage extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_abstruct_image);
		// A missing or unreadable file decodes to null, and the image stays blank.
		ImageView image = (ImageView) findViewById(R.id.abstruct_image);
		// downloaded resources are saved as <society>_<name>
		image.setImageBitmap(BitmapFactory.decodeFile(FileManager.getSocietyDownloadDirName(this)
				+ SettingManager.getSelectSocietyNo(this) + "_" + getIntent().getStringExtra("ROOM_NO")));
		// A tap anywhere on the image closes the screen.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
