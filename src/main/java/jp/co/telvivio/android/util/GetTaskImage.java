/*
 * Downloads an image from a URL on a background thread and shows it in an ImageView, downsampled
 * and decoded as RGB_565 to limit memory. doInBackground fetches the body once, decodes only the
 * bounds to choose a sample size, then decodes again from the buffered copy. onPostExecute sets
 * the bitmap, or a building icon on failure, but only if the view still carries the tag captured
 * at construction.
 */
package jp.co.telvivio.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import jp.draderel.jses.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetTaskImage extends AsyncTask<String,Void,Bitmap>{

	private final ImageView mView;
	/**
	 * Tag captured when the task is created; the constructor needs the view to already have a
	 * non-null tag.
	 */
	private final String tag;
	private final Context mContext;

	public GetTaskImage(ImageView view, Context context) {
        mView = view;
        mContext = context;
        tag = view.getTag().toString();
    }
	/**
	 * The factor is based on the smaller side. For 800x400 with a request of 200x50, width >
	 * height, so the result is round(400/50) = 8. An image within both limits keeps a factor of 1.
	 */
	public static int calculateInSampleSize(
		        BitmapFactory.Options options, int reqWidth, int reqHeight) {
		    final int height = options.outHeight;
		    final int width  = options.outWidth;
		    int inSampleSize = 1;

		    if (height > reqHeight || width > reqWidth) {

		       if (width > height) {
		          inSampleSize = Math.round((float)height / (float)reqHeight);
		        } else {
		          inSampleSize = Math.round((float)width / (float)reqWidth);
		        }
		    }
		    return inSampleSize;
		}


	@Override
	protected Bitmap doInBackground(String... url) {

	    HttpGet request = new HttpGet(url[0]);
	    HttpClient httpClient = new DefaultHttpClient();
	    Bitmap bitmap = null;
	    try {
	        HttpResponse response = httpClient.execute(request);
	        HttpEntity entity = response.getEntity();
	        // Buffering keeps the body in memory so getContent can be read twice, once for the
	        // bounds and once for the pixels.
	        BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
	        InputStream inputStream = bufferedHttpEntity.getContent();

	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        // With inJustDecodeBounds set, only outWidth/outHeight are filled and null is
	        // returned.
	        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
	        options.inPreferredConfig = Bitmap.Config.RGB_565;
	        options.inSampleSize = calculateInSampleSize(options, 200, 50);

	        inputStream.close();
	        options.inJustDecodeBounds = false;

	        inputStream = bufferedHttpEntity.getContent();
	        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
	        inputStream.close();

	    } catch (ClientProtocolException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
	    // If the view was retagged for another image while this one loaded, the result is dropped
	    // so it cannot overwrite the newer image.
	    if (tag.equals(mView.getTag())) {
	        if (result != null && mView != null) {
	            mView.setImageBitmap(result);
	        } else if (mView != null) {
	            mView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_bldg));
	        }
	    }
	}

}
