/*
 * An AsyncTask that fetches one logo per ExhibitorInfo in the list. Each logo's URL is a
 * language-dependent string resource followed by the logo name, and the download is saved under
 * the app's cache directory with that name. A failure on one item is only logged and the next item
 * is tried. Cancellation sets mCancel, which stops the outer loop, deletes the partly written logo
 * and leads to onError(ERROR_CODE_CANCEL) instead of onCompleted. All listener callbacks are made
 * from doInBackground, so they run on the background thread.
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

import jp.co.telvivio.endoscopic.society.database.ExhibitorInfo;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.draderel.jses.R;

import org.apache.http.HttpException;

public class DownloadImageTaskArray extends AsyncTask<String, Integer, Integer>
{
    private static final String TAG = "DownloadImageTask";

    private final Context mContext;
    private final ArrayList<ExhibitorInfo> mArrayList;
    /**
     * Set once cancellation is seen; it ends the outer loop and picks between the cancel error and
     * onCompleted at the end.
     */
    private boolean mCancel;

    /**
     * In this class only ERROR_CODE_CANCEL is passed to onError; per-item failures are not
     * reported to listeners.
     */
    public final static int ERROR_CODE_CANCEL = 1;
    public final static int ERROR_CODE_UNKNOWN = 2;
    public final static int ERROR_CODE_HTTP = 3;
    public final static int ERROR_CODE_FILEIO = 4;
    public final static int ERROR_CODE_UNKNOWNHOST = 5;

    private OnProgressChangedEventListener onProgressChangedListener = null;
    /**
     * Here onProgressChanged receives a byte count per chunk, or 1 after a logo of unknown length,
     * rather than a fraction.
     */
    public interface OnProgressChangedEventListener {
        public void onProgressChanged(double value);
        public void onCompleted();
    }

    private OnErrorEventListener onErrorListener = null;
    public interface OnErrorEventListener {
        public void onError(int errorCode);
    }

    /**
     * The list is held by reference, so the loop sees its size and items as they are when each
     * step runs.
     */
    public DownloadImageTaskArray(ArrayList<ExhibitorInfo> arrayList, Context context)
    {
        super();
        mContext = context;
        mArrayList = arrayList;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(String... path) {
        // Each logo is fetched on its own; an error on one is only logged and the loop moves on,
        // so onCompleted is still reported afterwards. A cancel ends the loop.
        for(int i = 0; i < mArrayList.size() && !mCancel; i++){
            try {
                String logoName = mArrayList.get(i).mExhibitorLogo;
                String urlString;

                int contentLength;
                InputStream is;
                FileOutputStream fos;
                File logoFile;

                // Any language other than LANGUAGE_JP uses the _EN base URL.
                if(LanguageManager.getLanguage(mContext) == LanguageManager.LANGUAGE_JP) {
                    urlString = mContext.getString(R.string.EXHIBITOR_GETDATA_URL) + logoName;
                }else{
                    urlString = mContext.getString(R.string.EXHIBITOR_GETDATA_URL_EN) + logoName;
                }

                // ダウンロードするファイルをURLオブジェクトに
                URL fileUrl = new URL(urlString);

                HttpURLConnection connection = (HttpURLConnection) fileUrl
                        .openConnection();
                connection.setAllowUserInteraction(false);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(3000);
                connection.connect();

                int status = connection.getResponseCode();

                if (HttpURLConnection.HTTP_OK == status) {
                    contentLength = connection.getContentLength();

                    // Open a stream,
                    is = connection.getInputStream();

                    // さっき決めたファイル名をここで使う
                    String cachePath = "/data/data/" + mContext.getPackageName() + "/cache/";
                    File cacheDir = new File(cachePath);
                    if (!cacheDir.exists()){
                        cacheDir.mkdir();
                    }
                    logoFile = new File(cachePath + mArrayList.get(i).mExhibitorLogo);
                    // getCanonicalPath resolves ".." and links, so a logo name such as "../x" that
                    // lands outside the cache directory is refused. Appending the separator stops
                    // a sibling directory like "cache2" from matching the prefix. The input stream
                    // is closed before the throw, and the IOException is caught below so the loop
                    // moves on.
                    if (!logoFile.getCanonicalPath().startsWith(
                            cacheDir.getCanonicalPath() + File.separator)) {
                        is.close();
                        throw new IOException("Invalid file name");
                    }
                    fos = new FileOutputStream(logoFile);
                } else {
                    // HTTPエラー
                    throw new HttpException();
                }

                DataInputStream dis = new DataInputStream(is);
                DataOutputStream dos = new DataOutputStream(
                        new BufferedOutputStream(fos));
                byte[] buf = new byte[4096];
                int len;
                while (true) {
                    // ここからisに入れます
                    len = dis.read(buf);
                    if (-1 == len) {
                        break;
                    }
                    // The cancel check follows the read, so the chunk just read is not written.
                    if (isCancelled()) {
                        // キャンセルフラグON
                        mCancel = true;
                        break;
                    }
                    // ここからファイルに出力します
                    dos.write(buf, 0, len);
                    // Passes this chunk's byte count, at most 4096, not a share of contentLength.
                    onProgressChanged(len);
                }

                // 閉じるの忘れないでね
                dis.close();
                dos.close();

                if (mCancel) {
                    // The logo cut short by the cancel is not kept in the cache.
                    logoFile.delete();
                }

                // コンテントの長さが不定の場合
                if (contentLength < 0) {
                    // When the length is unknown (-1), 1 is sent once after the file is closed.
                    onProgressChanged(1);
                }
            } catch (UnknownHostException ex) {
                Log.d(TAG, "UnknownHostException");
            } catch (IOException ex) {
                Log.d(TAG, "IOException");
            } catch (HttpException ex) {
                Log.d(TAG, "HttpException");
            } catch (Exception ex) {
                Log.d(TAG, "Exception");
            }
        }

        // Per-item failures do not change this outcome; only cancellation turns onCompleted into
        // the cancel error.
        if(mCancel){
            onError(ERROR_CODE_CANCEL);
        }else {
            onCompleted();
        }
        // 全部ダウンロードしました完了
        return 0;
    }

    /**
     * Each helper checks for a null listener, so a task with no listeners runs without callbacks.
     */
    private void onProgressChanged(double value) {
        if (onProgressChangedListener != null) {
            onProgressChangedListener.onProgressChanged(value);
        }
    }

    private void onCompleted() {
        if (onProgressChangedListener != null) {
            onProgressChangedListener.onCompleted();
        }
    }

    private void onError(int errorCode) {
        if (onErrorListener != null) {
            onErrorListener.onError(errorCode);
        }
    }

    /**
     * AsyncTask calls this on the UI thread after doInBackground has returned, so the loop itself
     * learns of cancellation through isCancelled().
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        mCancel = true;
    }

    /**
     * Same as DownloadFile.getFilenameFromURL: the last path segment with any query cut off.
     */
    protected String getFilenameFromURL(URL url) {
        String[] dir = url.getFile().split("/");
        String last = dir[dir.length - 1];
        if (last.indexOf("?") > -1) {
            last = last.substring(0, last.indexOf("?"));
        }
        return last;
    }

    /**
     * Takes the text after the last dot and cuts off any query, so "/img/logo.png?v=2" gives
     * "png". A path with no dot, such as "/img/logo", is returned whole.
     */
    protected String getFileExtentionFromURL(URL url) {
        String[] dir = url.getFile().split("\\.");
        String last = dir[dir.length - 1];
        if (last.indexOf("?") > -1) {
            last = last.substring(0, last.indexOf("?"));
        }
        return last;
    }

    /**
     * 進捗更新リスナの登録.
     *
     * @param listener
     */
    public void setOnProgressChangedEventListener(
            OnProgressChangedEventListener listener) {
        // Replaces any earlier listener; passing null turns progress and completion events off.
        onProgressChangedListener = listener;
    }

    /**
     * エラーリスナの登録.
     *
     * @param listener
     */
    public void setOnErrorEventListener(OnErrorEventListener listener) {
        // Replaces any earlier listener; passing null turns error events off.
        onErrorListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
    }

}
