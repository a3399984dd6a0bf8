package jp.co.telvivio.endoscopic.society.logic;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.draderel.jses.R;

/**
 * assets のHTMLテンプレートを読み、アプリのテーマ色 (##THEME_COLOR##, ##THEME_TEXT_COLOR##) を入れる.
 */
public class AssetsHTML {
    protected final Context mContext;

    public AssetsHTML(Context context) {
        mContext = context;
    }

    public String getAssetsHTMLString(String assetPath, String charset) throws IOException {
        InputStream in = mContext.getAssets().open(assetPath);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } finally {
            in.close();
        }
        String html = out.toString(charset);
        html = html.replace("##THEME_COLOR##", colorString(R.color.ThemeColor));
        html = html.replace("##THEME_TEXT_COLOR##", colorString(R.color.ThemeTextColor));
        return html;
    }

    private String colorString(int colorId) {
        return String.format("#%06X", mContext.getResources().getColor(colorId) & 0xFFFFFF);
    }
}
