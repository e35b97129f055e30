/*
 * Builds the dialog for choosing a voice engine and voice language. onCreateDialog registers a
 * launcher for the TTS data check, builds an AlertDialog around the voices layout and reads the
 * saved voice. If the sounds player reports a TTS engine, it launches that engine's CHECK_TTS_DATA
 * activity, whose result goes to TtsCheckResultCallback; otherwise it fills the engine spinner at
 * once. setupEngineSpinner fills the engine list, selects the entry matching the saved voice and
 * enables the OK button; setupVoiceSpinner fills the language list from a given set of voices. The
 * fragment must be attached to a SettingsActivity.
 */
package com.altevo.navigator.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.SoundsPlayer;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CancelClickListener;
import unnamed.DonateShowListener;
import unnamed.FabClickListener;
import unnamed.TtsCheckResultCallback;

/**
 * Dialog to choose the voice engine and the voice language.
 */
public class LanguagesDialogFragment extends DialogFragment {
    /**
     * Position of the silent entry, which setupEngineSpinner always adds first.
     */
    static public final int DEFAULT_ENGINE_INDEX = 0;

    /**
     * Ordinals match the positions setupEngineSpinner gives its entries (silent 0, system 1, TTS
     * 2), and the selection code relies on that.
     */
    public enum SoundEngine {
        SOUND_ENGINE_NONE,
        SOUND_ENGINE_SYSTEM,
        SOUND_ENGINE_TTS}

    public ActivityResultLauncher voiceCheckLauncher;
    public AlertDialog     dialog;
    public View            dialogView;
    public RtgNav.VoiceLanguages   voiceLanguages;
    public RtgNav.VoiceLanguages   defaultVoiceLanguages;
    public Spinner         engineSpinner;
    public Button          downloadButton;
    public SettingsActivity settingsActivity;
    /**
     * The saved voice value: "none" means silent, a value containing "-tts" means the TTS engine,
     * and any other value maps to the system engine.
     */
    public String          selectedVoice = "sound_en";
    /**
     * Set once the engine spinner has been filled.
     */
    public boolean         enginePopulated = false;
    /**
     * onCreateDialog sets this only when no TTS engine info exists; setupEngineSpinner does
     * nothing while it is false.
     */
    public boolean         noEngineInfo = false;
    /**
     * Set after the builder has its view and buttons, just before create(); setupEngineSpinner
     * also requires it.
     */
    public boolean         dialogCreated = false;

    /**
     * The result launcher is registered here, before the fragment is started, as the Activity
     * Result API requires registration before that point.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // handler for the result of the TTS data check
        voiceCheckLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new TtsCheckResultCallback(this, 13));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = requireActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        dialogView = inflater.inflate(R.layout.dialog_voices, null);
        builder.setView(dialogView);

        // voices offered by current engine
        defaultVoiceLanguages = RtgNav.getInstance().getEngineVoiceLanguages();
        SharedPreferences currentPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Falls back to "sound_en" when no voice is saved.
        selectedVoice = currentPreferences.getString(getContext().getString(R.string.cfg_app_navigation_voice), "sound_en");

        downloadButton = dialogView.findViewById(R.id.buttonDL1);
        downloadButton.setOnClickListener(new FabClickListener(this, 5));


        builder.setPositiveButton(getContext().getResources().getString(android.R.string.ok), new RestoreDialogClickListener(0, this, currentPreferences));
        builder.setNegativeButton(getContext().getResources().getString(android.R.string.cancel), new CancelClickListener(5));

        builder.setTitle(R.string.pref_app_voice);
        builder.setIcon(R.drawable.ic_alert_info);

        onCreate(savedInstanceState);
        dialogCreated = true;
        dialog = builder.create();
        dialog.setOnShowListener(new DonateShowListener(this, 2));

        // check the TTS data of the current engine, otherwise set up the engines right away
        SoundsPlayer.TtsEngineInfo ei = NavigatorApplication.instance.getSoundsPlayer().getTtsEngineInfo();
        // With engine info, the engine's own data check activity is launched and the result
        // arrives later through the launcher; the intent is bound to the engine's package, so only
        // that engine answers.
        if (ei != null) {
            Intent intent = new Intent();
            intent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
            intent.setPackage(ei.name);
            voiceCheckLauncher.launch(intent);
        }
        else {
            // Without engine info no check result will come, so the spinner is filled here, after
            // dialogCreated has been set.
            noEngineInfo = true;
            setupEngineSpinner(dialog);
        }

        return dialog;
    }

    /**
     * Hides the language progress bar in both cases. With voices, the adapter shows the names
     * while the values keep the voice ids, and the spinner selects the index of selectedVoice in
     * values; with null, the spinner and its label are hidden.
     */
    public final void setupVoiceSpinner(View dialogView, RtgNav.VoiceLanguages installedVoiceLangs) {
        Spinner langSpinner = dialogView.findViewById(R.id.voiceLanguageSpinnerDL);
        TextView textVoice = dialogView.findViewById(R.id.textViewDL3);
        ProgressBar progressBar = (ProgressBar) this.dialogView.findViewById(R.id.progressBarVoiceLanguage);

        progressBar.setVisibility(View.GONE);
        if (installedVoiceLangs != null) {
            SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getContext(), installedVoiceLangs.names, installedVoiceLangs.values);
            langSpinner.setVisibility(View.VISIBLE);
            textVoice.setVisibility(View.VISIBLE);
            langSpinner.setAdapter(spinnerAdapter);
            langSpinner.setSelection(Arrays.asList(installedVoiceLangs.values).indexOf(selectedVoice));
        }
        else {
            langSpinner.setVisibility(View.GONE);
            textVoice.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early until both noEngineInfo and dialogCreated are true, so in the TTS path the
     * call from onCreateDialog is never reached and nothing is filled there.
     */
    public final void setupEngineSpinner(AlertDialog dialog) {
        // set up only after the engine check is done and the dialog is created
        if (!noEngineInfo || !dialogCreated)
            return;

        voiceLanguages = RtgNav.getInstance().getTtsVoiceLanguages();
        List<String>    engineList = new ArrayList<>();
        SoundsPlayer    sp = NavigatorApplication.instance.getSoundsPlayer();
        SoundsPlayer.TtsEngineInfo  ei = sp != null ? sp.getTtsEngineInfo() : null;

        // Silent and system entries are always added first, at positions 0 and 1. A third TTS
        // entry is added only when engine info exists and at least one TTS voice language is
        // known, labelled with the engine's label or the generic TTS string.
        engineList.add(getContext().getString(R.string.text_sound_engine_silent));

        engineList.add(getContext().getString(R.string.text_sound_engine_system));

        // add TTS engine if it's available
        if (ei != null && voiceLanguages != null && voiceLanguages.values.length > 0) {
            if (ei.label != null) {
                engineList.add(ei.label);
            } else {
                String voiceEngineName = getContext().getString(R.string.text_sound_engine_tts);
                engineList.add(voiceEngineName);
            }
        }

        // create engine adapter
        ArrayAdapter<String> engineAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, engineList);
        // Specify the layout to use when the list of choices appears
        engineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        engineSpinner = dialogView.findViewById(R.id.voiceEngineSpinnerDL);
        engineSpinner.setAdapter(engineAdapter);
        // The entry matching selectedVoice is then selected. Example: "de-tts" with no TTS entry
        // selects system (1), since position 2 does not exist; "none" selects silent (0);
        // "sound_en" selects system.
        engineSpinner.setOnItemSelectedListener(new EngineSelectedListener(this));
        // select correct engine from list
        if (selectedVoice.equals("none")) {
            engineSpinner.setSelection(SoundEngine.SOUND_ENGINE_NONE.ordinal());
        } else if (selectedVoice.contains("-tts")) {
            if (ei != null && voiceLanguages != null && voiceLanguages.values.length > 0)
                engineSpinner.setSelection(SoundEngine.SOUND_ENGINE_TTS.ordinal());
            else
                engineSpinner.setSelection(SoundEngine.SOUND_ENGINE_SYSTEM.ordinal());
        }
        else {
            engineSpinner.setSelection(SoundEngine.SOUND_ENGINE_SYSTEM.ordinal());
        }
        // hide progress spinner
        ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBarVoiceEngine);
        progressBar.setVisibility(View.GONE);
        engineSpinner.setVisibility(View.VISIBLE);

        // The OK button is enabled here once the engines are listed; the null check covers the
        // dialog's buttons not existing yet.
        View posButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (posButton != null)
            posButton.setEnabled(true);

        enginePopulated = true;
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a SettingsActivity; onDetach
        // clears the reference so it does not outlive the attachment.
        settingsActivity = (SettingsActivity)context;
    }

    @Override
    public final void onDetach()
    {
        settingsActivity = null;
        super.onDetach();
    }
}
