/*
 * Speaks guidance text through one TextToSpeech engine and plays sound files through one shared
 * MediaPlayer, both on the stream in streamType. initTts or loadVoice stores the voice string; the
 * engine is created once, and only after onInit reports success does applyLanguage set its locale,
 * so text passed to speak before then is dropped. The mute flag, the AudioManager and the player
 * are static and shared by every instance, and speak and jniPlayWAV both do nothing while the mute
 * flag is set. The Speaker field sends say to speak and playFile to jniPlayWAV.
 */
package com.altevo.navigator;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import java.util.List;
import java.util.Locale;

/**
 * Voice guidance and sounds: speech through TextToSpeech in the language of the chosen voice
 * ("sound_<lang>" or "sound_<lang>-tts", "none" is silent), sound files through MediaPlayer, and
 * the volume of the guidance stream.
 */
public class SoundsPlayer implements TextToSpeech.OnInitListener
{
	/** What the routing engine uses to speak its guidance. */
	public interface Speaker
	{
		void say(String text);

		void playFile(String path);
	}

	/** The TTS engine: its package name and its label. */
	public static class TtsEngineInfo
	{
		public final String name;
		public final String label;

		public TtsEngineInfo(String name, String label)
		{
			this.name = name;
			this.label = label;
		}
	}

	public static int streamType = AudioManager.STREAM_MUSIC;
	public static boolean volumeMuted = false;
	public static AudioManager audioManager = null;
	private static MediaPlayer mediaPlayer = null;

	public final Context context;
	public TextToSpeech tts = null;
	public boolean ttsReady = false;
	public String voice = "";
	public final Speaker speaker = new Speaker()
	{
		@Override
		public void say(String text)
		{
			speak(text);
		}

		@Override
		public void playFile(String path)
		{
			jniPlayWAV(path);
		}
	};

	public SoundsPlayer(Context context)
	{
		// The application context is kept when there is one, so the stored context is not the
		// Context passed in.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		synchronized (SoundsPlayer.class)
		{
			audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		}
	}

	public final void initTts(Context ctx, String voice)
	{
		this.voice = voice != null ? voice : "";
		// onInit runs only for a new engine, so a later call re-applies the language itself.
		if (tts == null)
			tts = new TextToSpeech(ctx, this);
		else
			applyLanguage();
	}

	@Override
	public void onInit(int status)
	{
		// On failure ttsReady stays false, so speak and applyLanguage skip the engine.
		ttsReady = status == TextToSpeech.SUCCESS;
		if (ttsReady)
			applyLanguage();
	}

	/** "sound_de" and "sound_de-tts" give "de". */
	public static String voiceLanguage(String voice)
	{
		if (voice == null || !voice.startsWith("sound_"))
			return null;
		// For example "sound_pt-rBR-tts" gives "pt-rBR-tts", then "pt-rBR"; "sound_" alone gives
		// an empty string and so null.
		String lang = voice.substring(6);
		if (lang.endsWith("-tts"))
			lang = lang.substring(0, lang.length() - 4);
		return lang.isEmpty() ? null : lang;
	}

	private void applyLanguage()
	{
		String lang = voiceLanguage(voice);
		if (tts != null && ttsReady && lang != null)
			tts.setLanguage(Locale.forLanguageTag(lang.replace("-r", "-")));
	}

	public final void loadVoice(Context ctx, String newVoice)
	{
		voice = newVoice != null ? newVoice : "";
		// The voice "none" never creates an engine; with no engine, applyLanguage does nothing.
		if (tts == null && !voice.equals("none"))
			initTts(ctx, voice);
		else
			applyLanguage();
	}

	public final void speak(String text)
	{
		if (text == null || text.isEmpty() || voice.equals("none") || volumeMuted)
			return;
		android.os.Bundle params = new android.os.Bundle(); // the guidance volume setting (0..100 %)
		// The stored percentage is scaled to 0..1: a setting of 80 gives 0.8, and no setting gives
		// full volume.
		params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, androidx.preference.PreferenceManager.getDefaultSharedPreferences(NavigatorApplication.instance)
				.getInt(NavigatorApplication.instance.getString(com.altevo.navigator_pro_truck.R.string.cfg_app_custom_guidance_volume), 100) / 100f);
		if (tts != null && ttsReady)
			tts.speak(text, TextToSpeech.QUEUE_ADD, params, "navigator");
	}

	public final TtsEngineInfo getTtsEngineInfo()
	{
		if (tts == null)
			return null;
		String name = tts.getDefaultEngine();
		if (name == null || name.isEmpty())
			return null;
		String label = null;
		List<TextToSpeech.EngineInfo> engines = tts.getEngines();
		if (engines != null)
			for (TextToSpeech.EngineInfo e : engines)
				if (name.equals(e.name))
					label = e.label;
		return new TtsEngineInfo(name, label);
	}

	public final void stop()
	{
		// The engine is kept, so speak works again after stop; only release shuts it down.
		if (tts != null)
			tts.stop();
		synchronized (SoundsPlayer.class)
		{
			if (mediaPlayer != null)
			{
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	public final void release()
	{
		if (tts != null)
		{
			tts.shutdown();
			// With tts null, the next initTts builds a new engine and waits for onInit again.
			tts = null;
			ttsReady = false;
		}
	}

	public static int getStreamIndex()
	{
		return streamType;
	}

	/** Raises or lowers the guidance volume by one step; raising it ends a mute. */
	public static synchronized void changeVolume(boolean up)
	{
		if (audioManager == null)
			return;
		if (up)
			volumeMuted = false;
		audioManager.adjustStreamVolume(streamType, up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
				AudioManager.FLAG_SHOW_UI);
	}

	/** Mutes (true) or unmutes (false) the guidance. */
	public static synchronized void adjustVolume(boolean mute)
	{
		volumeMuted = mute;
		if (audioManager != null)
			audioManager.adjustStreamVolume(streamType, mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
	}

	/** Plays a sound file (WAV) on the guidance stream, replacing the one playing. */
	public static synchronized void jniPlayWAV(String path)
	{
		if (volumeMuted)
			return;
		if (mediaPlayer != null)
		{
			// Only one file plays at a time: the previous player is released before the new one is
			// built.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		MediaPlayer player = null;
		try
		{
			player = new MediaPlayer();
			player.setAudioStreamType(streamType);
			player.setDataSource(path);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					synchronized (SoundsPlayer.class)
					{
						mp.release();
						// The field is cleared only if it still holds this player, since a newer
						// file may already have replaced it.
						if (mediaPlayer == mp)
							mediaPlayer = null;
					}
				}
			});
			player.prepare();
			player.start();
			// The field is set only after start succeeds; on an exception it stays null and the
			// half-built player is released.
			mediaPlayer = player;
		}
		catch (Exception e)
		{
			NativeLog.write(1, "SoundsPlayer: cannot play " + path + ": " + e);
			if (player != null)
				player.release();
		}
	}
}
