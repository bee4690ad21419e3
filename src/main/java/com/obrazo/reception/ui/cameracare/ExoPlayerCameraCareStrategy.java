/*
 * Plays the camera's WebM or HLS stream with ExoPlayer, clipped to the viewing window, and retries
 * when it fails. initializePlayer inflates the layout, resets the attempt count and calls start.
 * start builds a new player, arms a watchdog and starts the shared countdown. Player errors,
 * network errors and a watchdog that fires before the player reaches READY all go to handleError,
 * which either posts a delayed start or gives up and shows the off image. Reaching READY resets
 * the attempt count and cancels the watchdog, and clear releases the player and drops all pending
 * posts.
 */
package com.obrazo.reception.ui.cameracare;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.obrazo.reception.R;
import com.obrazo.reception.model.response.CameraCare;
import com.obrazo.reception.util.NetworkHelper;

import java.util.concurrent.TimeUnit;

public class ExoPlayerCameraCareStrategy extends AbstractCameraCareStrategy {
    /**
     * Null after clear; start replaces it with a new instance on each attempt.
     */
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private ImageView imgPlayOff;

    public ExoPlayerCameraCareStrategy(@NonNull CameraCare cameraCare,
                                       @NonNull ViewGroup playerTrackView,
                                       @NonNull TextView textViewErrorMessage,
                                       @NonNull ViewGroup controlsLayout
    ) {
        super(cameraCare, playerTrackView, textViewErrorMessage, controlsLayout);
    }

    @Override
    public void initializePlayer(Context context, ViewGroup container, @ColorInt int progressColor) {
        textViewErrorMessage.setVisibility(View.GONE);
        // A count left over from an earlier session would make start clear first and would shrink
        // this session's retry budget.
        countAttemptsOfRetryPlaying = 0;//IMPORTANT
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.camera_care_exoplayer, container, true);
        playerView = view.findViewById(R.id.player_view);
        imgPlayOff = view.findViewById(R.id.imgPlayOff);
        start();
    }

    @Override
    public void clear() {
        LOG.trace("clear");
        retryHandler.removeCallbacksAndMessages(null);
        watchDogVideoStreamHandler.removeCallbacksAndMessages(null);
        if (player != null) {
            // stop(true) resets the player's state and media before release frees it. Nulling the
            // field makes a second clear a no-op for the player.
            player.stop(true);
            player.release();
            player = null;
        }
    }

    @Override
    public void onNetworkError() {
        LOG.trace("onNetworkError");
        handleError();
    }

    @Override
    protected void onFinishVideo() {
        super.onFinishVideo();
        // After the countdown ends, a nonzero count means the window closed while still retrying,
        // so the error text names the cause.
        if (countAttemptsOfRetryPlaying > 0) {
            if (!NetworkHelper.isConnected(context)) {
                textViewErrorMessage.setText(R.string.notification_error_no_connection);
            } else {
                textViewErrorMessage.setText(R.string.camera_care_error_stream);
            }
        }
    }

    private void handleError() {
        LOG.trace("handleError");
        watchDogVideoStreamHandler.removeCallbacksAndMessages(null);
        controlsLayout.setVisibility(View.GONE);
        textViewErrorMessage.setVisibility(View.VISIBLE);
        if (!NetworkHelper.isConnected(context)) {
            clear();
            textViewErrorMessage.setText(R.string.notification_error_no_connection);
            imgPlayOff.setVisibility(View.VISIBLE);
            playerTrackView.setVisibility(View.GONE);
            stopPlaying();
        } else {
            // The check allows one more attempt than the retry setting. With 2 retries, errors at
            // counts 0, 1 and 2 each retry, and the fourth error, at count 3, gives up.
            if (cameraCare.getVideoPlaybackNumRetries() >= countAttemptsOfRetryPlaying) {
                textViewErrorMessage.setText(R.string.camera_care_error_stream_retry);
                countAttemptsOfRetryPlaying++;
                // The delay reuses the playback timeout, so with a timeout of 0 the retry is
                // posted with no delay.
                retryHandler.postDelayed(this::start, TimeUnit.SECONDS.toMillis(cameraCare.getVideoPlaybackTimeout()));
            } else {
                clear();
                textViewErrorMessage.setText(R.string.camera_care_error_stream);
                imgPlayOff.setVisibility(View.VISIBLE);
                playerTrackView.setVisibility(View.GONE);
                stopPlaying();
            }
        }
    }

    private void start() {
        LOG.trace("start loadUrl");
        // On a retry the previous player is released before a new one is built, so only one player
        // is held at a time.
        if (countAttemptsOfRetryPlaying > 0) {
            clear();
        }
        retryHandler.removeCallbacksAndMessages(null);
        controlsLayout.setVisibility(View.GONE);
        imgPlayOff.setVisibility(View.GONE);
        playerTrackView.setVisibility(View.VISIBLE);
        // With a timeout of 0 or less no watchdog is armed. A stream that never reaches READY and
        // never errors is then stopped only by the countdown.
        if (cameraCare.getVideoPlaybackTimeout() > 0) {
            watchDogVideoStreamHandler.postDelayed(this::handleError, TimeUnit.SECONDS.toMillis(cameraCare.getVideoPlaybackTimeout()));
        }
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        this.player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
        playerView.setPlayer(player);
        DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "skyresponse"));
        BaseMediaSource source;
        // A non-empty WebM path takes priority; otherwise the HLS path is used.
        if (!TextUtils.isEmpty(cameraCare.getWebmPath())) {
            source = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(getCameraVideoPath(cameraCare, cameraCare.getWebmPath())));
        } else {
            source = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(getCameraVideoPath(cameraCare, cameraCare.getHlsPath())));
        }
        // The clip end is in microseconds, so a 30 s window becomes 30,000,000 and the media stops
        // at the window length.
        ClippingMediaSource clippingMediaSource = new ClippingMediaSource(source, TimeUnit.SECONDS.toMicros(cameraCare.getViewingWindowShortPeriod()));
        // Both flags reset position and state, so each attempt starts from the beginning of the
        // stream.
        player.prepare(clippingMediaSource, true, true);
        player.setPlayWhenReady(true);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                LOG.trace("onPlayerStateChanged, playWhenReady:" + playWhenReady + ",playbackState:" + playbackState);
                // READY means playback can proceed, so the retry budget is restored and the
                // watchdog cancelled.
                if (playbackState == Player.STATE_READY) {
                    countAttemptsOfRetryPlaying = 0;
                    watchDogVideoStreamHandler.removeCallbacksAndMessages(null);
                    controlsLayout.setVisibility(View.VISIBLE);
                    textViewErrorMessage.setVisibility(View.GONE);
                } else if (playbackState == Player.STATE_ENDED || playbackState == Player.STATE_IDLE) {
                    controlsLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                LOG.trace("onPlayerError error:" + error);
                handleError();
            }
        });
        // On a retry the countdown from the first attempt keeps running, so all attempts share one
        // viewing window.
        startPlaying();
    }
}
