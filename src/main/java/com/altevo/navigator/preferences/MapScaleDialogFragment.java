/*
 * Lets the user scale map text, lines and icons with three seek bars, each ranging 0 to 250 with
 * 100 as the default. Values are kept under separate preference keys for the OpenGL renderer and
 * for the other renderer. The listener field, set before the dialog is created, picks one of two
 * modes. With a listener, each bar gets a live scale listener and the dialog has no title, button
 * or dim. Without one, it is a titled dialog whose OK button saves the values through
 * saveScaleSettings.
 */
package com.altevo.navigator.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;

public class MapScaleDialogFragment extends DialogFragment {

    /**
     * Read once in the constructor, so the renderer in use when the fragment is created decides
     * which keys are read and written for the fragment's whole lifetime.
     */
    public final boolean useGl;

    public MapScaleDialogFragment(){
        NavigatorApplication app = NavigatorApplication.instance;
        useGl = app.isOpenGlRenderer();
    }

    public interface OnSeekbarChangeListener {
        void onScaleStart();
        void onScaleEnd();
    }

    /**
     * Must be set before onCreateDialog runs; setting it later neither attaches the seek bar
     * listeners nor removes the title and OK button.
     */
    public OnSeekbarChangeListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_map_scale, null);
        // The rows are passed to the scale listeners so that dragging one bar hides the other two:
        // text hides icon and line, line hides icon and text, and icon hides text and line.
        LinearLayout label1 = layout.findViewById(R.id.scaleTextAll);
        LinearLayout label2 = layout.findViewById(R.id.scaleLineAll);
        LinearLayout label3 = layout.findViewById(R.id.scaleIconAll);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


            textSeekBar = layout.findViewById(R.id.scaleText);
            textSeekBar.setMax(250);

        // preferences is assigned in onCreate, which the fragment lifecycle runs before
        // onCreateDialog, so it is ready here.
        if (useGl)
            textSeekBar.setProgress(preferences.getInt(getContext().getString(R.string.cfg_scale_text_gl), 100));
        else
            textSeekBar.setProgress(preferences.getInt(getContext().getString(R.string.cfg_scale_text), 100));

        if (listener!=null)
            textSeekBar.setOnSeekBarChangeListener(new TextScaleListener(this, label3, label2));

            lineSeekBar = layout.findViewById(R.id.scaleLine);
            lineSeekBar.setMax(250);
        if (useGl)
            lineSeekBar.setProgress(preferences.getInt(getContext().getString(R.string.cfg_scale_line_gl), 100));
        else
            lineSeekBar.setProgress(preferences.getInt(getContext().getString(R.string.cfg_scale_line), 100));

        if (listener!=null)
            lineSeekBar.setOnSeekBarChangeListener(new LineScaleListener(this, label3, label1));

            iconSeekBar = layout.findViewById(R.id.scaleIcon);
            iconSeekBar.setMax(250);
        if (useGl)
            iconSeekBar.setProgress(preferences.getInt(getContext().getString(R.string.cfg_scale_icon_gl), 100));
        else
            iconSeekBar.setProgress(preferences.getInt(getContext().getString(R.string.cfg_scale_icon), 100));

        if (listener!=null)
            iconSeekBar.setOnSeekBarChangeListener(new IconScaleListener(this, label1, label2));


        // title, icon and OK button only when no listener is attached
        if (listener==null) {
            builder.setTitle(getContext().getResources().getString(R.string.pref_scale));
            builder.setIcon(R.drawable.ic_alert_setup);
            builder.setPositiveButton(getContext().getResources().getString(android.R.string.ok), new ScaleOkListener(this));
        }

        builder.setView(layout);

        Dialog dlg = builder.create();
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Both onCreateDialog and saveScaleSettings depend on this field.
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (listener!=null)
            getDialog().getWindow().getAttributes().dimAmount = 0.0f;
    }

    /**
     * Each value is raised to at least 10 before it is saved. For example, a bar at 4 is stored as
     * 10 and a bar at 180 as 180, so a scale of 0 is never written.
     */
    public void saveScaleSettings(){

        // The seek bar fields are only set in onCreateDialog, so this needs the dialog to have
        // been created.
        SharedPreferences.Editor mEditor = preferences.edit();
        if (useGl) {
            mEditor.putInt(getContext().getString(R.string.cfg_scale_text_gl), textSeekBar.getProgress() > 10 ? textSeekBar.getProgress() : 10);
            mEditor.putInt(getContext().getString(R.string.cfg_scale_line_gl), lineSeekBar.getProgress() > 10 ? lineSeekBar.getProgress() : 10);
            mEditor.putInt(getContext().getString(R.string.cfg_scale_icon_gl), iconSeekBar.getProgress() > 10 ? iconSeekBar.getProgress() : 10);
        }
        else {
            mEditor.putInt(getContext().getString(R.string.cfg_scale_text), textSeekBar.getProgress() > 10 ? textSeekBar.getProgress() : 10);
            mEditor.putInt(getContext().getString(R.string.cfg_scale_line), lineSeekBar.getProgress() > 10 ? lineSeekBar.getProgress() : 10);
            mEditor.putInt(getContext().getString(R.string.cfg_scale_icon), iconSeekBar.getProgress() > 10 ? iconSeekBar.getProgress() : 10);
        }
        mEditor.apply();
    }

    public SeekBar textSeekBar, lineSeekBar, iconSeekBar;
    public SharedPreferences preferences;
}
