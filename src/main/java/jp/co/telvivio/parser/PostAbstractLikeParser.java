/*
 * Posts a like for one abstract as a form POST to a fixed server address, then parses the XML
 * reply into an AbstractLike for a listener. getData stores the listener, context, abstract number
 * and like value in static fields and starts a GetXMLTask. The task's background step sends the
 * request, and its main-thread step parses the reply. State is static, so a new getData cancels
 * the request in flight, and releaseData cancels it and drops the listener. The listener gets the
 * parsed AbstractLike with the server's result code, or null with 2 when the reply is missing,
 * fails to parse or has no postAbstractLike root.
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

public class PostAbstractLikeParser {
    /**
     * Called on the main thread. abstractLike is null when the reply had no AbstractLike element
     * or could not be read.
     */
    public interface PostAbstractLikeParserLisner {
        public void onFinishParse(AbstractLike abstractLike, int result);
    }

    //--------------------------------------------------------------------------
    static private final int dTag_None = 0;
    /**
     * Parser states: a START_TAG sets one, and the next TEXT event reads it and resets it to
     * dTag_None.
     */
    static private final int dTag_postAbstractLike = 1;
    static private final int dTag_AbstractLike = 2;
    static private final int dTag_AbstractNo = 3;
    static private final int dTag_LikeCount = 4;
    /**
     * Form field names for the society number, the abstract number and the like value.
     */
    static private final String dSTR_SOCIETYID = "SocietyId";
    static private final String dInt_AbstractNo = "intAbstractNo";
    static private final String dInt_Like = "Like";
    /**
     * A fixed endpoint that does not depend on the context or the settings.
     */
    static private final String dURL_Server = "https://www.conference-host.example/webUpdate/Society/postAbstractLike";

    //--------------------------------------------------------------------------
    static private GetXMLTask mGetXMLTask = null;
    /**
     * These are shared by all callers. The background thread reads mContext, mAbstractNo and mLike
     * when it builds the request.
     */
    static private Context mContext = null;
    static private int mCurrentStatus;
    static private PostAbstractLikeParserLisner mListener = null;

    //----------------------------------------------
    private static AbstractLike mAbstractLike = null;
    /**
     * Set to 2 for each request and replaced by the root's result attribute once that is parsed.
     */
    private static int mResult = 0;
    private static int mAbstractNo;
    private static int mLike = 0;

    //--------------------------------------------------------------------------
    public static void getData(PostAbstractLikeParserLisner listener, Context context, int AbstractNo, int Like) {
        mListener = listener;
        mContext = context;
        mAbstractNo = AbstractNo;
        // Clearing the previous AbstractLike keeps an earlier reply's values out of this request's
        // callback.
        mAbstractLike = null;
        // A reply that cannot be read reports 2, not the code of an earlier request.
        mResult = 2;
        mLike = Like;

        // Cancelling with true keeps the older task's onPostExecute from running, so only the
        // newest request reports.
        if (mGetXMLTask != null) {
            mGetXMLTask.cancel(true);
            mGetXMLTask = null;
        }
        mGetXMLTask = new GetXMLTask();
        mGetXMLTask.execute("");
    }

    /**
     * Call when the caller goes away: this cancels the request in flight and clears the listener.
     */
    public static void releaseData() {
        if (mGetXMLTask != null) {
            mGetXMLTask.cancel(true);
            mGetXMLTask = null;
        }
        mListener = null;
    }

    /**
     * doInBackground sends the POST off the main thread, and onPostExecute parses the returned
     * text, or null, on the main thread.
     */
    public static class GetXMLTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestPost();
        }

        @Override
        protected void onPostExecute(String result) {
            doTopicXMLPerse(result);
        }
    }

    //--------------------------------------------------------------------------
    private static String requestPost() {
        URI url = null;
        try {
            url = new URI(dURL_Server);
        } catch (URISyntaxException e) {
            Log.v("New_UserID_log_1", e.getMessage());
            String tt = e.toString();
        }
        HttpPost postReq = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The society number is read from settings through the stored context when the request is
        // built on the background thread.
        params.add(new BasicNameValuePair(dSTR_SOCIETYID, String.format("%d", SettingManager.getSelectSocietyNo(mContext))));
        params.add(new BasicNameValuePair(dInt_AbstractNo, String.format("%d", mAbstractNo)));
        // Example: getData(listener, context, 15, 1) posts SocietyId, intAbstractNo=15 and Like=1,
        // all as decimal text.
        params.add(new BasicNameValuePair(dInt_Like, String.format("%d", mLike)));


        try {
            postReq.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        // The entity has already encoded the fields, so clearing the list does not change the
        // request.
        params.clear();
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String result = null;

        try {
            result = httpClient.execute(postReq, new ResponseHandler<String>() {
                public String handleResponse(HttpResponse response) throws IOException {
                    // Any status other than 200 returns null, which the parser reports as null
                    // with code 2.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        byte[] result1 = EntityUtils.toByteArray(response.getEntity());
                        // Every byte is copied unchanged, so a leading byte order mark is kept in
                        // the decoded text.
                        byte[] result2 = new byte[result1.length];
                        int j = 0;
                        for (int i = 0; i < result1.length; i++) {
                            result2[j] = result1[i];
                            j++;
                        }
                        return new String(result2, StandardCharsets.UTF_8);
                    } else {
                        return null;
                    }
                }
            });
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every path, including the IOException return, so each request's connections
            // are closed.
            httpClient.getConnectionManager().shutdown();
        }
        return result;

    }
    //--------------------------------------------------------------------------
    // XMLパース:
    static private void doTopicXMLPerse(String xmlString) {


        // A null reply covers a network error or a non-200 status. It reports code 2 with the
        // AbstractLike that getData cleared to null.
        if( xmlString == null )
        {
            if (mListener != null) {
                mListener.onFinishParse(mAbstractLike, 2);
            }
            return;
        }
        XmlPullParser parser = Xml.newPullParser();

        if( parser == null || xmlString == null )
        {
            if (mListener != null) {
                mListener.onFinishParse(mAbstractLike, mResult);
            }
            return;
        }

        try {
            parser.setInput(new StringReader(xmlString));
        } catch (XmlPullParserException e) {
            // A setInput failure reports the values set by getData: null and 2.
            if (mListener != null) {
                mListener.onFinishParse(mAbstractLike, mResult);
            }
            return;
        }

        try {
            int eventType = parser.getEventType();
            while( eventType != XmlPullParser.END_DOCUMENT )
            {
                String name = null;
                switch( eventType )
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if( name.equals("postAbstractLike") )
                        {
                            // Throws if the result attribute is missing or not numeric; the catch
                            // then reports 2 with a null AbstractLike.
                            mResult = Integer.parseInt(parser.getAttributeValue(null, "result"));
                            mCurrentStatus = dTag_postAbstractLike;
                        }

                        else if(name.equals("AbstractLike"))
                        {
                            mCurrentStatus = dTag_AbstractLike;
                            // Each AbstractLike start creates a new record; if the element
                            // repeats, only the last record is kept.
                            mAbstractLike = new AbstractLike();
                        }

                        else if(name.equals("AbstractNo"))
                        {
                            mCurrentStatus = dTag_AbstractNo;
                        }

                        else if(name.equals("LikeCount"))
                        {
                            mCurrentStatus = dTag_LikeCount;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // Returning here is the only path that reports the server's result code;
                        // nothing after the root's end tag is read.
                        if( name.equals("postAbstractLike") )
                        {
                            if( mListener != null ) {
                                mListener.onFinishParse(mAbstractLike, mResult);
                            }
                            return;
                        }

                        break;
                    case XmlPullParser.TEXT:
                        // Only AbstractNo and LikeCount text is read, and every TEXT event resets
                        // the state.
                        switch( mCurrentStatus )
                        {
                            case dTag_AbstractNo:
                                // This needs an AbstractLike element opened first. A number
                                // outside it, or non-numeric text, throws into the catch.
                                mAbstractLike.mAbstractNo =  Integer.parseInt(parser.getText());
                                break;
                            case dTag_LikeCount:
                                mAbstractLike.mLikeCount =  Integer.parseInt(parser.getText());
                                break;
                        }
                        mCurrentStatus = dTag_None;
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
            // The document ended without the postAbstractLike root (another reply): a failure.
            if (mListener != null) {
                mListener.onFinishParse(null, 2);
            }
        } catch (Exception e)
        {
            // A reply that fails partway is a failure: no half-filled AbstractLike, code 2.
            if (mListener != null) {
                mListener.onFinishParse(null, 2);
            }
        }
    }

}
