/*
 * Fetches the bookmark registration count of one abstract for the selected society and passes it
 * to one listener as an AbstractLike. getData keeps the listener, context and abstract number in
 * static fields, clears the previous result object and starts a GetXMLTask, cancelling any earlier
 * one. The task POSTs SocietyId and intAbstractNo in the background and parses the XML reply on
 * the main thread. doTopicXMLPerse reports to the listener itself: at the closing
 * getBookmarkRegisteredCount tag, on any failure, or with result 2 when no body came back. A
 * well-formed reply without that closing tag leads to no report.
 */
package jp.co.telvivio.parser;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.co.telvivio.endoscopic.society.database.AbstractLike;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;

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
import org.xmlpull.v1.XmlPullParserException;

public class GetBookmarkRegisteredParser {


    private static final String dURL_Server = "https://app-backend.example/webUpdate/Society/getBookmarkRegisteredCount";

    private static final String dSTR_SOCIETYID = "SocietyId";
    private static final String dInt_AbstractNo = "intAbstractNo";

    private static final int dTag_None = 0;
    private static final int dTag_getBookmarkRegisteredCount = 1;
    private static final int dTag_BookmarkRegisteredCount =2;
    private static final int dTag_AbstractNo = 3;
    private static final int dTag_RegisteredCount = 4;

    /**
     * Keeps its value between requests because getData does not reset it; early failures report
     * the last reply's code, or 0 before the first reply.
     */
    private static int mResult; //サーバー応答のresult属性値を格納
    /**
     * Tells the TEXT branch which field to fill; reset after every TEXT event, so whitespace
     * between tags and later text chunks are not stored.
     */
    private static int mCurrentStatus;

    private static int mAbstractNo;

    private static GetBookmarkRegisteredParserLisner mListener;
    /**
     * Used by requestPost on the background thread to look up the selected society number.
     */
    private static Context mContext;

    /**
     * Holds the bookmark count in its mLikeCount field; null until a BookmarkRegisteredCount start
     * tag is seen.
     */
    private static AbstractLike mAbstractLike;

    public static class GetXMLTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... strings) {
            return requestPost();
        }
        // doInBackgoundの処理が終わり,終了した時に呼ばれるメソッド
        protected void onPostExecute(String result) {
            // Reporting is left to doTopicXMLPerse.
            doTopicXMLPerse(result);

        }
    }

    private static GetXMLTask mGetXMLTask;

    public static void getData(GetBookmarkRegisteredParserLisner aListener, Context context, int abstractNo) {
        mListener = aListener;
        mContext = context;
        mAbstractNo = abstractNo;
        // Cleared so that a failing request reports null, not the counts of the abstract asked for
        // before.
        mAbstractLike = null;

        // Only the newest task reaches onPostExecute; a cancelled AsyncTask gets onCancelled
        // instead.
        if(mGetXMLTask != null) {
            mGetXMLTask.cancel(true) ;
            mGetXMLTask = null;
        }
        mGetXMLTask = new GetXMLTask() ;
        mGetXMLTask.execute("");


    }

    /**
     * Reports made after this call find mListener null and are skipped.
     */
    public static void releaseData() {
        if(mGetXMLTask != null) {
            mGetXMLTask.cancel(true) ;
            mGetXMLTask = null;
        }
        mListener = null;
    }

    private static String requestPost() {
        URI uri = null;
        // サーバー場所を登録
        try {
            uri = new URI(dURL_Server);
        } catch (URISyntaxException e) {
            // The message is logged and uri is left null.
            Log.v("New_UserID_log_1", e.getMessage());
            e.toString();
        }

        HttpPost req = new HttpPost(uri);

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();

        // Both values are sent as decimal text; for example, society 3 becomes SocietyId=3.
        nvps.add(new BasicNameValuePair(dSTR_SOCIETYID, String.format("%d", SettingManager.getSelectSocietyNo(mContext))));
        nvps.add(new BasicNameValuePair(dInt_AbstractNo, String.format("%d", mAbstractNo)));

        try {
            req.setEntity(
                    new UrlEncodedFormEntity(
                            nvps,
                            "UTF-8"
                    )
            );
        } catch (UnsupportedEncodingException e) {

        }
        // The pairs were encoded when the entity was built, so the body is not affected.
        nvps.clear();

        String str = null;
        DefaultHttpClient client = new DefaultHttpClient();

        try {
            ResponseHandler<String> res = new ResponseHandler<String>() {

                public String handleResponse(HttpResponse response) throws IOException {

                    String str = null;

                    switch (response.getStatusLine().getStatusCode()) {
                        case HttpStatus.SC_OK:

                            byte[] res2 = EntityUtils.toByteArray(response.getEntity());
                            int b = res2.length;
                            byte[] res3 = new byte[b];
                            for(int i =0, l = 0; i < b; i++) {
                                res3[l] = res2[i];
                                l++;
                            }

                            str = new String(res3, StandardCharsets.UTF_8);
                            return str;
                        // Any status other than 200 becomes null here and is reported as result 2.
                        default:
                            return null;
                    }
                }
            };
            // handleResponse's return value becomes str; an IOException from reading the entity
            // lands in the catch below.
            str = client.execute(req, res);

        } catch (IOException e) {
            str = null;
        } finally {
            client.getConnectionManager().shutdown();
        }
        return str;
    }

    private static void doTopicXMLPerse(String aXML) {
        // Null stands for an IOException or a non-200 status; result 2 is reported with
        // mAbstractLike, which getData set to null.
        if(aXML == null){
            if (mListener != null) {
                mListener.onFinishParse(mAbstractLike, 2);
            }
            return;
        }

        XmlPullParser aParser = Xml.newPullParser();
        if (aParser == null || aXML == null) {
            if (mListener != null) {
                mListener.onFinishParse(mAbstractLike, mResult);
            }
            return;
        }

        try {
            // A setInput failure reports the mResult left by an earlier reply.
            aParser.setInput(new StringReader(aXML));
        } catch (XmlPullParserException e) {
            if (mListener != null) {
                mListener.onFinishParse(mAbstractLike, mResult);
            }
            return;
        }

        try {
            int eventType = aParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (aParser.getName().equals("getBookmarkRegisteredCount")) {
                            // If the attribute is absent or not a number, the parse throws and the
                            // catch reports the old mResult.
                            mResult = Integer.parseInt(aParser.getAttributeValue(null, "result"));
                            mCurrentStatus = dTag_getBookmarkRegisteredCount;
                        }
                        else if (aParser.getName().equals("BookmarkRegisteredCount")){
                            mCurrentStatus = dTag_BookmarkRegisteredCount;
                            // Each BookmarkRegisteredCount element replaces the object, so when
                            // there are several only the last is reported.
                            mAbstractLike = new AbstractLike();
                        }
                        else if (aParser.getName().equals("AbstractNo")){
                            mCurrentStatus = dTag_AbstractNo;
                        }
                        else if (aParser.getName().equals("RegisteredCount")){
                            mCurrentStatus = dTag_RegisteredCount;
                        }

                        break;

                    case XmlPullParser.TEXT:
                        switch (mCurrentStatus) {

                            case dTag_AbstractNo:
                                mAbstractLike.mAbstractNo = Integer.parseInt(aParser.getText());
                                break;
                            case dTag_RegisteredCount:
                                // The registered count is stored in the object's mLikeCount field,
                                // the same field GetAbstractLikeParser fills with a like count.
                                mAbstractLike.mLikeCount = Integer.parseInt(aParser.getText());
                                break;
                            default:
                                break;
                        }
                        mCurrentStatus = dTag_None;
                        break;

                    case XmlPullParser.END_TAG:
                        // The callback runs here; the loop still reads on to END_DOCUMENT
                        // afterwards.
                        if (aParser.getName().equals("getBookmarkRegisteredCount")) {
                            if (mListener != null) {
                                mListener.onFinishParse(mAbstractLike, mResult);
                            }
                        }
                        break;

                    default:
                        break;

                }

                eventType = aParser.next();
            }

        } catch (Exception e) {
            // Reports the partial result; for example, a RegisteredCount of "many" leaves the
            // AbstractNo already read and the root's result code.
            if (mListener != null) {
                mListener.onFinishParse(mAbstractLike, mResult);
            }
            return;
        }
        return;
    }
    /**
     * Runs on the main thread; abstractLike may be null, and result is 2 when no body arrived.
     */
    public interface GetBookmarkRegisteredParserLisner {
        void onFinishParse(AbstractLike abstractLike, int result);
    }
}
