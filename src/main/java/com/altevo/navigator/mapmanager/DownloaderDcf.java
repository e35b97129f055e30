package com.altevo.navigator.mapmanager;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

import unnamed.DcfReaderTask;
import unnamed.DcfResultNotifier;

/**
 * Reads the downloader configuration file on a background thread and reports the results through a listener.
 */
public class DownloaderDcf
{
    /**
     * Receives results on the main thread (see notifyListener).
     */
    public final DcfListener listener;
    public DownloaderDcf(DcfListener a) { listener = a; }

    /** Reports the results to the listener on the main thread. */
    public final void notifyListener(ArrayList what, ArrayList error)
    {
        // Posting to the main looper lets the reader thread deliver results that the listener may
        // apply to the UI.
        new Handler(Looper.getMainLooper()).post(new DcfResultNotifier(6, this, what, error));
    }

    /**
     * Starts reading the configuration file on a background thread.
     * When called from the map manager, its default activity result is set first.
     */
    public final void readDcf(ContextWrapper ctx, final String upgradation, final String dataSet, final String language, final DcfReader.DataVersionType type, boolean registering)
    {
        // With no context, nothing is read and the listener is never called.
        if (ctx == null)
            return;

        // For the map manager, a default result is set before reading. A non-OSM data set gets
        // extra_restart set to false; an OSM data set gets a plain RESULT_OK.
        if (ctx instanceof MapManagerActivity)
        {
            MapManagerActivity a = (MapManagerActivity)ctx;

            if (!NavigatorApplication.instance.isOsmDataSet())
            {
                Intent intent = new Intent();
                intent.putExtra(ctx.getString(R.string.extra_restart), false);
                a.setResult(Activity.RESULT_OK, intent);
            }
            else
                a.setResult(Activity.RESULT_OK);
        }

        // Reading runs off the calling thread; readDcf returns at once.
        new Thread(new DcfReaderTask(this, ctx, upgradation, dataSet, language, type, registering), "MF DownloaderDcf::readDcfLocation").start();
    }

    public interface DcfListener
    {
        void onLocationsLoaded(ArrayList items_to_download, ArrayList error_items);
        void onError(String message);
    }
}
