/*
 * Keeps one process-wide player around a platform Ringtone for incoming-call ringing. getInstance
 * creates it lazily from the application context. playRinging starts the default ringtone unless
 * one is already playing, and stopRinging stops it and drops it. Both are synchronized on the
 * instance, so start and stop calls from different threads do not overlap.
 */
package com.obrazo.reception.twilio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;

/**
 * Plays the ringtone of an incoming call, repeating until stopped. One instance per process.
 */
public class SoundPoolManager {

    /**
     * Created lazily under the class lock in getInstance; later calls ignore their context
     * argument.
     */
    private static SoundPoolManager instance;

    private final Context context;
    private Ringtone ringtone;

    private SoundPoolManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SoundPoolManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPoolManager(context);
        }
        return instance;
    }

    /**
     * Plays the device's ringtone through the ringer stream, so the ringer mode applies.
     */
    public synchronized void playRinging() {
        // Prevents a second, overlapping ringtone; a ringtone that was kept but is no longer
        // playing is replaced.
        if (ringtone != null && ringtone.isPlaying()) {
            return;
        }
        ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        // getRingtone can return null, for example when no ringtone is available; ringing is then
        // skipped without error.
        if (ringtone == null) {
            return;
        }
        ringtone.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build());
        // setLooping exists from API 28; on older devices the ringtone plays through once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ringtone.setLooping(true);
        }
        ringtone.play();
    }

    public synchronized void stopRinging() {
        if (ringtone != null) {
            ringtone.stop();
            // Dropping the reference lets the next playRinging create a new ringtone.
            ringtone = null;
        }
    }
}
