/*
 * Downloads a URL by HTTP GET and copies the response body into a local file in 4096-byte chunks.
 * FileDownload returns true only when the status is 200 and the read loop has reached end of
 * stream. Any failure leaves the result false, and the failure is only logged. This includes a
 * non-200 status, which is turned into an HttpException. getFilenameFromURL only supplies a debug
 * log line before the connection opens.
 */
package jp.co.telvivio.android.net.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.HttpException;

public class DownloadFile {

    /**
     * Downloads url to the file path with a blocking GET, so it must not run on the main
     * thread. Returns false on any failure; errors are only logged.
     */
    public static boolean FileDownload(String url, String path, Context context){
        boolean result = false;
        try
        {
            // ダウンロードするファイルをURLオブジェクトに
            URL fileUrl = new URL(url);
            Log.d("TAG", getFilenameFromURL(fileUrl));

            HttpURLConnection connection = (HttpURLConnection)fileUrl.openConnection();
            connection.setAllowUserInteraction(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("GET");
            // Only the connect phase is bounded by 3000 ms; reads use the connection's default
            // timeout.
            connection.setConnectTimeout(3000);
            connection.connect();

            int status = connection.getResponseCode();

            // Any status other than 200, such as 206 or 304, goes to the HttpException branch.
            if (HttpURLConnection.HTTP_OK == status) {
                int contentLength = connection.getContentLength();

                // Open a stream,
                InputStream is = connection.getInputStream();

                // 保存先パスのファイルを開く
                FileOutputStream fos = new FileOutputStream(path);

                DataInputStream dis = new DataInputStream(is);
                DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fos));
                byte[] buf = new byte[4096];
                int len;
                int total = 0;
                double per = 1;
                while(true){
                    // ここからisに入れます
                    len = dis.read(buf);
                    if(-1 == len){
                        break;
                    }
                    // ここからファイルに出力します
                    dos.write(buf, 0, len);
                    total += len;
                    // For example, 8192 of 16384 bytes gives 0.5. When the server sends no length,
                    // getContentLength returns -1 and per comes out negative. The value is only
                    // logged.
                    per = (double)total / (double)contentLength;
                    Log.d("", per + "");
                }

                // 閉じるの忘れないでね
                dis.close();
                // Closing dos flushes the BufferedOutputStream, so the last buffered bytes reach
                // the file only here.
                dos.close();

                // 全部ダウンロードしましたよないよう
                result = true;

            } else {
                // Throwing here sends the non-200 case through the catch below, so result stays
                // false.
                throw new HttpException();
            }

        }catch(UnknownHostException ex){
            // UnknownHostException is a subclass of IOException, so it must be caught first to get
            // its own log line.
            Log.d("", "UnknownHostException");
        }catch(IOException ex){
            Log.d("", "IOException");
        }catch(HttpException ex){
            Log.d("", "HttpException");
        }catch(Exception ex){
            Log.d("", "Exception");
        }
        return result;
    }

    /**
     * Returns the text after the last "/" with any query cut off. For example, "/a/b/" gives "b"
     * because split drops trailing empty strings.
     */
    protected static String getFilenameFromURL(URL url) {
        String[] dir = url.getFile().split("/");
        String last = dir[dir.length - 1];
        if (last.indexOf("?") > -1) {
            last = last.substring(0, last.indexOf("?"));
        }
        return last;
    }
}
