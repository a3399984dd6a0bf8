/*
 * Reads an HTML template from assets and puts the name of an optional session into it before it is
 * shown.
 */
package jp.co.telvivio.endoscopic.society.logic;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;

/**
 * 座長のことばのHTML (webview/host_greeting.htm). セッション名 (##SESSION_NAME##) を入れる.
 * ことばの本文は画面側で差し込む.
 */
public class HostGreetingHTML extends AssetsHTML {
    private final AbstractBasicData mData;

    /** @param data 座長のセッション (無いときは null) */
    public HostGreetingHTML(Context context, AbstractBasicData data) {
        super(context);
        mData = data;
    }

    /** テンプレートが読めないときは空文字列 */
    public String parse(String assetPath, String charset) {
        String html;
        try {
            html = getAssetsHTMLString(assetPath, charset);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // With no session the marker is still replaced, here by an empty string, so it never shows
        // on the page.
        String sessionName = (mData == null) ? "" : TextUtils.htmlEncode(mData.mSessionName);
        return html.replace("##SESSION_NAME##", sessionName);
    }
}
