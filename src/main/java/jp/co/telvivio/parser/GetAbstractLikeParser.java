/*
 * Fetches the like count of one abstract for the selected society and passes it to one listener.
 * getData stores the listener, context and abstract number in static fields, clears the previous
 * AbstractLike and starts a GetXMLTask after cancelling any earlier one. The task POSTs SocietyId
 * and intAbstractNo on a background thread, then parses the reply on the main thread.
 * doTopicXMLPerse calls the listener itself, either at the closing getAbstractLikeCount tag or
 * when a step fails, and reports 2 when no body arrived. A well-formed reply with no
 * getAbstractLikeCount end tag produces no call at all.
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

public class GetAbstractLikeParser {


    private static final String dURL_Server = "https://app-backend.example/webUpdate/Society/getAbstractLikeCount";

    private static final String dSTR_SOCIETYID = "SocietyId";
    private static final String dInt_AbstractNo = "intAbstractNo";

    private static final int dTag_None = 0;
    private static final int dTag_getAbstractLikeCount = 1;
    private static final int dTag_AbstractLikeCount =2;
    private static final int dTag_AbstractNo = 3;
    private static final int dTag_LikeCount = 4;

    /**
     * Not reset by getData, so a report made before the root's result attribute is read carries
     * the previous reply's value, or 0 before any reply.
     */
    private static int mResult; //サーバー応答のresult属性値を格納
    /**
     * Selects which field the next text fills and is reset after each TEXT event, so text outside
     * AbstractNo and LikeCount is ignored.
     */
    private static int mCurrentStatus;

    private static int mAbstractNo;

    private static GetAbstractLikeParserLisner mListener;
    /**
     * Read on the background thread by requestPost to get the selected society number.
     */
    private static Context mContext;

    /**
     * Created at the AbstractLikeCount start tag; the listener receives null if that element never
     * appeared.
     */
    private static AbstractLike mAbstractLike;

    public static class GetXMLTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... strings) {
            return requestPost();
        }
        // doInBackgoundの処理が終わり,終了した時に呼ばれるメソッド
        protected void onPostExecute(String result) {
            // No callback here; doTopicXMLPerse reports to the listener itself.
            doTopicXMLPerse(result);

        }
    }

    private static GetXMLTask mGetXMLTask;

    public static void getData(GetAbstractLikeParserLisner aListener, Context context, int abstractNo) {
        mListener = aListener;
        mContext = context;
        mAbstractNo = abstractNo;
        // Cleared so a failed request does not hand the listener the previous abstract's counts.
        mAbstractLike = null;

        // Cancelling keeps the older task out of onPostExecute, so only the newest request
        // reports.
        if(mGetXMLTask != null) {
            mGetXMLTask.cancel(true) ;
            mGetXMLTask = null;
        }
        mGetXMLTask = new GetXMLTask() ;
        mGetXMLTask.execute("");


    }

    /**
     * Every report in doTopicXMLPerse checks mListener for null, so a reply that arrives after
     * this call is dropped.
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
            // On an invalid URI the message is logged and uri stays null.
            uri = new URI(dURL_Server);
        } catch (URISyntaxException e) {
            Log.v("New_UserID_log_1", e.getMessage());
            e.toString();
        }

        HttpPost req = new HttpPost(uri);

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();

        // Both numbers go as decimal strings; for example, abstract 12 is sent as
        // intAbstractNo=12.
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
        // The entity already holds the encoded pairs, so clearing the list does not change the
        // body.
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
                        // Any status other than 200 yields null, which doTopicXMLPerse reports as
                        // result 2.
                        default:
                            return null;
                    }
                }
            };
            str = client.execute(req, res);

        } catch (IOException e) {
            str = null;
        } finally {
            // Frees the client's connections whether or not the request succeeded.
            client.getConnectionManager().shutdown();
        }
        return str;
    }

    private static void doTopicXMLPerse(String aXML) {
        // Null means no usable body, from an IOException or a non-200 status; result 2 is reported
        // with the AbstractLike that getData cleared to null.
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
            // A setInput failure reports the mResult still held from an earlier reply.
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
                        if (aParser.getName().equals("getAbstractLikeCount")) {
                            // A missing or non-numeric result attribute throws, and the catch
                            // below reports the old mResult.
                            mResult = Integer.parseInt(aParser.getAttributeValue(null, "result"));
                            mCurrentStatus = dTag_getAbstractLikeCount;
                        }
                        else if (aParser.getName().equals("AbstractLikeCount")){
                            mCurrentStatus = dTag_AbstractLikeCount;
                            // A new object is made for each AbstractLikeCount element; if the
                            // reply holds several, the last one is reported.
                            mAbstractLike = new AbstractLike();
                        }
                        else if (aParser.getName().equals("AbstractNo")){
                            mCurrentStatus = dTag_AbstractNo;
                        }
                        else if (aParser.getName().equals("LikeCount")){
                            mCurrentStatus = dTag_LikeCount;
                        }

                        break;

                    case XmlPullParser.TEXT:
                        switch (mCurrentStatus) {

                            case dTag_AbstractNo:
                                // AbstractNo text seen before any AbstractLikeCount start finds a
                                // null object; the exception is reported through the catch below.
                                mAbstractLike.mAbstractNo = Integer.parseInt(aParser.getText());
                                break;
                            case dTag_LikeCount:
                                mAbstractLike.mLikeCount = Integer.parseInt(aParser.getText());
                                break;
                            default:
                                break;
                        }
                        mCurrentStatus = dTag_None;
                        break;

                    case XmlPullParser.END_TAG:
                        // The report happens here, while the loop still runs on to END_DOCUMENT.
                        if (aParser.getName().equals("getAbstractLikeCount")) {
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
            // Reports whatever was parsed before the failure; for example, a LikeCount of "x"
            // reports the AbstractNo already read and the root's result code.
            if (mListener != null) {
                mListener.onFinishParse(mAbstractLike, mResult);
            }
            return;
        }
        return;
    }
    /**
     * Called on the main thread; abstractLike may be null, and result is 2 when no body was
     * received.
     */
    public interface GetAbstractLikeParserLisner {
        void onFinishParse(AbstractLike abstractLike, int result);
    }
}
