/*
 * Keeps the stored Google access token usable. checkRefreshToken sends a test GET for the stored
 * calendar's events with the stored token. If the JSON error code is 401 or 403, it calls
 * getRefreshToAccessToken. That method posts the stored refresh token and the app's client
 * credentials to Google's OAuth token endpoint. Any returned access_token is saved under Token.
 * Both methods block on the network and only print failures, so callers read the preferences
 * afterwards to pick up a new token.
 */
package jp.co.telvivio.endoscopic.society.logic;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import jp.draderel.jses.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google APIを利用したAPI呼び出しに、ユーザに対する認証・認可をしているかどうかを判断する
 * */
public class CheckToken {

    /**
     * Refreshトークンがあるかを監視
     * Googleカレンダーにアクセスができなくなったアクセストークンを検知して取り直す
     * */
    public static boolean checkRefreshToken(Context cont){

        // Reads the same PREFERENCES_FILE keys that AddGoogleCalendar uses for its request.
        SharedPreferences prefs = cont.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE);
        String accessToken = prefs.getString("Token", "");
        String CalendarID = prefs.getString("CalendarID", "");
        final String urlStr = "https://www.googleapis.com/calendar/v3/calendars/"+
                CalendarID+"/events?access_token="+accessToken;
        //APIに送信できるかテスト
        org.apache.http.client.HttpClient client = new DefaultHttpClient();

        try{
            HttpGet get =new HttpGet(urlStr);
            // The body is parsed as JSON whatever the status, so a failed call is recognised by
            // its error object rather than by the status code.
            HttpResponse httpResponse = client.execute(get);
            String resStr = EntityUtils.toString(httpResponse.getEntity());
            JSONObject resObject = new JSONObject(resStr);

            //返り値にエラーが返ってきた場合
            if(resObject.has("error")){
                // getString turns the numeric code into text, e.g. 401 becomes "401", which makes
                // the string comparison work. Any other code leaves the token unchanged.
                JSONObject error=(JSONObject) resObject.get("error");
                //認証が通っていない場合
                if(error.getString("code").equals("401")){
                    //Refreshトークンを投げてAccessトークンを受け取る
                    getRefreshToAccessToken(cont);

                }//アクセストークンが間違っている場合
                else if(error.getString("code").equals("403")){
                    //Refreshトークンを投げてAccessトークンを受け取る
                    getRefreshToAccessToken(cont);
                }
            }

        }catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns true on every path, whatever the response or failure.
        return true;

    }

    /**
     * アクセストークンが無効だった場合再度トークンを取りなおす
     * */
    public static void getRefreshToAccessToken(Context cont) {
        // The OAuth client ID and secret come from string resources.
        String client_id = cont.getString(R.string.GOOGLE_SERVER_CLIENT_ID);
        String secret = cont.getString(R.string.GOOGLE_SECRET_ID);
        SharedPreferences prefs = cont.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE);
        // An empty string is posted when no refresh token is stored.
        String refreshToken = prefs.getString("Refresh_Token", "");

        //アクセストークン用サーバー
        org.apache.http.client.HttpClient client = new DefaultHttpClient();

        try{

            ArrayList<NameValuePair> pairs =new ArrayList<NameValuePair>();
            //投げるデータを設定
            pairs.add(new BasicNameValuePair("refresh_token",refreshToken));
            pairs.add(new BasicNameValuePair("client_id", client_id));
            pairs.add(new BasicNameValuePair("client_secret", secret));
            // The refresh_token grant asks the endpoint for a new access token in exchange for the
            // refresh token.
            pairs.add(new BasicNameValuePair("grant_type", "refresh_token"));

            //Refresh_Tokenを先に投げる
            HttpPost post = new HttpPost("https://accounts.google.com/o/oauth2/token");
            // 送信データをフォーム形式で設定
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
            post.setEntity(entity);
            post.setHeader("Content-Type", "application/x-www-form-urlencoded");

            HttpResponse httpResponse = client.execute(post);
            String resStr = EntityUtils.toString(httpResponse.getEntity());
            JSONObject resObject = new JSONObject(resStr);

            //Accessトークンに入れ替え
            if(resObject.has("access_token")){
                // Without access_token in the response the stored token is left as it was.
                String clientToken = resObject.getString("access_token");
                SharedPreferences.Editor editor =prefs.edit();
                editor.putString("Token",clientToken);
                // commit writes synchronously, so a caller that reads Token right after this
                // returns sees the new value.
                editor.commit();
            }



        }catch (ClientProtocolException e) {
            e.printStackTrace();

        } catch (IOException e){
            e.printStackTrace();

        }catch (JSONException e) {
            e.printStackTrace();

        }finally {
            ( (DefaultHttpClient) client).getConnectionManager().shutdown();
        }
    }

}
