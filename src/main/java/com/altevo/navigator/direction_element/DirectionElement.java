/*
 * Base image view for direction graphics that needs an Activity context. setBitmap hands raw bytes
 * to a DeferredTask run on that activity's UI thread. setElementBitmap stores a ready Bitmap in
 * the public field, displays it and posts an ElementPostRunnable for this view.
 */
package com.altevo.navigator.direction_element;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import unnamed.DeferredTask;
import unnamed.ElementPostRunnable;

abstract public class DirectionElement extends AppCompatImageView
{
    public final Activity activity;
    public static final Object LOCK = new Object();
    public Bitmap bitmap;

    public DirectionElement(Context context, AttributeSet attrs) 
    { 
        super(context, attrs);
        // The cast requires inflation with an Activity context; any other Context throws
        // ClassCastException here.
        activity = (Activity)context;
    }

    /**
     * Both update methods route the byte data through setBitmap, so the UI-thread hop applies to
     * them too.
     */
    public void updateBitmap(byte[] data) { setBitmap(data); };
    public void updateBitmapData(byte[] data, int[] colors) { setBitmap(data); };

    public Bitmap getBitmapImage() { return bitmap; };

    public void setBitmap(byte[] data)
    {
        activity.runOnUiThread(new DeferredTask(13, this, data));
    }

    public void setElementBitmap(Bitmap bm)
    {
        bitmap = bm;
        setImageBitmap(bm);
        post(new ElementPostRunnable(this, true, 0));
    }

}
