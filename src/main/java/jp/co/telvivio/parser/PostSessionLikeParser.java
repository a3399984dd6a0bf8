/*
 * Sends an abstract number and a like value as a form request and parses the XML reply into an
 * AbstractLike for a listener. getData keeps its arguments in static fields and launches a
 * GetXMLTask. requestPost runs on the task's worker thread, and doTopicXMLPerse runs on the UI
 * thread with the body. The state is static, so a later getData cancels the earlier task, and
 * releaseData cancels it and clears the listener.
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

public class PostSessionLikeParser {
	public interface PostAbstractLikeParserLisner {
		public void onFinishParse(AbstractLike likeData, int result);
	}

	private final static String	dSTR_SOCIETYID	= "SocietyId";
	private final static String dURL_Server = "https://api.conference-app.example/webUpdate/Society/postAbstractLike";
	private final static String dInt_AbstractNo = "intAbstractNo";
	private final static String dInt_Like = "Like";
	private static PostAbstractLikeParserLisner	mListener;
	private static Context						mContext;
		
	/**
	 * Taken from the root's "result" attribute and never reset by getData. Until that attribute is
	 * read, it holds the value from an earlier parse, or 0.
	 */
	private static int		mResult;
	
	private static int		mAbstractNo;
	private static int		mLike;
	private static final int	dTag_None = 0;
	private static final int	dTag_postAbstractLike = 1;
	private static final int	dTag_AbstractLike = 2;
	private static final int	dTag_AbstractNo = 3;
	private static final int	dTag_LikeCount = 4;
    /**
     * Names the element whose text comes next. Only dTag_AbstractNo and dTag_LikeCount lead to a
     * stored number, and any TEXT event resets it.
     */
    private static int			mCurrentStatus;
    
    private static AbstractLike				mAbstractLike;
	private static GetXMLTask			mGetXMLTask;
	
	/**
	 * like goes out unchanged as the "Like" parameter. mAbstractLike is cleared first, so a reply
	 * without an AbstractLike element reports null.
	 */
	public static void getData(PostAbstractLikeParserLisner		listener, Context context, int abstractNo, int like) {
		mListener = listener;
		mContext = context;
		mAbstractNo = abstractNo;
		mAbstractLike = null;
		mLike = like;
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
		// With the listener null, every report in doTopicXMLPerse is skipped.
		mListener = null;
	}
	
	/**
	 * Worker-thread step; abstract 40 with like 1 is posted as intAbstractNo=40 and Like=1 beside
	 * SocietyId. Returns the UTF-8 body for status 200, and null for any other status or an
	 * IOException.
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
        
		// SocietyID
        params.add(new BasicNameValuePair(dSTR_SOCIETYID, String.format("%d", SettingManager.getSelectSocietyNo(mContext))));
        params.add(new BasicNameValuePair(dInt_AbstractNo, String.format("%d", mAbstractNo)));
        params.add(new BasicNameValuePair(dInt_Like, String.format("%d", mLike)));
        try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
		}
        // The pairs were already encoded into the entity, so clearing the list leaves the request
        // as built.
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
            // execute passes the response to the handler and returns its string. The finally block
            // still runs afterwards.
            return client.execute(request, responseHandler);
        } catch (IOException e) {
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
	}
	
	/**
	 * Reports once, at the postAbstractLike end tag. For <postAbstractLike
	 * result="1"><AbstractLike><AbstractNo>40</AbstractNo><LikeCount>9</LikeCount></AbstractLike></postAbstractLike>
	 * the listener gets abstract 40 with count 9 and result 1. A null body reports 2 at once.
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
						if (xpp.getName().equals("postAbstractLike")) {
							mResult = Integer.parseInt(xpp.getAttributeValue(null, "result"));
							mCurrentStatus = dTag_postAbstractLike;
						}
						else if (xpp.getName().equals("AbstractLike")) {
							mCurrentStatus = dTag_AbstractLike;
							// A new object for each AbstractLike element, so the last one wins. A
							// number element before it finds null and throws.
							mAbstractLike = new AbstractLike();
						}
						else if (xpp.getName().equals("AbstractNo")) {
							mCurrentStatus = dTag_AbstractNo;
						}
						else if (xpp.getName().equals("LikeCount")) {
							mCurrentStatus = dTag_LikeCount;
						}
						break;
					case XmlPullParser.TEXT:
						switch (mCurrentStatus) {
						case dTag_AbstractNo:
							// parseInt needs bare digits; " 40" or an empty value throws into the
							// catch below.
							mAbstractLike.mAbstractNo = Integer.parseInt(xpp.getText());
							break;
						case dTag_LikeCount:
							mAbstractLike.mLikeCount = Integer.parseInt(xpp.getText());
							break;
						}
						mCurrentStatus = dTag_None;
						break;
					case XmlPullParser.END_TAG:
						if (xpp.getName().equals("postAbstractLike")) {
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
					mListener.onFinishParse(mAbstractLike, mResult);
				}
				return;
			}
		}
	}
	
    /**
     * Runs requestPost off the UI thread and passes its result, possibly null, to doTopicXMLPerse
     * on the UI thread.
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
