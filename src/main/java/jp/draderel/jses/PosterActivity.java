/*
 * Shows a room's floor map with the room's spot marked. ROOM_NO is looked up in the Japanese or
 * English database, chosen by language, and the title bar gets both room names. If the map file
 * exists, it is decoded, copied to a drawable bitmap and marked with a red circle. An unknown room
 * leaves the layout empty.
 */
package jp.draderel.jses;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.database.Room;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;

/** 会場の位置: 会場図 (tblRoomPoint) に会場 ROOM_NO の位置を印して示す */
public class PosterActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view);
		int lang = LanguageManager.getLanguage(getApplicationContext());
		SocietyApplication app = (SocietyApplication) getApplication();
		DatabaseManager db = lang == LanguageManager.LANGUAGE_JP ? app.getDatabaseManager() : app.getDatabaseManagerEn();
		// parseInt throws if ROOM_NO is missing or not numeric, so callers must pass the number as
		// a numeric string.
		Room room = db.selectRoomPoint(Integer.parseInt(getIntent().getStringExtra("ROOM_NO")));
		if (room == null) {
			return;
		}
		((TextView) findViewById(R.id.title_bar)).setText(room.mRoomName + " " + room.mRoomName2);
		File file = FileManager.getFile(room.mMapImage, this);
		if (file.exists()) {
			// Bitmaps from decodeFile are immutable by default, and a Canvas can only draw on a
			// mutable one, hence the ARGB_8888 copy.
			Bitmap map = BitmapFactory.decodeFile(file.getPath()).copy(Bitmap.Config.ARGB_8888, true);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFFE74C3C);
			// The radius is 1/40 of the longer side; an 800x600 map gets a 20-pixel circle at the
			// room's point, given in the image's pixels.
			new Canvas(map).drawCircle(room.mPointX, room.mPointY, Math.max(map.getWidth(), map.getHeight()) / 40f, paint);
			((ImageView) findViewById(R.id.image_view)).setImageBitmap(map);
		}
	}
}
