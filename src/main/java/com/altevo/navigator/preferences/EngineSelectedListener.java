package com.altevo.navigator.preferences;

import android.view.View;
import android.widget.AdapterView;

/**
 * The voice dialog's engine spinner: the voice list follows the chosen engine (none: no list,
 * system: the engine's own voices, TTS: the TTS voices).
 */
class EngineSelectedListener implements AdapterView.OnItemSelectedListener
{
    public final LanguagesDialogFragment fragment;

    public EngineSelectedListener(LanguagesDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        if (position == LanguagesDialogFragment.SoundEngine.SOUND_ENGINE_SYSTEM.ordinal())
            fragment.setupVoiceSpinner(fragment.dialogView, fragment.defaultVoiceLanguages);
        else if (position == LanguagesDialogFragment.SoundEngine.SOUND_ENGINE_TTS.ordinal())
            fragment.setupVoiceSpinner(fragment.dialogView, fragment.voiceLanguages);
        else
            fragment.setupVoiceSpinner(fragment.dialogView, null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
