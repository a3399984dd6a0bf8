/*
 * Sends an abstract number and bookmark flag as one form-encoded POST, parses the XML reply and
 * reports it to a listener. getData stores its arguments in static fields and starts a GetXMLTask.
 * The task's background step runs requestPost, which reads those fields, and its UI-thread step
 * hands the body to doTopicXMLPerse. All state is static, so one request is tracked at a time: a
 * new getData call cancels the earlier task, and releaseData cancels it and drops the listener.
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

public class PostBookmarkRegisteredParser {
	public interface PostBookmarkRegisteredParserLisner {
		/**
		 * Called on the UI thread. Result 2 means no usable response arrived or its parse failed;
		 * otherwise result is the server's "result" attribute. likeData may be null.
		 */
		public void onFinishParse(AbstractLike likeData, int result);
	}

	private final static String	dSTR_SOCIETYID	= "SocietyId";
	private final static String dURL_Server = "https://api.conference-app.example/webUpdate/Society/postBookmarkRegistered";
	private final static String dInt_AbstractNo = "intAbstractNo";
	private final static String dInt_BookmarkRegistered = "BookmarkRegistered";

	private static PostBookmarkRegisteredParserLisner	mListener;
	private static Context								mContext;
		
	/**
	 * Read from the root's "result" attribute. getData never resets it, so a path that reports it
	 * before that attribute is read passes on the value left by an earlier parse, or 0 if there
	 * was none.
	 */
	private static int		mResult;
	
	private static int		mAbstractNo;
	private static int		mBookmarkFlg;
	private static final int	dTag_None = 0;
	private static final int	dTag_postBookmarkRegistered = 1;
	private static final int	dTag_BookmarkRegistered = 2;
	private static final int	dTag_AbstractNo = 3;
	private static final int	dTag_RegisteredCount = 4;
    /**
     * Tells which element the next TEXT event belongs to. Only the AbstractNo and RegisteredCount
     * states cause that text to be stored, and every TEXT event resets it to dTag_None.
     */
    private static int			mCurrentStatus;
    
    private static AbstractLike				mAbstractLike;
	private static GetXMLTask			mGetXMLTask;
	
	public static void getData(PostBookmarkRegisteredParserLisner		listener, Context context, int abstractNo, int bookmarkFlg) {
		mListener = listener;
		mContext = context;
		mAbstractNo = abstractNo;
		mAbstractLike = null;
		mBookmarkFlg = bookmarkFlg;
		// cancel(true) keeps the old task's onPostExecute from running, so only the newest request
		// reports to the listener.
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
	 * Runs on the task's worker thread. Returns the body decoded as UTF-8 only for status 200. Any
	 * other status or an IOException gives null, which doTopicXMLPerse reports as result 2.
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
        
        // Values go out as decimal strings beside the society number, so abstract 12 with flag 1
        // sends intAbstractNo=12 and BookmarkRegistered=1.
        params.add(new BasicNameValuePair(dSTR_SOCIETYID, String.format("%d", SettingManager.getSelectSocietyNo(mContext))));
        params.add(new BasicNameValuePair(dInt_AbstractNo, String.format("%d", mAbstractNo)));
        params.add(new BasicNameValuePair(dInt_BookmarkRegistered, String.format("%d", mBookmarkFlg)));
        try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
		}
        // The entity encoded the pairs when it was built, so clearing the list leaves the body
        // unchanged.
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
            // Runs on every exit, releasing the connections of the client built for this call.
            client.getConnectionManager().shutdown();
        }
	}
	
	/**
	 * Walks the pull-parser events once and reports when the postBookmarkRegistered end tag
	 * closes. For <postBookmarkRegistered
	 * result="1"><BookmarkRegistered><AbstractNo>12</AbstractNo><RegisteredCount>5</RegisteredCount></BookmarkRegistered></postBookmarkRegistered>
	 * the listener gets an AbstractLike with number 12 and count 5, and result 1. A reply whose
	 * root never closes reaches END_DOCUMENT with no report at all.
	 */
	private static void doTopicXMLPerse(String dat) {
		if (null == dat) {
			if (null != mListener) {
				mListener.onFinishParse(mAbstractLike, 2);
			}
			return;
		}
		
		XmlPullParser xpp = Xml.newPullParser();
		if (null == xpp) {
			if (null != mListener) {
				mListener.onFinishParse(mAbstractLike, mResult);
			}
			return;	
		}
		if (null != dat)
		{
			try {
				xpp.setInput(new StringReader(dat));
			} catch (XmlPullParserException e) {
				if (null != mListener) {
					mListener.onFinishParse(mAbstractLike, mResult);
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
						if (xpp.getName().equals("postBookmarkRegistered")) {
							// Integer.parseInt throws when the attribute is missing or not
							// numeric. The catch below then reports 2.
							mResult = Integer.parseInt(xpp.getAttributeValue(null, "result"));
							mCurrentStatus = dTag_postBookmarkRegistered;
						}
						else if (xpp.getName().equals("BookmarkRegistered")) {
							mCurrentStatus = dTag_BookmarkRegistered;
							// A number element seen before this one finds mAbstractLike still
							// null, and the store throws. The catch below then reports 2.
							mAbstractLike = new AbstractLike();
						}
						else if (xpp.getName().equals("AbstractNo")) {
							mCurrentStatus = dTag_AbstractNo;
						}
						else if (xpp.getName().equals("RegisteredCount")) {
							mCurrentStatus = dTag_RegisteredCount;
						}
						break;
					case XmlPullParser.TEXT:
						switch (mCurrentStatus) {
						case dTag_AbstractNo:
							// parseInt rejects surrounding whitespace, so text such as " 12" ends
							// the parse with result 2.
							mAbstractLike.mAbstractNo = Integer.parseInt(xpp.getText());
							break;
						case dTag_RegisteredCount:
							mAbstractLike.mLikeCount = Integer.parseInt(xpp.getText());
							break;
						}
						mCurrentStatus = dTag_None;
						break;
					case XmlPullParser.END_TAG:
						if (xpp.getName().equals("postBookmarkRegistered")) {
							if (null != mListener) {
								mListener.onFinishParse(mAbstractLike, mResult);
							}
						}
						break;
					}
					eventType = xpp.next();
				}
			} catch (Exception e) {
				if (null != mListener) {
					mListener.onFinishParse(mAbstractLike, 2);
				}
				return;
			}
		}
	}
	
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
