package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
    public void showsThePageUnderItsTitle() {
        String url = "https://www.conference-host.example/jses2026/live.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("TITLE", "ライブ配信").putExtra("URL", url);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("ライブ配信", ((TextView) activity.findViewById(R.id.title_bar)).getText().toString());
        assertEquals(url, shadowOf(((WebViewLayout) activity.findViewById(R.id.WV_Web)).getWebView()).getLastLoadedUrl());
    }
}
