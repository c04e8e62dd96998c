/*
 * CheckedTextView that draws its text in the typeface from asset "fonts/lorar.ttf", the same file
 * FontedText uses. All three constructors, for creation in code and for inflation from XML with or
 * without a default style, load the asset again and apply it, so each instance builds its own
 * Typeface.
 */
package com.solvovel.ladycare;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class FontedCkeckedText extends CheckedTextView {
    Typeface font;
    public FontedCkeckedText(Context context) {
        super(context);
        font=Typeface.createFromAsset(
                getContext().getAssets(), "fonts/lorar.ttf");
        setTypeface(font);

    }

    public FontedCkeckedText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        font=Typeface.createFromAsset(
                getContext().getAssets(), "fonts/lorar.ttf");
        setTypeface(font);

    }

    public FontedCkeckedText(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        font=Typeface.createFromAsset(
                getContext().getAssets(), "fonts/lorar.ttf");
        setTypeface(font);
    }
}
