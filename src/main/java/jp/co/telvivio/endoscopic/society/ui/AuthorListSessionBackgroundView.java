/*
 * RelativeLayout subclass with only the layout-inflation constructor; it adds no drawing or
 * behaviour of its own.
 */
package jp.co.telvivio.endoscopic.society.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 人物別一覧の演題行で、セッション名 (ListSessionTextView) の下地をセッションの色で塗る領域.
 */
public class AuthorListSessionBackgroundView extends RelativeLayout {

    public AuthorListSessionBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
