/*
 * A Picasso Target that puts a downloaded picture into one ImageView. While loading it shows a
 * small centered placeholder; a loaded bitmap is stretched to fill the view, and a failure shows a
 * fixed fallback picture. Every callback does nothing when the view is null.
 */
package com.solvovel.ladycare;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class NormalImage implements Target {
  private ImageView image;
  NormalImage(ImageView image)
  {
    this.image = image;
    // Picasso holds targets weakly: the view keeps this one until its picture arrives
    if (image != null) image.setTag(this);
  }
  @Override
  public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
    if(image!=null) {
      image.setImageBitmap(bitmap);
      // FIT_XY stretches the bitmap to the view's exact bounds, ignoring its aspect ratio.
      image.setScaleType(ImageView.ScaleType.FIT_XY);
    }
  }

  @Override
  public void onBitmapFailed(Drawable errorDrawable) {
    if(image!=null) {
      // The scale type is reset because onPrepareLoad left it at CENTER_INSIDE for the
      // placeholder.
      image.setScaleType(ImageView.ScaleType.FIT_XY);
      image.setImageResource(R.drawable.nomedia);
    }
  }

  @Override
  public void onPrepareLoad(Drawable placeHolderDrawable) {
    if(image!=null) {
      // CENTER_INSIDE keeps the small placeholder at its own size instead of stretching it.
      image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      image.setImageResource(R.drawable.loadimgsmall);
    }

  }
}
