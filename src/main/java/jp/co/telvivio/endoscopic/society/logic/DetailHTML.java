/*
 * AssetsHTML subclass that adds no behaviour; callers read the template through the inherited
 * getAssetsHTMLString.
 */
package jp.co.telvivio.endoscopic.society.logic;

import android.content.Context;

import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;

/**
 * 抄録詳細のHTMLテンプレート (webview/detail.htm). 各項目は画面側で差し込む.
 */
public class DetailHTML extends AssetsHTML {
    public DetailHTML(Context context, AbstractBasicData data) {
        super(context);
    }
}
