/*
 * Posts the selected society number and a date to the information endpoint, and turns the XML
 * reply into a list of InformationData for a single listener. getData stores the request in static
 * fields, cancels any running task and starts a DownloadTask. That task runs requestPost in the
 * background and doTopicXMLPerse on the main thread in onPostExecute. All state is static, so one
 * request runs at a time, and each new call replaces the listener and results of the previous one.
 * The listener receives the list, or null when no Information element arrived, together with the
 * root result code.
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
import java.util.List;

import jp.co.telvivio.endoscopic.society.database.InformationData;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;
import jp.draderel.jses.R;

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
// インフォメーション (お知らせ) の取得 (Society/GetInformation)
// 送った日時より新しいお知らせを古い順に受け取る
//====================================================================
public class GetInfomationParser {

    /**
     * Appended to the base URL taken from the APP_WEBUP_URL string resource.
     */
    private static final String API_NAME = "Society/GetInformation";
    // 引数
    private static final String dSTR_SOCIETYID = "SocietyID";
    private static final String dSTR_DATE = "Date";

    // parserのステータス
    private static final int dTag_None = 0;
    /**
     * These values mark which child element the next TEXT event belongs to; the value 4 is not
     * used.
     */
    private static final int dTag_InfoNo = 1;
    private static final int dTag_Title = 2;
    private static final int dTag_Text = 3;
    private static final int dTag_UpData = 5;

    /**
     * Reset to dTag_None after every TEXT event, so whitespace between elements is not stored in a
     * field.
     */
    private static int mCurrentStatus = dTag_None;
    private static int mResult;

    /**
     * Cleared by releaseData, so a reply that arrives later reports to no one.
     */
    private static NewUserIDParserListenerGetInfo mListener = null;
    private static DownloadTask mDownloadTask = null;

    /**
     * Stays null until the first Information element closes, so a reply with no items reports null
     * rather than an empty list.
     */
    private static ArrayList<InformationData> mInformationArray;
    /**
     * The item being filled between an Information start tag and its end tag.
     */
    private static InformationData mInformation;

    private static String mServerUrl;
    private static String mSocietyId;
    private static String mDate;

    //===================================
    // インターフェイス
    //===================================
    public static void getData(NewUserIDParserListenerGetInfo listener, Context context, String informationDate) {
        mListener = listener;
        mServerUrl = context.getString(R.string.APP_WEBUP_URL) + API_NAME;
        // The society number is sent as a decimal string.
        mSocietyId = String.format("%d", SettingManager.getSelectSocietyNo(context));
        mDate = informationDate;
        // A reply that cannot be read reports 2, not the code of an earlier reply.
        mResult = 2;
        mInformationArray = null;
        mInformation = null;
        if (mDownloadTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so the replaced request never
            // reaches the parser.
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
        mDownloadTask = new DownloadTask();
        mDownloadTask.execute("");
    }

    public static void releaseData() {
        if (mDownloadTask != null) {
            // Cancelling the task and clearing the listener keeps a late download from reporting
            // after the caller has gone.
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
        mListener = null;
    }

    /**
     * Runs on the background thread. It returns null for a non-200 status or an IOException, and
     * the parser reports that null as code 2.
     */
    private static String requestPost() {
        HttpPost post = new HttpPost(mServerUrl);
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair(dSTR_SOCIETYID, mSocietyId));
        param.add(new BasicNameValuePair(dSTR_DATE, mDate));
        try {
            // If the encoding step fails, the post is sent without a body and the error is only
            // logged.
            post.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.v("GetInfomationParser", e.getMessage());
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
                    // The body is decoded as UTF-8 whatever charset the response headers declare.
                    return new String(EntityUtils.toByteArray(response.getEntity()), StandardCharsets.UTF_8);
                }
            });
        } catch (IOException e) {
            Log.v("GetInfomationParser", String.valueOf(e.getMessage()));
        } finally {
            // A client is created for each request and shut down here, whether or not the call
            // succeeded.
            client.getConnectionManager().shutdown();
        }
        return xml;
    }

    // <GetInformation result="0"><Information><InfoNo/><Title/><Text/><URL/><UpDate/></Information>...</GetInformation>
    private static void doTopicXMLPerse(String xml) {
        if (xml == null) {
            if (mListener != null) {
                mListener.onFinishParse(mInformationArray, 2);//読み込み失敗
            }
            return;
        }
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equals("GetInformation")) {
                            // Replaces the default 2 with the server's code. A missing or
                            // non-numeric attribute throws and ends in the catch, still with code
                            // 2.
                            mResult = Integer.parseInt(parser.getAttributeValue(null, "result"));
                        } else if (name.equals("Information")) {
                            mInformation = new InformationData();
                        } else if (name.equals("InfoNo")) {
                            mCurrentStatus = dTag_InfoNo;
                        } else if (name.equals("Title")) {
                            mCurrentStatus = dTag_Title;
                        } else if (name.equals("Text")) {
                            mCurrentStatus = dTag_Text;
                        } else if (name.equals("UpDate")) {
                            mCurrentStatus = dTag_UpData;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (mCurrentStatus == dTag_InfoNo) {
                            // A non-numeric InfoNo throws and ends parsing through the catch.
                            mInformation.mInfoNo = Integer.parseInt(parser.getText());
                        } else if (mCurrentStatus == dTag_Title) {
                            mInformation.mTitle = parser.getText();
                        } else if (mCurrentStatus == dTag_Text) {
                            mInformation.mText = parser.getText();
                        } else if (mCurrentStatus == dTag_UpData) {
                            mInformation.cUpDate = parser.getText();
                        }
                        mCurrentStatus = dTag_None;
                        break;
                    case XmlPullParser.END_TAG:
                        // On the normal path the listener is called here, once per reply.
                        if (parser.getName().equals("GetInformation")) {
                            // 完了のお知らせ (お知らせが無いときはnull)
                            if (mListener != null) {
                                mListener.onFinishParse(mInformationArray, mResult);
                            }
                        } else if (parser.getName().equals("Information")) {
                            if (mInformationArray == null) {
                                mInformationArray = new ArrayList<InformationData>();
                            }
                            // Items are appended in document order.
                            mInformationArray.add(mInformation);
                            mInformation = null;
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            if (mListener != null) {
                // Items already closed are still passed on, with whatever result code has been
                // read so far.
                mListener.onFinishParse(mInformationArray, mResult);
            }
        }
    }

    // 非同期通信の受け取り用
    public static class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // params is not read; getData passes an empty string.
            return requestPost();
        }

        @Override
        protected void onPostExecute(String xml) {
            doTopicXMLPerse(xml);
        }
    }

    // 外部報告用インターフェイス
    public interface NewUserIDParserListenerGetInfo {
        /**
         * Called on the main thread, with code 2 when no reply could be read.
         */
        public void onFinishParse(ArrayList<InformationData> list, int code);
    }
}
