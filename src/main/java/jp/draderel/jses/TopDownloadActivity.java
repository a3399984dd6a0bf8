/*
 * Runs the data-update screen for one society. onCreate checks the network and asks SQLParser for
 * the list of update files, passing the stored update dates. mListListener then chooses one of
 * three outcomes: stop on a parser error, completed on an empty list, or download. download starts
 * a DownloadTaskArray whose listeners post back to the UI thread, so the progress fields and the
 * finishing calls only run there. completed and stop each detach the task through releaseTask and
 * finish with a result code. stop also discards the partial database, but only once a task exists.
 */
package jp.draderel.jses;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.telvivio.android.net.util.DownloadTaskArray;
import jp.co.telvivio.endoscopic.society.database.SQLUpdateData;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.NetworkManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;
import jp.co.telvivio.parser.SQLParser;

/**
 * データ更新画面: 更新ファイルの一覧を取得してダウンロードする.
 * 結果は RESULT_OK (完了、または更新なし) か 5 (失敗・中止) のどちらか.
 */
public class TopDownloadActivity extends Activity {
	/**
	 * Intent extra naming the society to update; when it is absent, onCreate falls back to the
	 * society selected in SettingManager.
	 */
	public static final String DOWNLOAD_TARGET_SOCIETY_ID = "DOWNLOAD_TARGET_SOCIETY_ID";
	/**
	 * Android's RESULT_OK is -1, so the caller can tell this failure code from success.
	 */
	public static final int RESULT_DOWNLOAD_ERROR = 5;

	private int mSocietyNo;
	private int mLanguage;
	private ProgressBar mProgress;
	private DownloadTaskArray mTaskDownload = null;
	/**
	 * Both sizes are doubles so the percentage in onProgressChanged is not cut down by integer
	 * division.
	 */
	private double mTotalSize = 0;
	private double mDownloadedSize = 0;
	/** 一覧にある ConferenceDB.sql の大きさ (無ければ -1) */
	private long mSqlFileSize = -1;

	/**
	 * A non-zero code means the list request failed; a null or empty list means nothing needs
	 * updating and counts as success.
	 */
	private final SQLParser.NewUserIDParserListenerSQL mListListener = new SQLParser.NewUserIDParserListenerSQL() {
		public void onFinishParse(ArrayList<SQLUpdateData> list, int code) {
			if (code != 0) {
				// mTaskDownload is still null at this point, so stop only shows the toast and
				// finishes, without deleting files.
				stop(true);
			} else if (list == null || list.size() == 0) {
				completed();
			} else {
				download(list);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_download);
		mLanguage = LanguageManager.getLanguage(getApplicationContext());
		mSocietyNo = getIntent().getIntExtra(DOWNLOAD_TARGET_SOCIETY_ID, SettingManager.getSelectSocietyNo(this));
		((TextView) findViewById(R.id.top_download_text)).setText(mLanguage == LanguageManager.LANGUAGE_JP ? R.string.TITLE_DOWNLOAD : R.string.TITLE_DOWNLOAD_EN);
		mProgress = (ProgressBar) findViewById(R.id.top_download_progress);

		// When offline, the screen ends before any request, with the same error result as a failed
		// download.
		if (!NetworkManager.isNetworkConnected(getApplicationContext())) {
			stop(true);
			return;
		}
		// The answer arrives later through mListListener.
		SQLParser.getData(mListListener, getApplicationContext(), SettingManager.getUpdateDates(mSocietyNo, this));
	}

	private void download(ArrayList<SQLUpdateData> list) {
		for (SQLUpdateData data : list) {
			// Every size is summed before the task starts, so progress has a fixed denominator
			// from the first callback.
			mTotalSize += data.size;
			// Only the last path segment is compared, so a URL whose path ends in
			// /files/ConferenceDB.sql matches and the query string is ignored; if several entries
			// match, the last one's size is kept.
			if ("ConferenceDB.sql".equals(Uri.parse(data.mURL).getLastPathSegment())) {
				mSqlFileSize = data.size;
			}
		}
		mTaskDownload = new DownloadTaskArray(list, FileManager.getSocietyDownloadDirName(this), getApplicationContext(), mSocietyNo);
		// 両リスナーはダウンロードのスレッドで呼ばれる
		mTaskDownload.setOnProgressChangedEventListener(new DownloadTaskArray.OnProgressChangedEventListener() {
			public void onProgressChanged(final double progress) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Each callback's value is added as an increment; for a total of 200 and
						// increments 50 and 50, the bar shows 100 * 100 / 200 = 50. Math.max keeps
						// the divisor at least 1 when every listed size is 0.
						mDownloadedSize += progress;
						mProgress.setProgress((int) (100 * mDownloadedSize / Math.max(mTotalSize, 1)));
					}
				});
			}

			public void onCompleted() {
				runOnUiThread(new Runnable() {
					public void run() {
						completed();
					}
				});
			}
		});
		mTaskDownload.setOnErrorEventListener(new DownloadTaskArray.OnErrorEventListener() {
			public void onError(int code) {
				runOnUiThread(new Runnable() {
					public void run() {
						stop(true);
					}
				});
			}
		});
		// The task runs off the UI thread; everything after this happens in the listeners above.
		mTaskDownload.execute();
	}

	private void completed() {
		// Listeners are detached and the task reference dropped before the result is set.
		releaseTask();
		SharedPreferences.Editor editor = getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE).edit();
		editor.putBoolean("NEED_UPDATE", false);
		// 起動ごとの全体更新はこれで済んだ
		editor.putBoolean("isFullPage", false);
		// commit writes synchronously, so the flags are stored before finish.
		editor.commit();
		SettingManager.setInfomationFast(mSocietyNo, true, this);
		// mSqlFileSize stays -1 when the list held no ConferenceDB.sql, and then the stored size
		// is left as it was.
		if (mSqlFileSize >= 0) {
			SettingManager.setSqlFileSize(mSqlFileSize, mSocietyNo, this);
		}
		setResult(RESULT_OK);
		finish();
	}

	/** 失敗・中止: 途中のデータベースを消し、次回は全体を取り直す */
	private void stop(boolean isError) {
		// The delete and the update-date reset only happen once a download task exists; failures
		// while fetching the list leave stored files and dates alone.
		if (mTaskDownload != null) {
			mTaskDownload.cancel(true);
			FileManager.deleteSqlFile(mSocietyNo, this, getApplicationContext());
			SettingManager.setUpdateDates("1900/01/01 00:00:00", mSocietyNo, this);
		}
		releaseTask();
		// Back press passes false, so it shows no toast but still returns RESULT_DOWNLOAD_ERROR.
		if (isError) {
			Toast.makeText(getApplicationContext(), mLanguage == LanguageManager.LANGUAGE_JP ? R.string.NETWORK_ERR : R.string.NETWORK_ERR_EN, Toast.LENGTH_SHORT).show();
		}
		setResult(RESULT_DOWNLOAD_ERROR);
		finish();
	}

	private void releaseTask() {
		if (mTaskDownload != null) {
			mTaskDownload.setOnErrorEventListener(null);
			mTaskDownload.setOnProgressChangedEventListener(null);
			mTaskDownload = null;
		}
		// Runs on every path, including when no task was ever made.
		SQLParser.releaseData();
	}

	@Override
	public void onBackPressed() {
		// Going back during a download cancels it and discards the partial data, exactly like an
		// error.
		stop(false);
	}
}
