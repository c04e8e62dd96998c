/*
 * Button that draws its text in the typeface from asset "fonts/lorab.ttf". Each of the three
 * constructors, used for creation in code and for inflation from XML with or without a default
 * style, loads the asset again and applies it, so every instance makes its own Typeface.
 */
package com.solvovel.ladycare;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Button;

public class FontedButton extends Button {
    Typeface font;
    public FontedButton(Context context) {
        super(context);
        font=Typeface.createFromAsset(
                getContext().getAssets(), "fonts/lorab.ttf");
        setTypeface(font);

    }

    public FontedButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        font=Typeface.createFromAsset(
                getContext().getAssets(), "fonts/lorab.ttf");
        setTypeface(font);

    }

    public FontedButton(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        font=Typeface.createFromAsset(
                getContext().getAssets(), "fonts/lorab.ttf");
        setTypeface(font);
    }
}
