/*
 * WebView subclass with only the layout-inflation constructor and no added behaviour.
 */
package jp.co.telvivio.endoscopic.society.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * トップ画面下部のバナーを表示するWebView.
 */
public class BannerWebView extends WebView {

    public BannerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
