/*
 * Exposes app details to JavaScript in a WebView: app name, version, font size, theme colors and
 * image paths. The constructor runs once and does two things. It lists the names in the webview
 * asset folder, and it decides from screen density whether high-resolution images apply.
 * getResourcePath uses both results to swap in an @2x variant only when a file of that name is in
 * the list.
 */
package jp.co.telvivio.endoscopic.society.js;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;

import java.io.IOException;

import jp.co.telvivio.android.debug.DebugLog;
import jp.co.telvivio.android.util.PathUtil;
import jp.co.telvivio.android.util.ResourceUtility;
import jp.co.telvivio.endoscopic.society.ui.UIUtility;
import jp.draderel.jses.R;

/**
 * JavaScriptインターフェース(Android版)
 */
public class JSAppBridge {
    /**
     * Object name for the JavaScript side, so page scripts call methods such as
     * appInfo.getVersion().
     */
    public static final String JS_OBJECT_NAME = "appInfo";

    private final Context mContext;
    private String[] mAssetsList;
    private boolean mHighRes;

    /**
     * コンストラクタ
     *
     * @param context アプリケーションコンテキスト
     */
    public JSAppBridge(final Context context) {
        mContext = context;

        // 画像リソースの一覧作成
        final AssetManager asset = context.getResources().getAssets();
        try {
            // Only names directly inside webview are listed, so getResourcePath compares just the
            // file-name part. On failure the empty array makes every lookup fall back to the input
            // path.
            mAssetsList = asset.list("webview");
        } catch (final IOException ex) {
            mAssetsList = new String[0];
        }

        setHighResolutionImage();
    }

    /**
     * ログ記録
     *
     * @param arg 出力メッセージ
     */
    @JavascriptInterface
    public void writeLog(final String arg) {
        DebugLog.v("JSBridge", arg);
    }

    /**
     * アプリケーション名
     *
     * @return アプリケーション名
     */
    @JavascriptInterface
    public String getApplicationName() {
        return mContext.getString(R.string.app_name);
    }

    /**
     * バージョン
     *
     * @return バージョン
     */
    @JavascriptInterface
    public String getVersion() {
        return ResourceUtility.getVersionName(mContext);
    }

    @JavascriptInterface
    public String getFontSize() {
        // Appends px so the number can be used directly as a CSS size.
        return UIUtility.getFontSize(mContext) + "px";
    }

    /**
     * WebViewが画像を取得するためのパス
     *
     * @param path 画像リソースへのパス
     * @return 高解像度画像があればそのパス、無ければ入力画像リソースパス
     */
    @JavascriptInterface
    public String getResourcePath(final String path) {
        if (mHighRes) {
            final String suffix = PathUtil.getSuffix(path);
            final String base = PathUtil.removeSuffix(path);
            final String newBase = base + "@2x." + suffix;
            final String newName = PathUtil.findFileName(newBase);

            // 画像ファイルが無い可能性があるので確認
            for (final String eachFile : mAssetsList) {
                if (eachFile.equals(newName)) {
                    return newBase;
                }
            }
        }

        return path;
    }

    @JavascriptInterface
    public String getThemeColor() {
        return colorToHTMLString(mContext.getResources().getColor(R.color.ThemeColor));
    }

    @JavascriptInterface
    public String getThemeTextColor() {
        return colorToHTMLString(mContext.getResources().getColor(R.color.ThemeTextColor));
    }

    /**
     * ResourceからのColor値をHTMLタグ文字列（例 #FFFFFF)へ変換して返す
     *
     * @param color ResourceからのColor値
     * @return HTMLタグ文字列（例 "#FFFFFF"）
     */
    private String colorToHTMLString(final int color) {
        // Alpha is dropped and each channel becomes two uppercase hex digits, e.g. 0xFF3366CC
        // gives #3366CC.
        return String.format("#%02X%02X%02X", Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * 高解像度画像の使用設定を行う
     */
    private void setHighResolutionImage() {
        if (mContext.getResources() != null) {
            // DENSITY_HIGH is 240 dpi, so screens at or above it use @2x images. If resources are
            // null, mHighRes keeps its default of false.
            mHighRes = mContext.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH;
        }
    }
}
