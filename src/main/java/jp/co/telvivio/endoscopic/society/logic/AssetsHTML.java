/*
 * Reads an asset file whole into a string so that subclasses can load their HTML templates through
 * one shared method.
 */
package jp.co.telvivio.endoscopic.society.logic;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * assets のHTMLテンプレートを読む. テーマ色はページのスクリプトが JSAppBridge (appInfo) から取る.
 */
public class AssetsHTML {
    protected final Context mContext;

    public AssetsHTML(Context context) {
        mContext = context;
    }

    /**
     * Copies the asset into memory in 4096-byte chunks and decodes it only at the end with the
     * given charset, so a multibyte character split across two chunks stays whole. The stream is
     * closed even when a read fails, and an unknown charset throws UnsupportedEncodingException,
     * which is an IOException.
     */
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
        return out.toString(charset);
    }
}
