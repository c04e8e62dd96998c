/*
 * Picasso target that keeps downloaded images in the local images table, keyed by name with a
 * lastmodified stamp. The constructor checks that table; when the stored stamp equals the given
 * date, it shows the cached image at once and sets fromlocal. When Picasso delivers a bitmap, it
 * is written back as PNG with the new date. setimage then reads it back from the table into the
 * view.
 */
package com.solvovel.ladycare;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;

public class ImgRequest implements Target {
    ImageView view;
    Context context;
    /**
     * Set true only by the constructor, when the cached row's date matches.
     */
    boolean fromlocal = false;
    private String date;
    private String name;
    ImgRequest(String imageName, Context context, ImageView holder, String dateNew) {
        name = imageName;
        view = holder;
        this.context = context;
        date = dateNew;
        DataUse db = new DataUse(this.context);
        try {
            db.createAndOpen();
            // quotes are doubled so the name stays a single SQL string literal
            Cursor cursor = db.executeQuery("select * from images where name='" + String.valueOf(name).replace("'", "''") + "' ;");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String lastModified = cursor.getString(cursor.getColumnIndex("lastmodified"));
                // A different or null lastmodified leaves the view untouched, so only a delivered
                // bitmap will fill it.
                if (dateNew.equals(lastModified)) {
                    fromlocal=true;
                    setimage();
                }
            }
            cursor.close();
            db.closedb();
        } catch (Exception ee) {

        }
    }
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        try {
            DataUse db = new DataUse(context);
            db.createAndOpen();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            ContentValues args = new ContentValues();
            args.put("content", byteArray);
            args.put("name", name);
            args.put("lastmodified", date);
            // replace inserts the row, replacing any row that conflicts on a unique constraint, so
            // a repeated name can overwrite old content and date.
            db.myDbHelper.getReadableDatabase().replace("images", null, args);
            stream.close();
            db.closedb();
            // The image shown comes from the stored bytes, not from the bitmap just received.
            setimage();
        } catch (Exception ee) {

        }
    }
    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        view.setImageResource(R.drawable.error);
    }
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        view.setImageResource(R.drawable.loadimgsmall);
    }
    private void setimage(){
        DataUse db = new DataUse(context);
        try{
        db.createAndOpen();
        Cursor cursor = db.executeQuery("select * from images where name='" + String.valueOf(name).replace("'", "''") + "' ;");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
                byte[] content = cursor.getBlob(cursor.getColumnIndex("content"));
                view.setImageBitmap(BitmapFactory.decodeByteArray(content, 0, content.length));
                // A translucent tint (alpha 150 of 255) is drawn over the image's own pixels only.
                view.setColorFilter(Color.argb(150, 50, 3, 49), PorterDuff.Mode.SRC_ATOP);
        }
        cursor.close();
        db.closedb();
    } catch (Exception ee) {
    }
    }
}
