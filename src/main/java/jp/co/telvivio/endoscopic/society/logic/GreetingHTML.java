/*
 * AssetsHTML subclass with no behaviour of its own; callers read the template through the
 * inherited getAssetsHTMLString.
 */
package jp.co.telvivio.endoscopic.society.logic;

import android.content.Context;

import jp.co.telvivio.endoscopic.society.database.AppSettingInfo;

/**
 * 会長挨拶のHTMLテンプレート (webview/greeting.html). 挨拶文と文字サイズは画面側で差し込む.
 */
public class GreetingHTML extends AssetsHTML {
    public GreetingHTML(Context context, AppSettingInfo settingInfo) {
        super(context);
    }
}
