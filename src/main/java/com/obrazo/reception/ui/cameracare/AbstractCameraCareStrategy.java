/*
 * Base for the camera-viewing strategies. It holds the views, the camera settings and two Handlers
 * that subclasses use for a stall watchdog and for delayed retries. It also runs the countdown
 * that bounds how long a stream is shown. The constructor sets the timer text and progress bar to
 * the viewing-window length. startPlaying counts down once per second and then calls
 * onFinishVideo, which by default calls the subclass's clear. The context field stays null until a
 * subclass sets it.
 */
package com.obrazo.reception.ui.cameracare;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrazo.reception.R;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.model.response.CameraCare;

import java.util.concurrent.TimeUnit;

public abstract class AbstractCameraCareStrategy implements CameraCareStrategy {
    @NonNull
    protected ViewGroup playerTrackView;
    @NonNull
    protected ViewGroup controlsLayout;
    @NonNull
    protected CameraCare cameraCare;
    @NonNull
    protected TextView textViewErrorMessage;
    /**
     * Both handlers use the no-argument constructor, so they post to the looper of the thread that
     * builds the object.
     */
    protected Handler watchDogVideoStreamHandler = new Handler();
    protected Handler retryHandler = new Handler();
    /**
     * The logger name comes from the runtime class, so each subclass logs under its own name plus
     * the suffix.
     */
    protected final ObrazoLogger LOG = ObrazoLogger.getLogger(getClass().getCanonicalName() + ".cameracare");
    protected int countAttemptsOfRetryPlaying;
    protected TextView textViewTimer;
    protected ProgressBar progressBar;
    protected CountDownTimer countDownTimer;
    protected Context context;

    public AbstractCameraCareStrategy(@NonNull CameraCare cameraCare,
                                      @NonNull ViewGroup playerTrackView,
                                      @NonNull TextView textViewErrorMessage,
                                      @NonNull ViewGroup controlsLayout
    ) {
        this.cameraCare = cameraCare;
        this.controlsLayout = controlsLayout;
        this.playerTrackView = playerTrackView;
        this.textViewErrorMessage = textViewErrorMessage;
        progressBar = playerTrackView.findViewById(R.id.progress);
        textViewTimer = playerTrackView.findViewById(R.id.textViewTimer);

        // The bar counts elapsed seconds from 0 up to the window length, while the text shows the
        // seconds left.
        textViewTimer.setText(String.valueOf(cameraCare.getViewingWindowShortPeriod()));
        progressBar.setMax((int) cameraCare.getViewingWindowShortPeriod());
        progressBar.setProgress(0);
    }

    /**
     * Plain concatenation with no separator added, so any slash must already be in the address or
     * in the path.
     */
    protected String getCameraVideoPath(CameraCare cameraCare, String videoPath) {
        return cameraCare.getCameraAddress()+ videoPath;
    }

    protected void startPlaying() {
        // Only one countdown exists at a time. Calls made during retries leave the running one
        // untouched; a new one can start only after stopPlaying or once it has finished.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(cameraCare.getViewingWindowShortPeriod()),TimeUnit.SECONDS.toMillis(1)) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Seconds are truncated: with a 30 s window and 27,400 ms left, the text reads
                    // 27s and the bar sits at 30 - 27 = 3.
                    textViewTimer.setText(String.format("%ss", (int) (millisUntilFinished / 1000)));
                    progressBar.setProgress((int) (cameraCare.getViewingWindowShortPeriod() - (int) (millisUntilFinished / 1000)));
                }

                @Override
                public void onFinish() {
                    // Clearing the field before onFinishVideo lets a later startPlaying create a
                    // fresh countdown.
                    countDownTimer = null;
                    textViewTimer.setText("0s");
                    progressBar.setProgress((int) cameraCare.getViewingWindowShortPeriod());
                    onFinishVideo();
                }
            }.start();
        }
    }

    protected void onFinishVideo() {
        clear();
    }

    protected void stopPlaying() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

}
