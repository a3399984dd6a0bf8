/*
 * Shared display helpers. The one shown chains two FontSizeManager calls: it reads the context's
 * setting, then maps that setting to a size.
 */
package jp.co.telvivio.endoscopic.society.ui;

import android.content.Context;

import jp.co.telvivio.endoscopic.society.logic.FontSizeManager;

/**
 * 画面表示の共通処理.
 */
public class UIUtility {

    /** 設定の文字サイズ (小・中・大) に応じたWeb表示用の文字サイズ (px) */
    public static int getFontSize(Context context) {
        return FontSizeManager.getSize(FontSizeManager.getFontSize(context));
    }
}
