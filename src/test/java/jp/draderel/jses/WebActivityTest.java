/*
 * Opens WebActivity under Robolectric with TITLE and URL extras and checks the title bar text and
 * the URL loaded into the WebView that WebViewLayout holds. It then calls the WebView's own client
 * callbacks by hand to play a failed load and a successful reload, checking that the network error
 * notice appears and then goes away.
 */
package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.telvivio.endoscopic.society.ui.WebViewLayout;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void showsThePageUnderItsTitleAndReloadsItAfterANetworkError() {
        String url = "https://www.conference-host.example/jses2026/live.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("TITLE", "ライブ配信").putExtra("URL", url);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("ライブ配信", ((TextView) activity.findViewById(R.id.title_bar)).getText().toString());
        WebView web = ((WebViewLayout) activity.findViewById(R.id.WV_Web)).getWebView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // the network was down: the notice shows until the reload button loads the page
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Called in the order a WebView reports a failed load: started, then the error, then
        // finished.
        client.onPageStarted(web, url, null);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        client.onPageFinished(web, url);
        View notice = activity.findViewById(R.id.RL_Network_Err);
        assertEquals(View.VISIBLE, notice.getVisibility());
        activity.findViewById(R.id.btn_web_update).performClick();
        // The shadow counts reload() calls, so 1 shows the button reloaded the page once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // A start and a finish with no error between them is the successful load that must hide
        // the notice.
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        assertEquals(View.GONE, notice.getVisibility());
    }
}
