/*
 * Checks that the PDF named by the FILE_NAME extra exists in the selected society's PDF folder,
 * then passes it to PdfManager and closes at once. A missing file shows a short toast in Japanese
 * or English and closes. If showPdf throws, the dialog from IntentMap.NoPDF keeps the screen open
 * until that dialog is dismissed.
 */
package jp.draderel.jses;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.IntentMap;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.PdfManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;

/** PDF: ダウンロードした FILE_NAME を PDF アプリで開く (無ければ PDF アプリの案内、閉じると終わる) */
public class PdfActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("INTENT_TITLE"));
		String fileName = getIntent().getStringExtra("FILE_NAME");
		// The folder string is joined directly to the file name, so getPdfFilePath must return a
		// path ending in a separator.
		if (!new File(FileManager.getPdfFilePath(SettingManager.getSelectSocietyNo(this), this) + fileName).exists()) {
			// Only language 0 counts as Japanese; any other value gets the English message.
			boolean jp = LanguageManager.getLanguage(getApplicationContext()) == 0;
			Toast.makeText(getApplicationContext(), jp ? R.string.MESSAGE_NO_FILE : R.string.MESSAGE_NO_FILE_EN, Toast.LENGTH_SHORT).show();
			finish();
			// finish() does not stop onCreate, so this return keeps the showPdf step from running.
			return;
		}
		try {
			PdfManager.showPdf(getApplicationContext(), this, fileName);
			finish();
		} catch (Exception e) {
			// 案内のダイアログが出ている間はこの画面を残し、閉じたら一覧へ戻る
			IntentMap.NoPDF(getApplicationContext(), this).setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		}
	}
}
