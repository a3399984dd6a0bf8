/*
 * Sends the abstract bookmarks held for a user ID to the society web site and turns the XML reply
 * into a list of bookmarks for a listener. getData stores its arguments in static fields, cancels
 * any running task and starts a DownloadTask. Its background step calls requestPost, and
 * onPostExecute hands the reply text to doTopicXMLPerse on the main thread. A tag-state variable
 * drives the parse, which reports the collected list, or null if no Item was read, with the result
 * code. All state is static, so one sync runs at a time.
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

import jp.co.telvivio.endoscopic.society.database.BookmarkData;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//====================================================================
// ユーザーID、UserIDを用いたアプリのデータの同期
// sync
//====================================================================
public class AbstractUserIDParser {

    // Abstractのブックマーク
    private static final String API_NAME = "syncAbstractBookmark";
    // 引数
    private static final String dSTR_USERID = "strUserID";
    /**
     * Form field names; each bookmark's own fields take a 1-based numeric suffix built in
     * requestPost.
     */
    private static final String dInt_BOOKMARKCOUNT = "intBookmarkCount";


    // parserのステータス
    private static final int dTag_None = 0;
    /**
     * Values of mCurrentStatus, telling the next TEXT event which BookmarkData field to fill; only
     * AbstractNo, IsBookmarked, strNote and datUpdate are matched there.
     */
    private static final int dTag_syncAbstractBookmark = 1;
    private static final int dTag_Item = 2;
    private static final int dTag_AbstractNo = 3;
    private static final int dTag_IsBookmarked = 4;
    private static final int dTag_strNote = 5;
    private static final int dTag_datUpdate = 6;


    private static int mCurrentStatus = AbstractUserIDParser.dTag_None;
    /**
     * Set only from the result attribute of the root element; getData leaves it as it was.
     */
    private static int mResult;

    private static NewUserIDParserListenerAbstract mListener = null;
    private static DownloadTask mDownloadTask = null;

    /**
     * Stays null until the first Item end tag, so a reply without Items is reported as null.
     */
    private static ArrayList<BookmarkData> mBookDataArray;
    /**
     * The Item being filled: created at its start tag, appended and cleared at its end tag.
     */
    private static BookmarkData 			  mBookData;

    private static String mUserID_edit;
    private static ArrayList<BookmarkData> mUserData = null;

    private static Context mContext;


    //===================================
    // インターフェイス
    //===================================
    public static void getData(NewUserIDParserListenerAbstract listener, String userID, ArrayList<BookmarkData>userData, Context context){

        mUserID_edit = userID;
        // Must be non-null, since requestPost reads its size and each element.
        mUserData    = userData;
        mListener 	= listener; // パース時の報告用
        // Needed by requestPost to look up the society web site.
        mContext     = context;
        // Cleared so a new run does not carry items from an earlier reply.
        mBookDataArray = null;
        mBookData = null;
        // A cancelled AsyncTask does not call onPostExecute, so the earlier reply is never parsed
        // into the shared fields.
        if(mDownloadTask != null){
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
        mDownloadTask = new DownloadTask();
        // The string argument is ignored by doInBackground.
        mDownloadTask.execute("");
    }
//------------------------------------------------------------
    private static void doTopicXMLPerse(String xml){

        // A null reply means no site, a non-OK status or an IOException; it is reported with code
        // 2 and the list, which getData left null.
        if(xml == null){
            if (mListener != null) {
                mListener.onFinishParse(mBookDataArray, 2);//読み込み失敗
            }
            return;
        }
        // パーサーを生成
        XmlPullParser xmlpullparser = Xml.newPullParser();

        if(xmlpullparser != null && xml != null){

            // XMLスキャンの開始
            try {
                // If the reader cannot be set, the listener gets the current list and mResult as
                // it stands.
                xmlpullparser.setInput(new StringReader(xml));
            } catch (XmlPullParserException e) {
            	Log.v("New_UserID_log_5", e.getMessage());
                if (mListener != null) {
                    mListener.onFinishParse(mBookDataArray, mResult);
                }
                return;
            }
            //==========================================
            try {
                int eventType = xmlpullparser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        // ＜hoge＞　(タグの始まり)の処理
                        case XmlPullParser.START_TAG:
                            if (xmlpullparser.getName().equals(API_NAME)) {
                                // result属性から結果コードを取得
                                String result = xmlpullparser.getAttributeValue(null, "result");

                                // A missing or non-numeric attribute throws NumberFormatException,
                                // which the outer catch turns into a report.
                                mResult = Integer.parseInt(result);

                                mCurrentStatus = dTag_syncAbstractBookmark;
                            } else if (xmlpullparser.getName().equals("Item")) {
                                // ＜hoge＞〜＜/hoge＞内の初読み込み
                                mCurrentStatus = dTag_Item;
                                mBookData = new BookmarkData();
  
                            } else if (xmlpullparser.getName().equals("AbstractNo")) {
                                mCurrentStatus = dTag_AbstractNo;
                            } else if (xmlpullparser.getName().equals("IsBookmarked")) {
                                mCurrentStatus = dTag_IsBookmarked;
                            } else if (xmlpullparser.getName().equals("StrMemo")) {
                                mCurrentStatus = dTag_strNote;
                            } else if (xmlpullparser.getName().equals("datUpdate")) {
                                mCurrentStatus = dTag_datUpdate;
                            }



                            break;

                        // ＜/hoge＞　(中身の始まり)の処理
                        case XmlPullParser.TEXT:
                            // Text is taken only while the state names a field element; text
                            // inside the root or an Item element is ignored.
                            if (mCurrentStatus == dTag_AbstractNo) {
                            	mBookData.no = Integer.parseInt(xmlpullparser.getText());

                            } else if (mCurrentStatus == dTag_IsBookmarked) {
                            	 // "1" gives true, any other number false; non-numeric text throws
                            	 // into the outer catch.
                            	 mBookData.turnOn = (Integer.parseInt(xmlpullparser.getText()) == 1);;
                            } else if (mCurrentStatus == dTag_strNote) {
                            	 mBookData.memo = xmlpullparser.getText();
                            } else if (mCurrentStatus == dTag_datUpdate) {
                            	mBookData.update = xmlpullparser.getText();
                            }
                            // Reset after the first text so later text, such as whitespace between
                            // tags, cannot overwrite the field; "<IsBookmarked>1</IsBookmarked>"
                            // then following whitespace leaves turnOn true.
                            mCurrentStatus=dTag_None;
                            break;
                        // ＜/hoge＞　(中身の終わり)の処理　:終了タグ
                        case XmlPullParser.END_TAG:

                            // The report for a normal reply happens at the root end tag, before
                            // END_DOCUMENT; later events add nothing.
                            if (xmlpullparser.getName().equals(API_NAME)) {
                                if (mListener != null) {
                                    mListener.onFinishParse(mBookDataArray, mResult);
                                }
                            } else if (xmlpullparser.getName().equals("Item")) {
                            	if(mBookDataArray == null){
                            		mBookDataArray = new ArrayList<BookmarkData>();
                            	}
                            	
                            	// Every received bookmark is given type 0 and isRefresh true
                            	// before it joins the list.
                            	mBookData.type = 0;
                            	mBookData.isRefresh = true;
                            	mBookDataArray.add(mBookData);
                                mBookData = null;
                            }
                            break;
                        // それ以外のイベントの処理
                        default:
                            break;
                    }// /switch
                    eventType = xmlpullparser.next();
                }// /while
            } catch (Exception e) {
                // Any exception in the loop reports the items added so far with the last mResult.
                if (mListener != null) {
                    mListener.onFinishParse(mBookDataArray, mResult);
                }
            }
        }
        else{
        	Log.v("New_UserID_log_4", "Null");
            if (mListener != null) {
                mListener.onFinishParse(mBookDataArray, mResult);
            }

        }
    }// /doXMLParse
   
    /**
     * With the listener null, a parse that still runs reports nothing.
     */
    public static void releaseData(){
        if(mDownloadTask != null){
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }

        mListener = null;
    }
    private static String requestPost(){

        URI uri = null;
        try{
            // A null site yields a null reply, which the parser reports as code 2.
            String web = LibraryManager.getSocietyWebSite(mContext);
            if(web == null) return null;
            // API_NAME is appended with no separator, so the URI is the site string followed
            // directly by syncAbstractBookmark.
            uri = new URI(web + API_NAME);

        } catch(URISyntaxException e){
        	Log.v("New_UserID_log_1", e.getMessage());
        	e.toString();
        }
        HttpPost post = new HttpPost(uri);
        List< NameValuePair > param = new ArrayList< NameValuePair >();

        param.add( new BasicNameValuePair( dSTR_USERID,mUserID_edit ) );
        // The count is sent as decimal text, for example "3" for three bookmarks.
        param.add( new BasicNameValuePair( dInt_BOOKMARKCOUNT,String.format("%d", mUserData.size()) ) );

        // Suffixes run from 1 to the size: with two bookmarks the body has intAbstractNo1,
        // intBookmarked1, strMemo1, datUpdate1, then the same four ending in 2.
        for(int i = 1; i <= mUserData.size(); i++){
            BookmarkData data = mUserData.get(i - 1);
            param.add( new BasicNameValuePair( String.format("intAbstractNo%d",i), String.format("%d", data.no)) );
            // turnOn is sent as 1 or 0.
            param.add( new BasicNameValuePair( String.format("intBookmarked%d",i), String.format("%d", data.turnOn ? 1 : 0)) );
            // A null memo or update is sent empty, not as the text "null".
            param.add( new BasicNameValuePair( String.format("strMemo%d",i), data.memo == null ? "" : data.memo) );
            param.add( new BasicNameValuePair( String.format("datUpdate%d",i), data.update == null ? "" : data.update) );

        }
        try{
            // The fields are sent URL-encoded as UTF-8.
            post.setEntity(new UrlEncodedFormEntity( param, "UTF-8" ) );

        }
        catch (UnsupportedEncodingException e) {
        	Log.v("New_UserID_log_2", e.getMessage());
        }
        param.clear();
        String xml = null;
        // A new client per call; the finally shuts its connections down whether or not execute
        // throws.
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            xml = client.execute(post, new ResponseHandler< String >() {
                @Override
                public String handleResponse(HttpResponse response) throws IOException {
                	StatusLine status = response.getStatusLine();
                    // Any status other than 200 gives a null reply.
                    if (status.getStatusCode() != HttpStatus.SC_OK) {  
                        return null;
                    }
                    HttpEntity entity = response.getEntity();                    		
                    byte[] data = EntityUtils.toByteArray(entity);
                    // 先頭3バイトを読み飛ばす
                    byte[] data2 = new byte[data.length - 3]; 
                    int a = 0;
                    for(int i = 3; i < data.length; i++){
                    	data2[a++] = data[i];
                    }
                    
                    // The remaining bytes are decoded as UTF-8.
                    return new String(data2,StandardCharsets.UTF_8); //Receive from this sever
                }
            });
        } 
        catch ( IOException e ) { }
        finally { client.getConnectionManager().shutdown(); }
        // Null on a non-OK status or an IOException, otherwise the decoded body.
        return xml;	
    }
    
    // 非同期通信の受け取り用
    public static class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // Runs off the main thread, so the network call does not block the UI.
            return requestPost();
        }

        @Override
        protected void onPostExecute(String xml) {
            // Runs on the main thread, so the listener is called there.
            doTopicXMLPerse(xml);	        // 取得したxmlをparseしてArray形式に
        }
    }

    // 外部報告用インターフェイス
    public interface NewUserIDParserListenerAbstract {
        /**
         * newsArray may be null; result is 2 when no reply text was received, otherwise the code
         * from the reply, or mResult as last set when parsing failed.
         */
        public void onFinishParse( ArrayList< BookmarkData > newsArray,int result);
    }

}// /CLASS
