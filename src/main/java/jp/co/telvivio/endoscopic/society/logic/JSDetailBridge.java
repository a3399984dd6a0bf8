/*
 * Relays button calls from page JavaScript to an Event callback. JavascriptInterface methods run
 * on a WebView background thread, so both methods post to mHandler; each invokes
 * Event.onButtonHostGreeting, and a null event makes them do nothing.
 */
package jp.co.telvivio.endoscopic.society.logic;

import android.os.Handler;

public class JSDetailBridge {

    public static final String JS_OBJECT_NAME = "detailInfo";
    private Event mEvent;
    private final Handler mHandler;

    public JSDetailBridge(Event event) {
        mEvent = event;
        // Handler() binds to the constructing thread's Looper, so the bridge must be created on a
        // thread that has one, normally the main thread.
        mHandler = new Handler();
    }

    @android.webkit.JavascriptInterface
    public void onButtonHostGreeting() {
        if (mEvent != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mEvent.onButtonHostGreeting();
                }
            });
        }
    }

    @android.webkit.JavascriptInterface
    public void onTest() {


        if (mEvent != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mEvent.onButtonHostGreeting();
                }
            });
        }
    }

    public interface Event{
        void onButtonHostGreeting();
    }
}
