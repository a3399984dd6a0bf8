/*
 * Downloads a list of files over HTTP one after another on an AsyncTask worker thread. Each file
 * is saved under a name built from its URL file name, the current language and the society number.
 * doInBackground walks mArrFileData in order. For each entry it picks the save name, opens a GET
 * connection and streams the body to either the FileManager PDF folder or mPath. It then moves the
 * stored update date for the society forward when the entry's date is newer. Progress, completion
 * and errors go out through three private helpers to listeners set beforehand. mCancel is the
 * state shared by the copy loop, the post-loop check and onCancelled.
 */
package jp.co.telvivio.android.net.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.telvivio.endoscopic.society.database.SQLUpdateData;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;
import jp.co.telvivio.endoscopic.society.logic.StringConverter;

import org.apache.http.HttpException;

/**
 * ファイルダウンロードタスク
 */
	public class DownloadTaskArray extends AsyncTask<String, Integer, Integer> {

	    /**
	     * ダウンロード進捗イベントリスナー
	     */
	    public interface OnProgressChangedEventListener {

	        /**
	         * 進捗が変更された
	         * @param progress 進捗率（0 ～ 1）
	         */
	        abstract void onProgressChanged(double progress);

	        /**
	         * ダウンロードが完了した
	         */
	        abstract void onCompleted();

	    }

	    /**
	     * エラーイベントリスナー
	     */
	    public interface OnErrorEventListener {

	        /**
	         * エラーイベント
	         * @param code エラーコード
	         */
	        void onError(int code);

	    }

	    /**
	     * ユーザーキャンセルエラーコード
	     */
	    public static final int ERROR_CODE_CANCEL = 1;

	    /**
	     * 不明なエラーコード
	     */
	    public static final int ERROR_CODE_UNKNOWN = 2;

	    /**
	     * HTTPエラーコード
	     */
	    public static final int ERROR_CODE_HTTP = 3;

	    /**
	     * ファイルIOエラーコード
	     */
	    public static final int ERROR_CODE_FILEIO = 4;

	    /**
	     * UnknownHostExceptionエラーコード
	     */
	    public static final int ERROR_CODE_UNKNOWNHOST = 5;

	    /**
	     * log tag
	     */
	    private static final String TAG = "DownloadTask";

	    /**
	     * コンテキスト
	     */
	    private final Context mContext;

	    /**
	     * 保存先パス
	     */
	    
	    private final String mPath;

	    /**
	     * ダウンロードURL
	     */
	    private final ArrayList<SQLUpdateData> mArrFileData;
	    /**
	     * Society number that selects the PDF folder and SQL file names through FileManager and
	     * SettingManager, and that prefixes every other saved file name, e.g. society 7 turns
	     * "logo.png" into "7_logo.png".
	     */
	    private final int mSocietyNo;

	    /**
	     * キャンセルフラグ
	     */
	    private boolean mCancel;

	    /**
	     * ダウンロード進捗イベントリスナー
	     */
	    private OnProgressChangedEventListener onProgressChangedListener = null;

	    /**
	     * エラーリスナー
	     */
	    private OnErrorEventListener onErrorListener = null;

	    /**
	     * コンストラクタ
	     * 
	     * @param fileData
	     * @param path
	     *            保存先ディレクトリのパス
	     * @param context
	     */
	    public DownloadTaskArray(ArrayList<SQLUpdateData> fileData, String path, Context context, int societyNo) {
	        // The list is stored by reference, so the task downloads whatever the list holds when
	        // doInBackground reads it.
	        super();
	        this.mContext = context;
	        this.mPath = path;
	        this.mArrFileData = fileData;
	        this.mSocietyNo = societyNo;
	    }

	    /**
	     * No setup runs on the UI thread before the background work starts.
	     */
	    @Override
	    protected void onPreExecute() {

	    }
	   
	    
	    /**
	     * Downloads every entry in order into one folder and reports one completion or one error
	     * for the whole batch. The first exception or a cancel stops the remaining entries.
	     */
	    @Override
	    protected Integer doInBackground(String... params) {
	        try { 
		    	// Language is read once for the whole batch, so every entry in one run gets the
		    	// same "en_" decision.
		    	int lan = LanguageManager.getLanguage(mContext);
		        for(int i = 0; i < mArrFileData.size(); i++){
		        	// A malformed mURL throws MalformedURLException, an IOException, which ends
		        	// the batch with ERROR_CODE_FILEIO.
		        	URL url = new URL(mArrFileData.get(i).mURL);

		        	String fileName = getFilenameFromURL(url);
		        	Log.d("DownloadTask",fileName);
		        	//検索データ用ファイルは言語に関係なく、テーブル名で統一する
		        	String saveFileName;
		        	// Apart from the two search SQL names, a file gets an "en_" prefix only when
		        	// the language is LANGUAGE_US, e.g. "map.png" becomes "en_map.png".
		        	if(fileName.equals("ConferenceDB.sql")) saveFileName = FileManager.getSocietySqlFileName(mSocietyNo, mContext);
		        	else if(fileName.equals("ExhibitorDB.sql")) saveFileName = FileManager.getExhibitorSqlFileName(mSocietyNo, mContext);
		        	else if(lan == LanguageManager.LANGUAGE_US) saveFileName = "en_" + fileName;
		        	else saveFileName = fileName;
		        	
		        	HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

			        httpConn.setAllowUserInteraction(false);
			        httpConn.setInstanceFollowRedirects(true);
			        httpConn.setRequestMethod("GET");
			        httpConn.setConnectTimeout(3000);
	
			        httpConn.connect();
	
			        // Any status other than 200, such as 404 or 206, raises HttpException, which
			        // ends the batch with ERROR_CODE_HTTP.
			        if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			            throw new HttpException();
			        }
	
			        // Only the sign of this value is used: -1 (length unknown) makes the task send
			        // a final progress of 1 after the copy.
			        int responseSize = httpConn.getContentLength();
	
			        InputStream istream = httpConn.getInputStream();
	
			        FileOutputStream fStream;
			        // Last four characters of the URL file name, compared to ".pdf"
			        // case-sensitively. A name shorter than four characters throws
			        // StringIndexOutOfBoundsException, which reaches the generic catch and reports
			        // ERROR_CODE_UNKNOWN.
			        String extensions = fileName.substring(fileName.length()-4);
			        if(extensions.equals(".pdf")){
			        	// PDFs go to the society's PDF folder, created with its parents when
			        	// absent, and keep saveFileName without the society prefix.
			        	String pathPdf = FileManager.getPdfFilePath(mSocietyNo, mContext);
			        	File dir = new File(pathPdf);
			        	dir.mkdirs();
			        	fStream = new FileOutputStream(pathPdf + saveFileName);
			        	Log.e(TAG, pathPdf + saveFileName);
			        }else if(saveFileName.equals(FileManager.getSocietySqlFileNameAtLanguage(mSocietyNo, LanguageManager.LANGUAGE_JP))
			        		|| saveFileName.equals(FileManager.getSocietySqlFileNameAtLanguage(mSocietyNo, LanguageManager.LANGUAGE_US))
			        		|| saveFileName.equals(FileManager.getExhibitorSqlFileNameAtLanguage(mSocietyNo, LanguageManager.LANGUAGE_JP))
			        		|| saveFileName.equals(FileManager.getExhibitorSqlFileNameAtLanguage(mSocietyNo, LanguageManager.LANGUAGE_US))){
			        	// The four SQL names for either language are saved unprefixed in mPath, so
			        	// the saved files keep the exact names FileManager returns.
			        	fStream = new FileOutputStream(mPath + saveFileName);
			        	Log.e(TAG, mPath + saveFileName);
			        }else{
			        	// MEMO: ファイル名の最初に学会番号をつける「学会番号_filename.png」
			        	//       ファイル名の「%402x.」は「___2x.」に置き換える
			        	if(saveFileName.contains("%402x.")){
			        		// For example, "icon%402x.png" becomes "7_icon___2x.png" for society
			        		// 7. replaceAll takes a regex, hence the escaped dot.
			        		saveFileName = saveFileName.replaceAll("%402x\\.", "___2x\\.");
			        		saveFileName = String.format("%d_", mSocietyNo) + saveFileName;
				        	fStream = new FileOutputStream(mPath + saveFileName);
				        	Log.e(TAG, mPath + saveFileName);
			        	}else {
			        		// For example, "en_map.png" is saved as "7_en_map.png" for society 7.
			        		saveFileName = String.format("%d_", mSocietyNo) + saveFileName;
				        	fStream = new FileOutputStream(mPath + saveFileName);
				        	Log.e(TAG, mPath + saveFileName);
			        	}
			        }
			        
			        DataInputStream is = new DataInputStream(istream);
			        // Each read returns up to 4096 bytes, and those bytes are written before the
			        // next read.
			        DataOutputStream os = new DataOutputStream(new BufferedOutputStream(fStream));

			        byte[] buffer = new byte[4096];

			        while (true) {
			            int rByte = is.read(buffer);
			            if (-1 == rByte) break;

			            // キャンセルされているかチェック
			            if (isCancelled()) {
			            	mCancel = true;
			                break;
			            }

			            os.write(buffer, 0, rByte);

			            onProgressChanged(rByte);
			        }

			        is.close();
			        // Closing the buffered stream flushes its last bytes, so this must run before
			        // the file is deleted or its date recorded.
			        os.close();

			        if (mCancel) {
			            // The file cut short by the cancel is dropped and its date is not stored.
			            new File((extensions.equals(".pdf") ? FileManager.getPdfFilePath(mSocietyNo, mContext) : mPath) + saveFileName).delete();
			            // Skips the update-date step for this file and every later entry in the
			            // list.
			            break;
			        }

			        // With no Content-Length (-1), a single final value of 1 is sent once the body
			        // is fully read.
			        if (responseSize < 0) {
			            onProgressChanged(1);
			        }
			        
		    		// Exhibitor SQL files track their own date through the Exhibitor getters and
		    		// setters. Every other file, PDFs and images included, shares the society's
		    		// general update date.
		    		String lastUpdate = "";
		        	if (saveFileName.equals(FileManager.getExhibitorSqlFileNameAtLanguage(mSocietyNo, LanguageManager.LANGUAGE_JP))
			        		|| saveFileName.equals(FileManager.getExhibitorSqlFileNameAtLanguage(mSocietyNo, LanguageManager.LANGUAGE_US))){
		        	lastUpdate = SettingManager.getExhibitorUpdateDates(mSocietyNo, mContext);
		        	}else{
		        		lastUpdate = SettingManager.getUpdateDates(mSocietyNo, mContext);
		        	}
		        	
		            // The stored date moves forward only when the entry's date is strictly later.
		            // After the loop it therefore holds the latest date among the entries
		            // processed, and an older or equal entry leaves it unchanged.
		            Calendar calLastUpdate = StringConverter.convertCalendarFromString(lastUpdate);
		            Calendar calUpdate = StringConverter.convertCalendarFromString(mArrFileData.get(i).update);
		            	
		            if (calLastUpdate.compareTo(calUpdate) < 0) {
		            	if (saveFileName.equals(FileManager.getExhibitorSqlFileNameAtLanguage(mSocietyNo, LanguageManager.LANGUAGE_JP))
				        		|| saveFileName.equals(FileManager.getExhibitorSqlFileNameAtLanguage(mSocietyNo, LanguageManager.LANGUAGE_US))){
		                	SettingManager.setExhibitorUpdateDates(mArrFileData.get(i).update, mSocietyNo, mContext);
			        	}else{
		            		SettingManager.setUpdateDates(mArrFileData.get(i).update, mSocietyNo, mContext);
			        	}
		             }
		        }//for End 
		       
		        // Runs once after the loop, which a cancel ends at its file, so a cancel during any
		        // file reports ERROR_CODE_CANCEL for the batch.
		        if (mCancel) {
		            onError(ERROR_CODE_CANCEL);
		        } else {
		            // Reached only when no entry was cancelled or failed, so onCompleted fires at
		            // most once per batch. An empty list reaches it at once.
		            onCompleted();
		        }

	        } catch (UnknownHostException e){
	        	// UnknownHostException is an IOException, so its clause must stay above the
	        	// IOException one to keep its own code.
	        	Log.d("DownloadTask","UnknownHostException");
	            onError(ERROR_CODE_UNKNOWNHOST);
	    	}catch (IOException e) {
	            Log.d("DownloadTask","IOException");
	            onError(ERROR_CODE_FILEIO);
	        } catch (HttpException e) {
	            // HttpException is not an IOException; the only throw site shown is the non-200
	            // check.
	            Log.d("DownloadTask","HttpException");
	            onError(ERROR_CODE_HTTP);
	        } catch (Exception e) {
	            // Any other exception, runtime ones included, reports ERROR_CODE_UNKNOWN, and
	            // onCompleted is not called.
	            Log.d("DownloadTask","Exception");
	            onError(ERROR_CODE_UNKNOWN);
	        }
	        // The result is always 0 and onPostExecute ignores it, so callers learn the outcome
	        // only through the listeners.
	        return 0;
	    }

	    @Override
	    protected void onPostExecute(Integer result) {

	    }

	    /**
	     * These helpers are called from doInBackground, so listeners run on the worker thread, not
	     * the UI thread. A null listener drops the event.
	     */
	    private void onProgressChanged(double progress) {
	        if (onProgressChangedListener != null) {
	            onProgressChangedListener.onProgressChanged(progress);
	        }
	    }

	    private void onCompleted() {
	        if (onProgressChangedListener != null) {
	            onProgressChangedListener.onCompleted();
	        }
	    }

	    private void onError(int code) {
	        if (onErrorListener != null) {
	            onErrorListener.onError(code);
	        }
	    }

	    @Override
	    protected void onCancelled() {
	        super.onCancelled();
	        // AsyncTask calls onCancelled on the UI thread after doInBackground returns, so the
	        // copy loop cannot rely on this flag and sets mCancel itself from isCancelled().
	        mCancel = true;
	    }

	    /**
	     * URLからファイル名を取得
	     * 
	     * @param url {@link URL}
	     * @return 抽出された名前
	     */
	    protected String getFilenameFromURL(URL url) {
	        // For example, getFile() "/files/map.png?v=3" gives last piece "map.png?v=3" and
	        // returns "map.png". With a trailing "/", split drops the empty last piece, so the
	        // folder name before it is returned.
	        String valueArr[] = url.getFile().split("/");
	        String expr = valueArr[valueArr.length-1];

	        if (expr.indexOf("?") > -1) {
	            return expr.substring(0, expr.indexOf("?"));
	        }
	        return expr;
	    }

	    /**
	     * URLから拡張子を取得
	     * 
	     * @param url {@link URL}
	     * @return 抽出された名前
	     */
	    protected String getFileExtentionFromURL(URL url) {
	        // Splits the whole path and query on dots, e.g. "/img/map.png?v=3" gives "png". A path
	        // with no dot returns the whole file part, cut at any "?".
	        String valueArr[] = url.getFile().split("\\.");
	        String expr = valueArr[valueArr.length-1];

	        if (expr.indexOf("?") > -1) {
	            return expr.substring(0, expr.indexOf("?"));
	        }
	        return expr;
	    }
	    
	    /**
	     * ダウンロード進捗イベントリスナーを設定する
	     * 
	     * @param l {@link OnProgressChangedEventListener}
	     */
	    public void setOnProgressChangedEventListener(OnProgressChangedEventListener l) {
	        // Set before execute() so the first events reach the listener; null turns them off.
	        this.onProgressChangedListener = l;
	    }

	    /**
	     * エラーリスナーを設定する
	     * 
	     * @param l {@link OnErrorEventListener}
	     */
	    public void setOnErrorEventListener(OnErrorEventListener l) {
	        this.onErrorListener = l;
	    }
	}
