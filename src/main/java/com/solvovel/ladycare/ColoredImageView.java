/*
 * An ImageView that tints its drawable whenever its pressed state is set. It applies one SRC_ATOP
 * color filter while pressed and a different one otherwise, so after the first call the drawable
 * always carries one of the two tints.
 */
package com.solvovel.ladycare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColoredImageView extends ImageView {
    public ColoredImageView(Context context) {
        super(context);
    }

    public ColoredImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ColoredImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // With no drawable there is nothing to tint, so only the base pressed state changes.
        if(getDrawable() == null)
            return;
        if (pressed) {
            getDrawable().setColorFilter(Color.argb(200,218,156,33), PorterDuff.Mode.SRC_ATOP);
            // invalidate redraws the view so the new filter shows at once.
            invalidate();
        } else {
            getDrawable().setColorFilter(Color.argb(150,50,3,49), PorterDuff.Mode.SRC_ATOP);
            invalidate();
        }
    }


}
