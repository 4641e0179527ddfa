/*
 * TextView that keeps any horizontal gravity from its attributes but forces top vertical gravity,
 * so center becomes center_horizontal plus top. Only the XML constructor exists, so it is built by
 * layout inflation.
 */
package com.ixtario.telrilia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose text starts at its very top: top gravity and no font padding above the glyphs.
 */
public class TopAlignedTextView extends AppCompatTextView {
    public TopAlignedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
        setGravity(Gravity.TOP | (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK));
    }
}
