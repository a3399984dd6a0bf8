/*
 * An AsyncTask that downloads the single URL given to the constructor into the file path given
 * there, reading 4096-byte chunks. After each chunk it sends the fraction of contentLength written
 * so far. The run ends by calling onCompleted on success, or onError otherwise. The error code
 * tells cancellation apart from unknown host, I/O failure, a non-200 status and anything else, and
 * on cancel the partial file is deleted. Listener callbacks are made from doInBackground, so they
 * run on the background thread.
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

import org.apache.http.HttpException;

public class DownloadTask extends AsyncTask<String, Integer, Integer>
{
    private static final String TAG = "DownloadTask";

    private final Context mContext;
    private final String mUrl;
    /**
     * The save path is opened with FileOutputStream, which replaces any existing file at that path
     * once the request succeeds.
     */
    private final String mSaveFileName;
    private boolean mCancel;

    /**
     * Each code is sent through onError by doInBackground, one per failure kind.
     */
    public final static int ERROR_CODE_CANCEL = 1;
    public final static int ERROR_CODE_UNKNOWN = 2;
    public final static int ERROR_CODE_HTTP = 3;
    public final static int ERROR_CODE_FILEIO = 4;
    public final static int ERROR_CODE_UNKNOWNHOST = 5;

    private OnProgressChangedEventListener onProgressChangedListener = null;
    public interface OnProgressChangedEventListener {
        public void onProgressChanged(double value);
        public void onCompleted();
    }

    private OnErrorEventListener onErrorListener = null;
    public interface OnErrorEventListener {
        public void onError(int errorCode);
    }

    public DownloadTask(String url, String path, Context context)
    {
        super();
        mContext = context;
        mUrl = url;
        mSaveFileName = path;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(String... path) {
        try {
            int contentLength;
            InputStream is;
            FileOutputStream fos;

            // ダウンロードするファイルをURLオブジェクトに
            URL fileUrl = new URL(mUrl);
            // Logs the last path segment without its query.
            Log.d(TAG, getFilenameFromURL(fileUrl));

            HttpURLConnection connection = (HttpURLConnection) fileUrl
                    .openConnection();
            connection.setAllowUserInteraction(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("GET");
            // Only the connect phase is bounded by 3000 ms; reads use the connection's default
            // timeout.
            connection.setConnectTimeout(3000);
            connection.connect();

            int status = connection.getResponseCode();

            // Only 200 counts as success. The save file is opened only here, so a failed request
            // leaves an existing file untouched.
            if (HttpURLConnection.HTTP_OK == status) {
                contentLength = connection.getContentLength();

                // Open a stream,
                is = connection.getInputStream();

                // 保存先パスのファイルを開く
                fos = new FileOutputStream(mSaveFileName);
            } else {
                // HTTPエラー
                throw new HttpException();
            }

            DataInputStream dis = new DataInputStream(is);
            DataOutputStream dos = new DataOutputStream(
                    new BufferedOutputStream(fos));
            byte[] buf = new byte[4096];
            int len;
            int total = 0;
            double per = 1;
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
                total += len;
                // For example, 4096 of 10240 bytes gives 0.4. When the length is unknown,
                // contentLength is -1, so 4096 bytes gives -4096.0.
                per = (double) total / (double) contentLength;
                Log.d(TAG, per + "");
                onProgressChanged(per);
            }

            // 閉じるの忘れないでね
            dis.close();
            // Closing dos flushes the BufferedOutputStream, so the file is complete only after
            // this line.
            dos.close();

            // コンテントの長さが不定の場合
            if (contentLength < 0) {
                // Sent after the stream closes, including when the run was cancelled.
                onProgressChanged(1);
            }

            // A cancelled run removes the file and reports ERROR_CODE_CANCEL without calling
            // onCompleted.
            if (mCancel) {
                // The part written to the save path is removed.
                new File(mSaveFileName).delete();
                onError(ERROR_CODE_CANCEL);
                return 0;
            }

            onCompleted();

            // 全部ダウンロードしましたよないよう
            return 0;

        } catch (UnknownHostException ex) {
            // UnknownHostException is a subclass of IOException, so it must be caught first.
            // Otherwise it would be reported as ERROR_CODE_FILEIO.
            Log.d(TAG, "UnknownHostException");
            onError(ERROR_CODE_UNKNOWNHOST);
        } catch (IOException ex) {
            Log.d(TAG, "IOException");
            // Covers network read errors as well as file errors, such as a save path that cannot
            // be opened.
            onError(ERROR_CODE_FILEIO);
        } catch (HttpException ex) {
            Log.d(TAG, "HttpException");
            onError(ERROR_CODE_HTTP);
        } catch (Exception ex) {
            Log.d(TAG, "Exception");
            onError(ERROR_CODE_UNKNOWN);
        }
        // Every path returns 0, and onPostExecute does nothing with it.
        return 0;
    }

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

    @Override
    protected void onCancelled() {
        // AsyncTask calls this on the UI thread after doInBackground has returned, so the read
        // loop relies on isCancelled().
        super.onCancelled();
        mCancel = true;
    }

    /**
     * Returns the text after the last "/" with any query cut off, for example "b.png" from
     * "/a/b.png?x=1".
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
     * 進捗更新リスナの登録.
     *
     * @param listener
     */
    public void setOnProgressChangedEventListener(
            OnProgressChangedEventListener listener) {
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
