/*
 * Requests a list of update file entries from a server and passes it to one listener, together
 * with the reply's result code. getData stores the listener and date in static fields, clears the
 * previous results and starts a DownloadTask, cancelling any earlier task. The task POSTs the date
 * on a background thread through requestPost and getHttpClient. Then, on the main thread,
 * doTopicXMLPerse turns the XML into SQLUpdateData entries and onPostExecute reports them. All
 * state is static and shared, so a new getData replaces the listener and results of the one
 * before, and a cancelled task never reaches onPostExecute.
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

public class ExhibitorUpdateParser{
    private static final String dSTR_DATE = "Date";
    private static final String dSTR_SOCIETYID = "SocietyID";
    /**
     * Filled only at File end tags and created at the first of them, so the listener gets null
     * when the reply holds no File element or is never parsed.
     */
    private static ArrayList<SQLUpdateData> mArrayListSQLData;
    /**
     * Entry being built between a File start tag and its end tag; text of url, date or size met
     * outside a File finds a null entry, and the exception ends parsing with 9999.
     */
    private static SQLUpdateData mSQLUpData;
    private static final int dTag_None = 0;
    private static final int dTag_Files = 1;
    private static final int dTag_File = 2;
    private static final int dTag_URL = 3;
    private static final int dTag_UpData = 4;
    private static final int dTag_Size = 5;
    /**
     * Names the element whose text the next TEXT event fills; it is reset after every TEXT event,
     * so only the first text right after a start tag is stored and whitespace between tags is
     * dropped.
     */
    private static int mCurrentStatus;
    private static DownloadTask mDownloadTask;
    private static NewUpdateParserListenerExhibitor mListener;
    private static String localdate;
    /**
     * 9999 is the value reported when no Files element has been parsed or the reply failed; getData
     * resets it, so a later request never reports an earlier response's result.
     */
    private static int mResult = 9999; //サーバー応答のresult属性値を格納
    /**
     * Replaced on every getData from LibraryManager, so requestPost uses the address read for the
     * current request.
     */
    private static String dURL_ServerExihibitor = "";
    private static final String societyID = null;

    private static final StringBuilder strDownloadList = new StringBuilder();
    /**
     * Called on the main thread once per request that was not cancelled; aArray may be null or
     * empty, and result is 9999 on any failure.
     */
    public interface NewUpdateParserListenerExhibitor {
        public void onFinishParse(ArrayList<SQLUpdateData> aArray,int result);
    }

    public static void getData(NewUpdateParserListenerExhibitor aListener,Context context,String date) {
        mListener = aListener;
        localdate = date;

        dURL_ServerExihibitor = LibraryManager.getExhibitorUrl(context);

        // Cleared because doTopicXMLPerse appends to an existing list; without this a second reply
        // would be added after the first reply's entries.
        mArrayListSQLData = null;
        mSQLUpData = null;
        mResult = 9999;


        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest
        // request reports to the listener.
        if(mDownloadTask != null) {
            mDownloadTask.cancel(true) ;
            mDownloadTask = null;
        }

        mDownloadTask = new DownloadTask() ;
        // The argument is ignored by doInBackground.
        mDownloadTask.execute("");

    }

    /**
     * Clears the listener; onPostExecute calls mListener directly and would throw if the task was
     * not cancelled in time.
     */
    public static void releaseData() {
        if(mDownloadTask != null) {
            mDownloadTask.cancel(true) ;
            mDownloadTask = null;
        }
        mListener = null;
    }

    public static class DownloadTask extends AsyncTask<String, Void, ArrayList<String>> {
        protected ArrayList<String> doInBackground(String... strings) {
            ArrayList<String> aStrArray = new ArrayList<String>();
            // The list always holds exactly one element: the reply body, or null when the request
            // failed or the status was not 200.
            aStrArray.add(requestPost(0));
            return aStrArray;
        }
        // doInBackgoundの処理が終わり,終了した時に呼ばれるメソッド
        protected void onPostExecute(ArrayList<String> result) {
            // Parsing fills mArrayListSQLData and mResult (9999 on a parse failure or a null body);
            // this is the request's only report.
            doTopicXMLPerse(result.get(0));

            mListener.onFinishParse(mArrayListSQLData,mResult);

        }

    }

    //通信・リクエスト処理
    private static String requestPost(int type) {


        // When the stored address is not a valid URI, the exception text goes to strDownloadList
        // and uri stays null, so the request fails later in getHttpClient.
        URI uri = null;
        // サーバー場所を登録
        try {
            uri = new URI(dURL_ServerExihibitor);
        } catch (URISyntaxException e) {
            strDownloadList.append(e);
        }

        HttpPost req = new HttpPost(uri);

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();

        // The date passed to getData is the only form field sent.
        nvps.add(new BasicNameValuePair(dSTR_DATE, localdate));


        try {
            req.setEntity(
                    new UrlEncodedFormEntity(
                            nvps,
                            "UTF-8"
                    )
            );
        } catch (UnsupportedEncodingException e) {

        }
        // UrlEncodedFormEntity encodes the pairs when it is built, so clearing the list afterwards
        // leaves the body unchanged.
        nvps.clear();


        return getHttpClient(req);
    }

    /**
     * Reports nothing: a failure sets mResult to 9999, and onPostExecute reports after this
     * returns.
     */
    private static void doTopicXMLPerse(String aXML) {
        // A failed or non-200 request arrives here as null.
        if(aXML == null){
            mResult = 9999;
            return;
        }

        XmlPullParser aParser = Xml.newPullParser();
        if (aParser == null || aXML == null) {
            mResult = 9999;
            return;
        }

        try {
            aParser.setInput(new StringReader(aXML));
        } catch (XmlPullParserException e) {
            mResult = 9999;
            return;
        }

        try {
            int eventType = aParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        if (aParser.getName().equals("Files")){
                            // The result attribute sets mResult; for example, result="0" gives 0.
                            // A missing or non-numeric value throws NumberFormatException, which
                            // the outer catch turns into 9999.
                            mResult = Integer.parseInt(aParser.getAttributeValue(null, "result"));
                            mCurrentStatus = dTag_Files;

                        }
                        else if (aParser.getName().equals("File")){
                            mCurrentStatus = dTag_File;
                            // Each File element starts a fresh entry, so fields never carry over
                            // from the previous one.
                            mSQLUpData = new SQLUpdateData();
                        }
                        else if (aParser.getName().equals("url")){
                            mCurrentStatus = dTag_URL;
                        }
                        else if (aParser.getName().equals("date")){
                            mCurrentStatus = dTag_UpData;
                        }
                        else if (aParser.getName().equals("size")){
                            mCurrentStatus = dTag_Size;
                        }
                        break;

                    case XmlPullParser.TEXT:
                        switch (mCurrentStatus) {
                            case dTag_URL:
                                mSQLUpData.mURL = aParser.getText();
                                break;

                            case dTag_UpData:
                                mSQLUpData.update = aParser.getText();
                                break;

                            case dTag_Size:
                                // A size that is not a whole number, such as "1.5", throws and
                                // ends parsing with 9999, but entries already added stay in the
                                // list.
                                mSQLUpData.size = Integer.parseInt(aParser.getText());
                                break;

                            default:
                                break;
                        }
                        mCurrentStatus = dTag_None;
                        break;

                    case XmlPullParser.END_TAG:
                        if (aParser.getName().equals("Files")) {

                        }
                        else if (aParser.getName().equals("File")){
                            // Created lazily here, which is why a reply with a Files element but
                            // no File children reports null rather than an empty list.
                            if (mArrayListSQLData == null) {
                                mArrayListSQLData = new ArrayList<SQLUpdateData>();
                            }
                            mArrayListSQLData.add( mSQLUpData );
                            mSQLUpData = null;
                        }
                        break;

                    default:
                        break;

                }

                eventType = aParser.next();
            }

        } catch (Exception e) {
            // Parsing stops at the first failure; the list keeps the entries completed before it.
            mResult = 9999;
            return;
        }
        return;
    }

    /**
     * Sends the POST and returns the body as UTF-8 text for status 200; it returns null for any
     * other status or an IOException.
     */
    private static String getHttpClient(HttpPost req) {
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
                            // Both indexes step together, so res3 ends as an exact copy of res2
                            // and the whole body is decoded.
                            for(int i =0, l = 0; i < b; i++) {
                                res3[l] = res2[i];
                                l++;
                            }

                            str = new String(res3, StandardCharsets.UTF_8);

                            return str;

                        case HttpStatus.SC_NOT_FOUND:
                            // This runs on the background thread; the null body is reported once,
                            // on the main thread, by onPostExecute.

                            return null;

                        default:
                            return null;
                    }
                }
            };
            // The handler's return value becomes the result of execute; an IOException thrown
            // while reading the entity is caught below.
            str = client.execute(req, res);

        } catch (IOException e) {
            str = null;
        } catch (RuntimeException e) {
            // Runtime failures such as a null URI report result 9999 with an empty, non-null list;
            // an IOException reports 9999 with the list as it is (null).
            mResult = 9999;
            mArrayListSQLData = new ArrayList<SQLUpdateData>();

            str = null;
        } finally {
            // Runs after success and after both catches, so the client's connections are shut down
            // on every path.
            client.getConnectionManager().shutdown();
        }
        return str;
    }
}
