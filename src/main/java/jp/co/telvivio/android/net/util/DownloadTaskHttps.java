/*
 * Downloads one file over HTTPS on an AsyncTask worker thread and writes it to the full path in
 * mSaveFileName. doInBackground builds a TLS socket factory whose trust manager screens the auth
 * type and the leaf certificate's dates before delegating to the platform trust store. It also
 * sets a hostname verifier that needs both a listed host substring and the default check to pass.
 * The body is copied in 4096-byte chunks, with progress as a fraction of Content-Length. The
 * outcome reaches the listeners as one onCompleted or one onError code, with mCancel linking the
 * copy loop, the final check and onCancelled.
 */
package jp.co.telvivio.android.net.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpException;

/**
 * ファイルダウンロードタスク
 */
public class DownloadTaskHttps extends AsyncTask<String, Integer, Integer> {

    /**
     * Wraps the platform X509TrustManager: server checks put an auth-type allow-list and a leaf
     * date check in front of the full chain check done by the wrapped manager.
     */
    private static class StrictX509TrustManager implements X509TrustManager
    {
        /**
         * 標準の証明書検証に使うトラストマネージャー
         */
        private final X509TrustManager mDefaultTrustManager;

        StrictX509TrustManager(X509TrustManager defaultTrustManager) {
            this.mDefaultTrustManager = defaultTrustManager;
        }

        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            // Null or empty input throws IllegalArgumentException, an unchecked exception, rather
            // than CertificateException.
            if (chain == null || chain.length == 0) {
                throw new IllegalArgumentException("Certificate is null or empty");
            }
            if (authType == null || authType.length() == 0) {
                throw new IllegalArgumentException("Authtype is null or empty");
            }
            // Only the listed auth types pass, compared case-insensitively; GENERIC is the one the
            // platform passes for TLS 1.3. Any other is rejected before trust-store checks.
            if (!(authType.equalsIgnoreCase("ECDHE_RSA") ||
                    authType.equalsIgnoreCase("ECDHE_ECDSA") ||
                    authType.equalsIgnoreCase("RSA") ||
                    authType.equalsIgnoreCase("ECDSA") ||
                    authType.equalsIgnoreCase("GENERIC"))) {
                throw new CertificateException(
                        "Certificate is not trust");
            }
            try {
                // Only chain[0], the server's own certificate, is date-checked here against the
                // current time, and any failure is rethrown as CertificateException. The rest of
                // the chain is judged by the default manager below.
                chain[0].checkValidity();
            } catch (Exception e) {
                throw new CertificateException(
                        "Certificate is not valid or trusted");
            }
            // 証明書チェーンを標準のトラストストアで検証する
            mDefaultTrustManager.checkServerTrusted(chain, authType);
        }

        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            if (chain == null || chain.length == 0) {
                throw new IllegalArgumentException("Certificate is null or empty");
            }
            if (authType == null || authType.length() == 0) {
                throw new IllegalArgumentException("Authtype is null or empty");
            }
            // Same allow-list as for servers but without GENERIC, followed by the date check on
            // chain[0].
            if (!(authType.equalsIgnoreCase("ECDHE_RSA") ||
                    authType.equalsIgnoreCase("ECDHE_ECDSA") ||
                    authType.equalsIgnoreCase("RSA") ||
                    authType.equalsIgnoreCase("ECDSA"))) {
                throw new CertificateException(
                        "Certificate is not trust");
            }
            try {
                chain[0].checkValidity();
            } catch (Exception e) {
                throw new CertificateException(
                        "Certificate is not valid or trusted");
            }
        }

        public X509Certificate[] getAcceptedIssuers()
        {
            return new X509Certificate[]{};
        }
    }

    /**
     * Both tests must pass: the host name must contain one of the two listed substrings, and the
     * platform default verifier must accept it for the session's certificate.
     */
    private static class AllowedHostnameVerifier implements HostnameVerifier {
        public boolean verify(String hostname, SSLSession session) {
            return (hostname.contains("primary-host.example") || hostname.contains("secondary-host.example"))
                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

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
     * ダウンロードURL
     */

    private final String mUrl;

    /**
     * 保存先パス
     */
    private final String mSaveFileName;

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
     * @param url
     * @param saveFileName
     */
    public DownloadTaskHttps(String url, String saveFileName, Context context) {
        // mSaveFileName is a full path given straight to FileOutputStream, and nothing here
        // creates its folder, so the folder must already exist.
        super();
        this.mContext = context;
        this.mUrl = url;
        this.mSaveFileName = saveFileName;
    }

    @Override
    protected void onPreExecute() {

    }


    /**
     * Initialising with a null KeyStore loads the platform's default trusted CAs, and the first
     * X509TrustManager found is wrapped. If none is found, the IllegalStateException reaches
     * doInBackground as ERROR_CODE_UNKNOWN.
     */
    private static SSLSocketFactory createStrictSSLFactory() throws Exception {
        // 標準のトラストマネージャーを取得
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        X509TrustManager defaultTrustManager = null;
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                defaultTrustManager = (X509TrustManager) manager;
                break;
            }
        }
        if (defaultTrustManager == null) {
            throw new IllegalStateException("No X509TrustManager");
        }

        // TrustManager の作成
        TrustManager[] trustManagers = new TrustManager[] {
                new StrictX509TrustManager(defaultTrustManager)
        };

        // SSLコンテキスト作成
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered. A new context and
        // factory are built for every download.
        context.init(null, trustManagers, new SecureRandom());
        return context.getSocketFactory();
    }


    @Override
    protected Integer doInBackground(String... params) {
        try {
            URL url = new URL(mUrl);

            // This name comes from the URL and is used only for logging. The file itself is
            // written to mSaveFileName.
            Log.d("DownloadTask",getFilenameFromURL(url));

            // The URL must be https: an http URL yields a plain HttpURLConnection, and the cast
            // throws ClassCastException, reported as ERROR_CODE_UNKNOWN.
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setSSLSocketFactory(createStrictSSLFactory());
            conn.setHostnameVerifier(new AllowedHostnameVerifier());

            conn.setAllowUserInteraction(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(3000);

            conn.connect();

            // Any status other than 200 raises HttpException and ends the task with
            // ERROR_CODE_HTTP.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                throw new HttpException();
            }

            // -1 when the server sends no Content-Length; the final fallback below handles that
            // case.
            int responseSize = conn.getContentLength();
            int readSize = 0;
            int readBytes = 0;

            InputStream is = conn.getInputStream();

            FileOutputStream os = new FileOutputStream(mSaveFileName);

            DataInputStream iStream = new DataInputStream(is);
            DataOutputStream oStream = new DataOutputStream(new BufferedOutputStream(os));

            byte[] buffer = new byte[4096];

            while (true) {
                int rByte = iStream.read(buffer);
                if (-1 == rByte) break;

                // キャンセルされているかチェック
                if (isCancelled()) {
                    mCancel = true;
                    break;
                }

                oStream.write(buffer, 0, rByte);

                readBytes += rByte;
                readSize = readBytes;

                // For example, after 8192 of 16384 bytes the listener gets 0.5.
                double progress = (double)readSize / (double)responseSize;
                Log.d("DownloadTask", progress + "");
                onProgressChanged(progress);
            }

            iStream.close();
            // Closing the buffered stream flushes its last bytes before the file is deleted or
            // reported complete.
            oStream.close();

            // With no Content-Length (-1), a single final value of 1 is sent after the copy.
            if (responseSize < 0) {
                onProgressChanged(1);
            }

            if (mCancel) {
                // remove download file.
                new java.io.File(mSaveFileName).delete();

                // A cancel sends ERROR_CODE_CANCEL in place of onCompleted, so exactly one of the
                // two fires.
                onError(ERROR_CODE_CANCEL);
            } else {
                onCompleted();
            }

        } catch (UnknownHostException e){
            // UnknownHostException is an IOException, so its clause must stay above the
            // IOException one to keep its own code.
            Log.d("DownloadTask","UnknownHostException");
            onError(ERROR_CODE_UNKNOWNHOST);
        }catch (IOException e) {
            // A rejected certificate or host name fails the handshake with an SSLException, which
            // is an IOException, so it reports ERROR_CODE_FILEIO.
            Log.d("DownloadTask","IOException");
            onError(ERROR_CODE_FILEIO);
        } catch (HttpException e) {
            Log.d("DownloadTask","HttpException");
            onError(ERROR_CODE_HTTP);
        } catch (Exception e) {
            Log.d("DownloadTask","Exception");
            onError(ERROR_CODE_UNKNOWN);
        }
        // The result is always 0 and onPostExecute ignores it, so callers learn the outcome only
        // through the listeners.
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {

    }

    /**
     * These helpers are called from doInBackground, so listeners run on the worker thread, not the
     * UI thread. A null listener drops the event.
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
        // AsyncTask calls onCancelled on the UI thread after doInBackground returns, so the copy
        // loop cannot rely on this flag and sets mCancel from isCancelled().
        mCancel = true;
    }
    /**
     * URLからファイル名を取得
     *
     * @param url {@link URL}
     * @return 抽出された名前
     */
    protected String getFilenameFromURL(URL url) {
        // For example, getFile() "/dl/guide.pdf?t=1" gives last piece "guide.pdf?t=1" and returns
        // "guide.pdf". An empty path returns "".
        String valueArr[] = url.getFile().split("/");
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
        // Set before execute() so errors reach the listener; null drops them.
        this.onErrorListener = l;
    }
}
