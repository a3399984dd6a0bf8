/*
 * Fetches lists of update files from up to two servers and reports them as SQLUpdateData entries.
 * getData stores the date, society ID and both addresses in static fields, resets the list and
 * result code, cancels any earlier task and starts a DownloadTask. Its background step posts to
 * the CheckFiles address and, when an exhibitor URL is known, to that one too. onPostExecute
 * parses each reply into one shared list and then calls the listener. Failures at any step set
 * mResult to 9999 instead of reporting directly.
 */
package jp.co.telvivio.parser;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.co.telvivio.endoscopic.society.database.SQLUpdateData;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;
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
import org.xmlpull.v1.XmlPullParserException;

//====================================================================
// 更新ファイル一覧の取得
//====================================================================
public class ExhibitorParser {

    // parserのステータス
    private static final int dTag_None = 0;
    /**
     * Values of mCurrentStatus; only the URL, UpData and Size states make a TEXT event fill a
     * field.
     */
    private static final int dTag_Files = 1;
    private static final int dTag_File = 2;
    private static final int dTag_URL = 3;
    private static final int dTag_UpData = 4;
    private static final int dTag_Size = 5;

    /**
     * Form field names: SocietyID goes only to the first server, Date to both.
     */
    private static final String dSTR_SOCIETYID = "SocietyID";
    private static final String dSTR_DATE = "Date";
    
    private static int mCurrentStatus = dTag_None;
    /**
     * 9999 is the code reported when no Files result attribute has been read or a reply failed.
     */
    private static int mResult = 9999;

    private static NewUserIDParserListenerExhibitor mListener = null;
    private static DownloadTask 				mDownloadTask = null;
    private static String 						mLocaleDate;
    /**
     * Both addresses are set in getData before each run.
     */
    private static String 						mSocietyServerUrl = "";
    private static String 						dURL_ServerExihibitor = "";
    
    private static String 				mSocietyId;
    private static SQLUpdateData 		mSQLUpData;
    /**
     * Shared by both replies; null until the first File end tag.
     */
    private static ArrayList< SQLUpdateData > 	mArrayListSQLData;
    
    /**
     * Receives the text of a URISyntaxException from requestPost.
     */
    private static final StringBuilder strDownloadList = new StringBuilder();

    //===================================
    // インターフェイス
    //===================================
    public static void getData(NewUserIDParserListenerExhibitor listener, Context context, String localeDate, String societyId){
        mListener 	= listener; // パース時の報告用
        mLocaleDate = localeDate;               // 日付名データ

        // The CheckFiles path is appended directly to the APP_WEBUP_URL string resource.
        mSocietyServerUrl = context.getResources().getString(R.string.APP_WEBUP_URL) + "Society/CheckFiles";
        mSocietyId        = societyId;
        // A null exhibitor URL means only one request and one parse.
        dURL_ServerExihibitor = LibraryManager.getExhibitorUrl(context);

        // Cleared so a new run starts with no entries.
        mArrayListSQLData = null;
        mSQLUpData = null;
        // Each run starts with no code read, so a failed run reports 9999, not an earlier run's code.
        mResult = 9999;
        // Cleared so a run cancelled mid-parse cannot leave a field state behind.
        mCurrentStatus = dTag_None;
        if(mDownloadTask != null){
            // A cancelled AsyncTask does not call onPostExecute, so the earlier run reports
            // nothing.
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }

        mDownloadTask = new DownloadTask();
        // The string argument is ignored by doInBackground.
        mDownloadTask.execute("");
    }
//------------------------------------------------------------
    public static class DownloadTask extends AsyncTask<String, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(String... urls) {
            ArrayList< String > downloadData = new ArrayList<>();
            // The first request always runs, and its reply, possibly null, is always element 0.
            String request = requestPost(0);
            downloadData.add( request );

            // The same test guards get(1) in onPostExecute, since the list has a second element
            // only here.
            if(dURL_ServerExihibitor != null){
                request = requestPost(1);
                downloadData.add( request );
            }
            return downloadData;
        }

        @Override
        protected void onPostExecute(ArrayList<String> xmlData) {
            // Both replies are parsed into the same list, and mResult ends up as the code from the
            // last Files element read; after a failed first reply (9999) the second is not parsed.
            doTopicXMLPerse(xmlData.get(0));// 取得したxmlをparseしてArray形式に
            if(dURL_ServerExihibitor != null && mResult != 9999){
                doTopicXMLPerse(xmlData.get(1));// 取得したxmlをparseしてArray形式に
            }
            // The only report of the run, on the main thread; a failure comes with the code 9999.
            if(mListener != null) mListener.onFinishParse(mArrayListSQLData, mResult);//完了のお知らせ
        }
    }
//------------------------------------------------------------

    private static void doTopicXMLPerse(String xml){

        // A null reply (no answer, or a status other than OK) sets the failure code; onPostExecute reports it.
        if(xml == null){
            mResult = 9999;//読み込み失敗
            return;
        }
        // パーサーを生成
        XmlPullParser xmlpullparser = Xml.newPullParser();
        if(xmlpullparser != null && xml != null){
            // XMLスキャンの開始
            try {
                // If the reader cannot be set, the run is marked failed.
                xmlpullparser.setInput(new StringReader(xml));
            } catch (XmlPullParserException e) {
                mResult = 9999;//読み込み失敗
                return;
            }
            //==========================================
            try {
                int eventType = xmlpullparser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        // ＜hoge＞　(タグの始まり)の処理
                        case XmlPullParser.START_TAG:
                            if (xmlpullparser.getName().equals("Files")) {
                                //「<Files result="xxx"><File>」
                                String result = xmlpullparser.getAttributeValue(null, "result");
                                // A missing or non-numeric result attribute throws and the catch-all
                                // sets the failure code, keeping earlier entries.
                                mResult = Integer.parseInt(result);
                                mCurrentStatus = dTag_Files;

                            } else if (xmlpullparser.getName().equals("File")) {
                                // 「<File>〜</File>」内の初読み込み
                                mCurrentStatus = dTag_File;
                                // A new entry per File element, filled by the TEXT events that
                                // follow.
                                mSQLUpData = new SQLUpdateData();
                            } else
                            if (xmlpullparser.getName().equals("url")) {
                                mCurrentStatus = dTag_URL;
                            } else if (xmlpullparser.getName().equals("date")) {
                                mCurrentStatus = dTag_UpData;

                            } else if (xmlpullparser.getName().equals("size")) {
                                mCurrentStatus = dTag_Size;

                            }
                            break;

                        // ＜/hoge＞　(中身の始まり)の処理
                        case XmlPullParser.TEXT:
                            // Text is taken only right after url, date or size opens, then the
                            // state resets, so whitespace after the end tag is ignored.
                            if (mCurrentStatus == dTag_URL) {
                                mSQLUpData.mURL = xmlpullparser.getText();

                            } else
                            if (mCurrentStatus == dTag_UpData) {
                                mSQLUpData.update = xmlpullparser.getText();
                            } else
                            if (mCurrentStatus == dTag_Size) {
                                // "<size>2048</size>" gives size 2048; non-numeric text throws
                                // into the catch-all below.
                                mSQLUpData.size = Integer.parseInt(xmlpullparser.getText());
                            }
                            mCurrentStatus=dTag_None;
                            break;
                        // ＜/hoge＞　(中身の終わり)の処理　:終了タグ
                        case XmlPullParser.END_TAG:
                            // The Files end tag adds nothing; the report comes from onPostExecute
                            // after both parses.
                            if (xmlpullparser.getName().equals("Files")) {
                            } else if (xmlpullparser.getName().equals("File")) {
                            	// The list is created lazily, so with no File in either reply the
                            	// listener gets null.
                            	if(mArrayListSQLData == null) mArrayListSQLData = new ArrayList<SQLUpdateData>();
                                mArrayListSQLData.add(mSQLUpData);
                                mSQLUpData = null;
                            }
                            break;

                        // それ以外のイベントの処理
                        default:
                            break;
                    }// /switch
                    eventType = xmlpullparser.next();
                }// /while

            } catch (Exception e) {

                // Entries added before the exception stay in the list; a half-filled File is
                // dropped.
                mResult = 9999;//読み込み失敗
            }
        }
        else{

            mResult = 9999;//読み込み失敗
        }
    }// /doXMLParse


    /**
     * With the listener null, a run that still finishes reports nothing.
     */
    public static void releaseData(){
        if(mDownloadTask != null){
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }

        mListener = null;
    }
    private static String requestPost(int index)	{

        URI uri = null;
        try{
            // Index 0 targets the society URL; otherwise the exhibitor URL, or an empty reply when
            // there is none.
            if(index == 0) uri = new URI(mSocietyServerUrl);
            else if(dURL_ServerExihibitor != null) uri = new URI(dURL_ServerExihibitor);
            else return "";
        } catch(URISyntaxException e){
            strDownloadList.append(e);
        }
        HttpPost post = new HttpPost(uri);
        List< NameValuePair > param = new ArrayList< NameValuePair >();
        // 引数の代入
        if(index == 0) param.add( new BasicNameValuePair(dSTR_SOCIETYID, mSocietyId));
        // Date, the locale date from getData, is sent to both servers.
        param.add( new BasicNameValuePair(dSTR_DATE, mLocaleDate));

        try{
            // The fields are sent URL-encoded as UTF-8.
            post.setEntity(new UrlEncodedFormEntity( param, "UTF-8" ) );
        }
        catch (UnsupportedEncodingException e) {
        }
        param.clear();
        // The reply body, or null when no usable reply came back.
        return getHttpClient(post);
    }

    private static String getHttpClient(HttpPost post)	{
        // A new client per request; the finally shuts its connections down whether or not execute
        // throws.
        DefaultHttpClient client = new DefaultHttpClient();

        String xml = null;
        try {
            xml = client.execute(post, new ResponseHandler< String >() {
                @Override
                public String handleResponse(HttpResponse response) throws IOException {

                    switch (response.getStatusLine().getStatusCode()) {
                        case HttpStatus.SC_OK:// 返事は帰ってきたが。。。
                            // Only status 200 yields text; the body is copied byte for byte, with
                            // nothing skipped, and decoded as UTF-8.
                            byte[] data = EntityUtils.toByteArray(response.getEntity());
                            byte[] data2 = new byte[data.length];

                            int a = 0;
                            int i = 0;

                            while(i < data.length){
                                data2[a++] = data[i++];
                            }
                            return new String(data2,StandardCharsets.UTF_8); //Receive from this sever

                        // This runs on the background thread: a null body is reported once, on the
                        // main thread, by onPostExecute.
                        case HttpStatus.SC_NOT_FOUND:

                            return null;
                        default://ErrorRequest
                            return null;
                    }
                }// /handleResponse
            });
        } catch (IOException e) {

        } catch(RuntimeException e) {
            // On a RuntimeException the list becomes an empty, non-null list, so the listener gets
            // it with 9999 unless a later parse adds entries.
            mResult = 9999;
            mArrayListSQLData = new ArrayList<>();


        } finally {
            client.getConnectionManager().shutdown();
        }
        return xml;
    }



    //---------------------------------------
    // 外部報告用インターフェイス
    public interface NewUserIDParserListenerExhibitor {
        /**
         * files may be null when no File was read; result is the last server code read, or 9999 on
         * failure.
         */
        public void onFinishParse(ArrayList<SQLUpdateData> files, int result);
    }

}// /CLASS
