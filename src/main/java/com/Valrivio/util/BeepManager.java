package com.Valrivio.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

/**
 * Sounds and vibrates for a new message.
 */
public class BeepManager {
	private static final long VIBRATE_DURATION = 200L;

	private final Activity activity;
	private boolean playBeep;

	public BeepManager(Activity activity) {
		this.activity = activity;
	}

	/** The sound plays only while the ringer is in normal mode. */
	public void updatePrefs() {
		AudioManager audioService = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		playBeep = audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	/** Plays the default notification sound and vibrates. */
	public void playBeepSoundAndVibrate() {
		if (playBeep) {
			Ringtone ringtone = RingtoneManager.getRingtone(activity,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		}
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_DURATION);
	}
}
