/*
 * Sends a user's person bookmarks to the syncPersonBookmark endpoint as a form POST and turns the
 * XML reply into a list of bookmark records for a listener. getData stores the user ID, list,
 * listener and context in static fields and starts a DownloadTask. Its background step builds and
 * sends the request from those fields, and its main-thread step parses the reply text. All state
 * is static, so only one sync runs at a time: a new getData cancels the task in flight, and
 * releaseData cancels it and drops the listener. The listener gets the parsed list (null when no
 * Item arrived) with the server's result code, or 2 when no reply could be fetched.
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

import jp.co.telvivio.endoscopic.society.database.PersonBookmarkData;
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
import org.xmlpull.v1.XmlPullParserException;

public class PersonUserIDParser {
    /**
     * Called on the main thread from the parser. array holds the Items parsed so far, or null if
     * there were none. result is the root element's result attribute, or 2 when nothing readable
     * came back.
     */
    static public interface NewUserIDParserListenerPerson {
        public void	onFinishParse(ArrayList<PersonBookmarkData> array, int result);
    }
    //--------------------------------------------------------------------------
    static private final int	dTag_None = 0;
    /**
     * Parser states: a START_TAG sets one, and the next TEXT event reads it and then falls back to
     * dTag_None. Because of this, whitespace text between tags also clears the state.
     */
    static private final int	dTag_syncPersonBookmark = 1;
    static private final int	dTag_Item = 2;
    static private final int	dTag_PersonName = 3;
    static private final int	dTag_IsBookmarked = 4;
    static private final int	dTag_StrMemo = 5;
    static private final int	dTag_datUpdate = 6;
    /**
     * Form field names for the user ID and the item count; requestPost gives each per-item field a
     * 1-based index suffix.
     */
    static private final String dSTR_USERID = "strUserID";
    static private final String dInt_BOOKMARKCOUNT = "intBookmarkCount";
    /**
     * Used both as the path appended to the site address and as the name of the reply's root
     * element.
     */
    static private final String API_NAME = "syncPersonBookmark";

    /**
     * These are static, so the task, listener and inputs are shared by all callers. The background
     * thread reads mUserID_edit, mUserData and mContext when it builds the request.
     */
    static private DownloadTask mDownloadTask = null;
    static private int mCurrentStatus = dTag_None;
    static private NewUserIDParserListenerPerson mListener = null;
    static private String mUserID_edit = null;
    static private ArrayList<PersonBookmarkData> mUserData = null;
    static private Context mContext = null;

    /**
     * Filled during parsing: mBookData is the Item being read, and it is added to mBookDataArray
     * at that Item's end tag.
     */
    static private ArrayList<PersonBookmarkData> mBookDataArray = null;
    static private PersonBookmarkData mBookData =null;
    //------------------------------------
    static private int mResult = 0;
    //--------------------------------------------------------------------------
    public static void getData(NewUserIDParserListenerPerson listener,String userID, ArrayList<PersonBookmarkData> array,Context context) {
        // array must not be null, because requestPost reads its size.
        mUserID_edit = userID;
        mUserData = array;
        mListener = listener;
        mContext = context;
        // A reply that cannot be read reports 2, not the code of an earlier sync.
        mResult = 2;
        // Drops the list from an earlier sync so its items do not mix with this reply's.
        if(mBookDataArray!=null) {
            mBookDataArray = null;
        }
        if(mBookData!=null) {
            mBookData = null;
        }
        // Cancelling with true keeps the older task's onPostExecute from running, so only the
        // newest request reports to the listener.
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
        mDownloadTask = new DownloadTask();
        mDownloadTask.execute("");
    }
    /**
     * Call when the caller goes away: this cancels the request in flight and clears the listener,
     * so no later callback reaches it.
     */
    public static void releaseData() {
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
        mListener = null;
    }

    /**
     * doInBackground runs requestPost off the main thread. onPostExecute then passes the returned
     * text, or null, to the parser on the main thread.
     */
    public static class DownloadTask extends AsyncTask<String,Void, String> {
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
        // Holds the URI error text when the URI could not be built. That and an IOException return
        // null, which the parser reports as code 2.
        String webData = "";
        URI url = null;
        try {
            String webURISite = LibraryManager.getSocietyWebSite(mContext);
            // A missing site address ends the request before any network use, and the parser then
            // reports 2.
            if(webURISite==null)
            {
                return null;
            }
            // The API name is appended directly with no separator, so the site address must
            // already end with one.
            url = new URI(webURISite + API_NAME);
        } catch (URISyntaxException e) {
            Log.v("New_UserID_log_1",e.getMessage());
            webData = e.toString();
            return null;
        }
        HttpPost postReq = new HttpPost(url);
        // Example: two bookmarks give 10 fields. These are strUserID and intBookmarkCount=2, then
        // strPersonName1, intBookmarked1, strMemo1 and datUpdate1, then the same four with suffix
        // 2.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(dSTR_USERID, mUserID_edit));
        params.add(new BasicNameValuePair(dInt_BOOKMARKCOUNT, String.format("%d",mUserData.size())));

        // The loop counts from 1 so the field suffixes are 1-based, while get(i-1) reads the
        // 0-based list.
        for(int i=1; i<=mUserData.size();i++)
        {
            PersonBookmarkData data= mUserData.get(i-1);

            // The %s format turns a null name into the literal text "null"; a null memo or update is sent empty.
            params.add(new BasicNameValuePair(String.format("strPersonName%d",i), String.format("%s",data.personName)));
            // turnOn is sent as 1 when true and 0 when false.
            params.add(new BasicNameValuePair(String.format("intBookmarked%d",i), String.format("%d",(data.turnOn ? 1:0 ))));
            params.add(new BasicNameValuePair(String.format("strMemo%d",i), data.memo == null ? "" : data.memo));
            params.add(new BasicNameValuePair(String.format("datUpdate%d",i), data.update == null ? "" : data.update));
        }
        try {
            // If this throws, the failure is only logged and the POST is sent without a body.
            postReq.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.v("New_UserID_log_2",e.getMessage());
        }
        // The entity has already encoded the fields, so clearing the list does not change the
        // request.
        params.clear();
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String result = null;

        try {
            result = httpClient.execute(postReq, new ResponseHandler<String>() {
                public String handleResponse(HttpResponse response) throws IOException {
                    // Any status other than 200 returns null, which the parser reports as 2.
                    if( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
                    {
                        byte[] result1 = EntityUtils.toByteArray(response.getEntity());
                        // Drops the first 3 bytes of the body when they are a UTF-8 byte order mark.
                        int bom = (result1.length >= 3 && result1[0] == (byte)0xEF && result1[1] == (byte)0xBB && result1[2] == (byte)0xBF) ? 3 : 0;
                        // Example: a 10-byte body starting with EF BB BF yields a 7-byte copy,
                        // while a body without the mark keeps all 10 bytes.
                        byte[] result2 = new byte[result1.length - bom];
                        // UTF-8 の場合、最初の 3 バイトをカットする
                        int j = 0;
                        for( int i = bom; i < result1.length; i++ )
                        {
                            result2[j] = result1[i];
                            j++;
                        }
                        return new String( result2, StandardCharsets.UTF_8);
                    }
                    else
                    {
                        return null;
                    }
                }
            });
        } catch (IOException e) {
            Log.v("New_UserID_log_3",e.getMessage());
            return null;
        } finally {
            // Runs on every path, including the early return after an IOException, so each
            // request's connections are closed.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }
    //--------------------------------------------------------------------------
    // XMLパース:
    static private void doTopicXMLPerse(String xmlString) {


        // A null reply covers a missing site address, a bad URI, a network error or a non-200
        // status. It reports code 2 with the current list, which is null right after getData.
        if( xmlString == null )
        {
            if (mListener != null) {
                mListener.onFinishParse(mBookDataArray, 2);
            }
            return;
        }
        XmlPullParser parser = Xml.newPullParser();

        if( parser == null || xmlString == null )
        {
            Log.v("New_UserID_log_4","Null");
            if (mListener != null) {
                mListener.onFinishParse(mBookDataArray, mResult);
            }
            return;
        }

        try {
            parser.setInput(new StringReader(xmlString));
        } catch (XmlPullParserException e) {
            Log.v("New_UserID_log_5",e.getMessage());
            // A setInput failure still reports 2, since no result attribute has been read yet.
            if (mListener != null) {
                mListener.onFinishParse(mBookDataArray, mResult);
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
                        if( name.equals(API_NAME) )
                        {
                            // Throws if the root has no numeric result attribute; the outer catch
                            // then reports 2, set by getData.
                            mResult = Integer.parseInt(parser.getAttributeValue(null, "result"));
                            mCurrentStatus = dTag_syncPersonBookmark;
                        }
                        else if(name.equals("Item"))
                        {
                            mCurrentStatus = dTag_Item;
                            // Each Item start begins a fresh record.
                            mBookData = new PersonBookmarkData();
                        }
                        else if(name.equals("PersonName"))
                        {
                            mCurrentStatus = dTag_PersonName;
                        }
                        else if(name.equals("IsBookmarked"))
                        {
                            mCurrentStatus = dTag_IsBookmarked;

                        }
                        else if(name.equals("StrMemo"))
                        {
                            mCurrentStatus = dTag_StrMemo;
                        }
                        else if(name.equals("datUpdate"))
                        {
                            mCurrentStatus = dTag_datUpdate;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // The callback fires at the root's end tag with the complete list. Parsing
                        // then carries on to the document end.
                        if( name.equals(API_NAME) )
                        {
                            if( mListener != null ) {
                                mListener.onFinishParse(mBookDataArray, mResult);
                            }
                        }
                        else if(name.equals("Item"))
                        {
                            if(mBookDataArray==null)
                            {
                                mBookDataArray = new ArrayList<PersonBookmarkData>();
                            }
                            // Every parsed Item is marked isRefresh before it joins the list.
                            mBookData.isRefresh = true;
                            mBookDataArray.add(mBookData);
                            mBookData = null;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Only the four field states read text. Text under other states, such as
                        // whitespace after an Item tag, is ignored, and every TEXT event resets
                        // the state.
                        switch( mCurrentStatus )
                        {

                            case dTag_PersonName:
                                // These writes need an open Item: field text outside any Item
                                // throws on the null record and ends in the catch.
                                mBookData.personName = parser.getText();
                                break;
                            case dTag_IsBookmarked:
                                 // Only the exact value 1 sets turnOn; any other number clears it,
                                 // and non-numeric text throws into the catch.
                                 mBookData.turnOn = Integer.parseInt(parser.getText())==1?true:false;
                                break;
                            case dTag_StrMemo:
                                mBookData.memo = parser.getText();
                                break;
                            case dTag_datUpdate:
                                mBookData.update =  parser.getText();
                                break;
                        }
                        mCurrentStatus = dTag_None;
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e)
        {
            // A failure partway through reports the Items added so far with the current code. That
            // code is 2 if the root attribute was never read, otherwise the server's code.
            if (mListener != null) {
                mListener.onFinishParse(mBookDataArray, mResult);
            }
        }
    }
}
