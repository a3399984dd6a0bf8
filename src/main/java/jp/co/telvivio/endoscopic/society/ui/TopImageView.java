/*
 * Image view whose opacity follows its pressed state.
 */
package jp.co.telvivio.endoscopic.society.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 画面上部のボタン画像. 押している間は薄く表示する.
 */
public class TopImageView extends AppCompatImageView {

    public TopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Made clickable so that touches set the pressed state even when no click listener is
        // attached.
        setClickable(true);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Full opacity returns as soon as the pressed state ends.
        setAlpha(pressed ? 0.5f : 1.0f);
    }
}
