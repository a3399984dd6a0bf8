/*
 * Sends a session number and bookmark flag as a form request, parses the XML reply and reports it
 * to a listener together with a caller's TextView. getData stores the arguments in static fields
 * and starts a GetXMLTask. requestPost runs on the task's worker thread using those fields, and
 * doTopicXMLPerse runs on the UI thread with the body. Because the state is static, a new getData
 * cancels any earlier task, and releaseData cancels it and clears the listener.
 */
package jp.co.telvivio.parser;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.widget.TextView;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.co.telvivio.endoscopic.society.database.SessionLike;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PostSessionBookmarkRegisteredParser {
	public interface PostSessionBookmarkRegisteredParserLisner {
		/**
		 * textView is the view given to getData, handed back unchanged; this class never reads or
		 * changes it.
		 */
		public void onFinishParse(SessionLike likeData, int result, TextView textView);
	}

	private final static String	dSTR_SOCIETYID	= "SocietyId";
	private final static String dURL_Server = "https://api.conference-app.example/webUpdate/Society/postSessionBookmarkRegistered";
	private final static String dInt_SessionNo = "intSessionNo";
	private final static String dInt_BookmarkRegistered = "BookmarkRegistered";

	private static PostSessionBookmarkRegisteredParserLisner	mListener;
	private static Context								mContext;
		
	/**
	 * Holds the root's "result" attribute. getData leaves it as is, so reports made before that
	 * attribute is read carry an earlier parse's value, or 0.
	 */
	private static int		mResult;
	
	private static int		mSessionNo = 0;
	private static int		mBookmarkFlg;
	private static final int	dTag_None = 0;
	private static final int	dTag_postSessionBookmarkRegistered = 1;
	private static final int	dTag_SessionBookmarkRegistered = 2;
	private static final int	dTag_SessionNo = 3;
	private static final int	dTag_RegisteredCount = 4;
    /**
     * Selects the field the next TEXT event fills. Only dTag_SessionNo and dTag_RegisteredCount
     * store anything, and each TEXT event resets it to dTag_None.
     */
    private static int			mCurrentStatus;
    
    private static SessionLike				mSessionLike;
	private static GetXMLTask			mGetXMLTask;
	
    /**
     * Replaced on each getData call together with the listener, so a report always carries the
     * view of the latest request.
     */
    private static TextView mTV;    
    
	public static void getData(PostSessionBookmarkRegisteredParserLisner		listener, Context context, int sessionNo, int bookmarkFlg, TextView textView) {
		mListener = listener;
		mContext = context;
		mSessionNo = sessionNo;
		mSessionLike = null;
		mBookmarkFlg = bookmarkFlg;
		mTV = textView;
		// Cancelling before starting keeps the old task's onPostExecute from running, so the old
		// view gets no report.
		if (mGetXMLTask != null) {
			mGetXMLTask.cancel(true);
			mGetXMLTask = null;
		}

		mGetXMLTask = new GetXMLTask();
		mGetXMLTask.execute("");
	}
	
	public static void releaseData() {
		if (mGetXMLTask != null) {
			mGetXMLTask.cancel(true);
			mGetXMLTask = null;
		}
		mListener = null;
	}
	
	/**
	 * Worker-thread step that posts SocietyId, intSessionNo and BookmarkRegistered as decimal
	 * strings; session 7 with flag 0 is sent as intSessionNo=7 and BookmarkRegistered=0. Returns
	 * the UTF-8 body for status 200, and null for any other status or an IOException.
	 */
	private static String requestPost() {
		URI url = null;
        try {
            url = new URI(dURL_Server);
        } catch (URISyntaxException e) {
            Log.v("New_UserID_log_1", e.getMessage());
            e.toString();
        }
		
        HttpClient client = new DefaultHttpClient();
        HttpPost request = new HttpPost(url);
		
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        params.add(new BasicNameValuePair(dSTR_SOCIETYID, String.format("%d", SettingManager.getSelectSocietyNo(mContext))));
        params.add(new BasicNameValuePair(dInt_SessionNo, String.format("%d", mSessionNo)));
        params.add(new BasicNameValuePair(dInt_BookmarkRegistered, String.format("%d", mBookmarkFlg)));
        try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
		}
        // The entity already holds the encoded pairs, so clearing the list does not alter the
        // body.
        params.clear();

        //sends the request and receives response
        try {
            ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
                public String handleResponse(HttpResponse response) throws IOException
                {
                	String ret = null;
                    int status = response.getStatusLine().getStatusCode();
                    if (status == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        byte[] xml = EntityUtils.toByteArray(entity);
                        
                        byte[] xml2 = new byte[xml.length];
            			int i2 = 0;
            			for (int i = 0; i < xml.length; i++) {
            				xml2[i2++] = xml[i];
            			}
                        ret = new String(xml2, StandardCharsets.UTF_8);
                    }
                    return ret;
                }
            };
            return client.execute(request, responseHandler);
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every exit, including an exception, releasing this call's client.
            client.getConnectionManager().shutdown();
        }
	}
	
	/**
	 * Reports to the listener on the main thread. A missing or non-numeric "result" attribute
	 * is reported as 2.
	 */
	private static void doTopicXMLPerse(String dat) {
		if (null == dat) {
			if (null != mListener) {
				mListener.onFinishParse(mSessionLike, 2, mTV);
			}
			return;
		}
		
		XmlPullParser xpp = Xml.newPullParser();
		if (null == xpp) {
			if (null != mListener) {
				mListener.onFinishParse(mSessionLike, mResult, mTV);
			}
			return;	
		}
		if (null != dat)
		{
			try {
				xpp.setInput(new StringReader(dat));
			} catch (XmlPullParserException e) {
				if (null != mListener) {
					mListener.onFinishParse(mSessionLike, mResult, mTV);
				}
				return;
			}
			try {
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (xpp.getName().equals("postSessionBookmarkRegistered")) {
							mResult = Integer.parseInt(xpp.getAttributeValue(null, "result"));
							mCurrentStatus = dTag_postSessionBookmarkRegistered;
						}
						else if (xpp.getName().equals("SessionBookmarkRegistered")) {
							mCurrentStatus = dTag_SessionBookmarkRegistered;
							mSessionLike = new SessionLike();
						}
						else if (xpp.getName().equals("SessionNo")) {
							mCurrentStatus = dTag_SessionNo;
						}
						else if (xpp.getName().equals("RegisteredCount")) {
							mCurrentStatus = dTag_RegisteredCount;
						}
						break;
					case XmlPullParser.TEXT:
						switch (mCurrentStatus) {
						case dTag_SessionNo:
							// For <SessionNo>7</SessionNo><RegisteredCount>3</RegisteredCount>
							// inside the element, the reported SessionLike holds session 7 and
							// count 3. Non-numeric text throws and is reported as 2.
							mSessionLike.mSessionNo = Integer.parseInt(xpp.getText());
							break;
						case dTag_RegisteredCount:
							mSessionLike.mLikeCount = Integer.parseInt(xpp.getText());
							break;
						}
						mCurrentStatus = dTag_None;
						break;
					case XmlPullParser.END_TAG:
						// This is the only success report, sent with the result read at the root's
						// start tag. A reply that never closes the root ends at END_DOCUMENT
						// unreported.
						if (xpp.getName().equals("postSessionBookmarkRegistered")) {
							if (null != mListener) {
								mListener.onFinishParse(mSessionLike, mResult, mTV);
							}
						}
						break;
					}
					eventType = xpp.next();
				}
			} catch (Exception e) {
				if (null != mListener) {
					mListener.onFinishParse(mSessionLike, 2, mTV);
				}
				return;
			}
		}
	}
	
    /**
     * The empty string passed to execute is ignored. onPostExecute receives requestPost's string,
     * possibly null.
     */
    public static class GetXMLTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
        	return requestPost();
        }

        @Override
        protected void onPostExecute(String dat) {
        	doTopicXMLPerse(dat);
        }
    }
}
