/*
 * Sends a user's local session bookmarks to the society's sync endpoint and parses the server's
 * bookmark list from the XML reply. getData stores the user ID, the local list and the context in
 * static fields, cancels any running task and starts a DownloadTask. On the background thread,
 * requestPost builds numbered form fields from the stored list. On the main thread,
 * doTopicXMLPerse turns the reply into BookmarkData entries before calling the listener. The
 * listener gets null for a reply with no items, and code 2 when there was no readable reply or no
 * society web site.
 */
package jp.co.telvivio.parser;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.telvivio.endoscopic.society.database.BookmarkData;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

//====================================================================
// ユーザーIDを用いたセッションのブックマークの同期 (syncSessionBookmark)
//====================================================================
public class SessionUserIDParser {

    // Sessionのブックマーク
    private static final String API_NAME = "syncSessionBookmark";
    // 引数
    private static final String dSTR_USERID = "strUserID";
    /**
     * Tells the server how many numbered groups of fields follow in the form.
     */
    private static final String dInt_BOOKMARKCOUNT = "intBookmarkCount";

    // parserのステータス
    private static final int dTag_None = 0;
    /**
     * These values route each TEXT event to the BookmarkData field of the element that opened it.
     */
    private static final int dTag_SessionNo = 1;
    private static final int dTag_IsBookmarked = 2;
    private static final int dTag_strNote = 3;
    private static final int dTag_datUpdate = 4;

    /**
     * Reset after each TEXT event, so whitespace between elements leaves the item unchanged.
     */
    private static int mCurrentStatus = dTag_None;
    private static int mResult;

    /**
     * Replaced by every getData call and cleared by releaseData; only one caller receives a reply
     * at a time.
     */
    private static NewUserIDParserListener mListener = null;
    private static DownloadTask mDownloadTask = null;

    /**
     * Stays null until the first Item closes, so an empty reply reaches the listener as null.
     */
    private static ArrayList<BookmarkData> mBookDataArray;
    private static BookmarkData mBookData;

    private static String mUserID_edit;
    /**
     * The local bookmarks to upload; requestPost reads its size, so it must not be null.
     */
    private static ArrayList<BookmarkData> mUserData = null;

    /**
     * Used only to look up the society web site during the background step.
     */
    private static Context mContext;

    //===================================
    // インターフェイス
    //===================================
    public static void getData(NewUserIDParserListener listener, String userID, ArrayList<BookmarkData> userData, Context context) {
        mUserID_edit = userID;
        mUserData = userData;
        mListener = listener;
        mContext = context;
        // A reply that cannot be read reports 2, not the code of an earlier reply.
        mResult = 2;
        mBookDataArray = null;
        mBookData = null;
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
        mDownloadTask = new DownloadTask();
        // The argument is not read; all request data comes from the static fields set above.
        mDownloadTask.execute("");
    }

    public static void releaseData() {
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
        // Clearing the listener after cancelling means a reply that still arrives is parsed but
        // reported to no one.
        mListener = null;
    }

    // <syncSessionBookmark result="0"><Item><SessionNo/><IsBookmarked/><StrMemo/><datUpdate/></Item>...</syncSessionBookmark>
    private static void doTopicXMLPerse(String xml) {
        if (xml == null) {
            if (mListener != null) {
                mListener.onFinishParse(mBookDataArray, 2);//読み込み失敗
            }
            return;
        }
        XmlPullParser xmlpullparser = Xml.newPullParser();
        try {
            xmlpullparser.setInput(new StringReader(xml));
            int eventType = xmlpullparser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = xmlpullparser.getName();
                        // The root element has the same name as the endpoint, and its result
                        // attribute replaces the default code.
                        if (name.equals(API_NAME)) {
                            // result属性から結果コードを取得
                            mResult = Integer.parseInt(xmlpullparser.getAttributeValue(null, "result"));
                        } else if (name.equals("Item")) {
                            mBookData = new BookmarkData();
                        } else if (name.equals("SessionNo")) {
                            mCurrentStatus = dTag_SessionNo;
                        } else if (name.equals("IsBookmarked")) {
                            mCurrentStatus = dTag_IsBookmarked;
                        } else if (name.equals("StrMemo")) {
                            mCurrentStatus = dTag_strNote;
                        } else if (name.equals("datUpdate")) {
                            mCurrentStatus = dTag_datUpdate;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (mCurrentStatus == dTag_SessionNo) {
                            // A non-numeric SessionNo throws, and the items read so far go to the
                            // listener through the catch.
                            mBookData.no = Integer.parseInt(xmlpullparser.getText());
                        } else if (mCurrentStatus == dTag_IsBookmarked) {
                            // Only the value 1 counts as bookmarked; "0", "2" or any other number
                            // gives false.
                            mBookData.turnOn = (Integer.parseInt(xmlpullparser.getText()) == 1);
                        } else if (mCurrentStatus == dTag_strNote) {
                            mBookData.memo = xmlpullparser.getText();
                        } else if (mCurrentStatus == dTag_datUpdate) {
                            mBookData.update = xmlpullparser.getText();
                        }
                        mCurrentStatus = dTag_None;
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlpullparser.getName().equals(API_NAME)) {
                            if (mListener != null) {
                                mListener.onFinishParse(mBookDataArray, mResult);
                            }
                        } else if (xmlpullparser.getName().equals("Item")) {
                            if (mBookDataArray == null) {
                                mBookDataArray = new ArrayList<BookmarkData>();
                            }
                            // セッションは type 1
                            mBookData.type = 1;
                            // isRefresh is set on every item parsed from the reply.
                            mBookData.isRefresh = true;
                            mBookDataArray.add(mBookData);
                            mBookData = null;
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlpullparser.next();
            }
        } catch (Exception e) {
            if (mListener != null) {
                // Reports the items closed before the failure, with the result code read so far.
                mListener.onFinishParse(mBookDataArray, mResult);
            }
        }
    }

    private static String requestPost() {
        String web = LibraryManager.getSocietyWebSite(mContext);
        // Without a society web site no network call is made; the null reply is reported as code
        // 2.
        if (web == null) return null;
        HttpPost post = new HttpPost(web + API_NAME);
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair(dSTR_USERID, mUserID_edit));
        // Groups are numbered from 1: two bookmarks send intBookmarkCount=2 and then
        // intSessionNo1, intBookmarked1, strMemo1, datUpdate1, intSessionNo2 and so on.
        param.add(new BasicNameValuePair(dInt_BOOKMARKCOUNT, String.format("%d", mUserData.size())));
        for (int i = 1; i <= mUserData.size(); i++) {
            BookmarkData data = mUserData.get(i - 1);
            param.add(new BasicNameValuePair(String.format("intSessionNo%d", i), String.format("%d", data.no)));
            param.add(new BasicNameValuePair(String.format("intBookmarked%d", i), String.format("%d", data.turnOn ? 1 : 0)));
            // A null memo or date is sent as an empty string, so every group carries all four
            // fields.
            param.add(new BasicNameValuePair(String.format("strMemo%d", i), data.memo == null ? "" : data.memo));
            param.add(new BasicNameValuePair(String.format("datUpdate%d", i), data.update == null ? "" : data.update));
        }
        try {
            post.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only logged, and the post goes out without the form fields.
            Log.v("New_UserID_log_2", e.getMessage());
        }
        String xml = null;
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            xml = client.execute(post, new ResponseHandler<String>() {
                @Override
                public String handleResponse(HttpResponse response) throws IOException {
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        return null;
                    }
                    byte[] data = EntityUtils.toByteArray(response.getEntity());
                    // 先頭3バイト (BOM) を読み飛ばす
                    return new String(Arrays.copyOfRange(data, Math.min(3, data.length), data.length), StandardCharsets.UTF_8);
                }
            });
        } catch (IOException e) {
            Log.v("New_UserID_log_3", String.valueOf(e.getMessage()));
        } finally {
            // The client exists only for this request and is shut down in every case.
            client.getConnectionManager().shutdown();
        }
        return xml;
    }

    // 非同期通信の受け取り用
    public static class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // Runs requestPost off the main thread; the urls parameter is not read.
            return requestPost();
        }

        @Override
        protected void onPostExecute(String xml) {
            // Runs on the main thread, so the listener is also called there.
            doTopicXMLPerse(xml);
        }
    }

    // 外部報告用インターフェイス
    public interface NewUserIDParserListener {
        /**
         * list is null when the reply held no Item; code is 2 when no readable reply arrived.
         */
        public void onFinishParse(ArrayList<BookmarkData> list, int code);
    }
}
