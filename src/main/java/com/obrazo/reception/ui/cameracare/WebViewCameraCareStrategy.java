/*
 * Shows an MJPEG camera feed by loading its URL in a WebView, with a stall watchdog, delayed
 * retries and the shared countdown. initializePlayer inflates the layout, installs the chrome and
 * page clients, sets up the WebView and calls start. onPageStarted counts as success. Load, HTTP
 * and SSL errors, network errors and a watchdog timeout all go to handleError, which retries
 * through start or gives up. clear stops loading, replaces both clients with plain ones, stops the
 * countdown and blanks the page, so no further custom callbacks arrive until initializePlayer runs
 * again.
 */
package com.obrazo.reception.ui.cameracare;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.response.CameraCare;
import com.obrazo.reception.util.NetworkHelper;

import java.util.concurrent.TimeUnit;

public class WebViewCameraCareStrategy extends AbstractCameraCareStrategy {

    private WebView webView;
    private ImageView imgPlayOff;
    /**
     * Spinner shown while the page loads, separate from the base class's countdown progress bar.
     */
    private ProgressBar progressBarVideo;

    public WebViewCameraCareStrategy(@NonNull CameraCare cameraCare,
                                     @NonNull ViewGroup playerTrackView,
                                     @NonNull TextView textViewErrorMessage,
                                     @NonNull ViewGroup controlsLayout) {
        super(cameraCare, playerTrackView, textViewErrorMessage, controlsLayout);
    }

    @Override
    public void initializePlayer(Context context, ViewGroup container, @ColorInt int progressColor) {
        // start loads at once only at count 0, so a stale count would make the first load wait a
        // full timeout.
        countAttemptsOfRetryPlaying = 0;//IMPORTANT
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.camera_care_webview, container, true);
        webView = view.findViewById(R.id.webView);
        imgPlayOff = view.findViewById(R.id.imgPlayOff);
        progressBarVideo = view.findViewById(R.id.progress_wheel);
        // setIndeterminateTintList exists from API 21, so older devices keep the default spinner
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBarVideo.setIndeterminateTintList(ColorStateList.valueOf(progressColor));
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LOG.trace("onProgressChanged, newProgress:" + newProgress);
            }

            @Nullable
            @Override
            public View getVideoLoadingProgressView() {
                return super.getVideoLoadingProgressView();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                LOG.trace("shouldOverrideUrlLoading");
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LOG.trace("onPageStarted");
                // Page start counts as playback: the watchdog is cancelled and the controls are
                // shown. An error page starts too, so the retry budget is kept.
                watchDogVideoStreamHandler.removeCallbacksAndMessages(null);
                textViewErrorMessage.setVisibility(View.GONE);
                progressBarVideo.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LOG.trace("onPageFinished");
            }

            @Override

            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                LOG.trace("onLoadResource, url:" + url);
            }

            // This callback fires for sub-resources as well as the main page, so any failed
            // resource request starts the error path.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                LOG.trace("onReceivedError, error:" + error);
                super.onReceivedError(view, request, error);
                handleError();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Any HTTP error status, on any resource, takes the same path as a load error.
                LOG.trace("onReceivedHttpError, error:" + errorResponse);
                super.onReceivedHttpError(view, request, errorResponse);
                handleError();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LOG.trace("onReceivedSslError, error:" + error);
                // During an Espresso test run the load goes on despite the certificate error.
                // Otherwise the default handler cancels the load and the error path runs.
                if (ObrazoCore.getInstance().isRunningEspressoTest()) {
                    handler.proceed(); // Ignore SSL certificate errors
                } else {
                    super.onReceivedSslError(view, handler, error);
                    handleError();
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, @Nullable String account, String args) {
                super.onReceivedLoginRequest(view, realm, account, args);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                LOG.trace("onRenderProcessGone");
                return super.onRenderProcessGone(view, detail);
            }
        });
        webView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Overview mode with a wide viewport scales the page to the view's width. Pinch zoom stays
        // available while the on-screen zoom buttons are hidden.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        textViewErrorMessage.setVisibility(View.GONE);

        start();
    }

    @Override
    public void clear() {
        LOG.trace("clear");
        // Cancelling both handlers first keeps a pending retry or watchdog from reloading the page
        // after it is cleared.
        retryHandler.removeCallbacksAndMessages(null);
        watchDogVideoStreamHandler.removeCallbacksAndMessages(null);
        controlsLayout.setVisibility(View.GONE);
        webView.stopLoading();
        // Order matters here. The clients are swapped out before the blank load, so that load
        // cannot reach onPageStarted nor trigger handleError. The custom clients come back only
        // through initializePlayer.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        stopPlaying();
        // Loading empty data replaces the last frame with a blank page.
        webView.loadData("", "", "UTF-8");
        progressBarVideo.setVisibility(View.GONE);
    }

    @Override
    public void onNetworkError() {
        LOG.trace("onNetworkError");
        handleError();
    }

    @Override
    protected void onFinishVideo() {
        super.onFinishVideo();
        // A nonzero count at countdown end means the window closed during a retry wait or load, so
        // the error text says why.
        if (countAttemptsOfRetryPlaying > 0) {
            if (!NetworkHelper.isConnected(context)) {
                textViewErrorMessage.setText(R.string.notification_error_no_connection);
            } else {
                textViewErrorMessage.setText(R.string.camera_care_mjpeg_error_stream);
            }
        }
    }

    private void handleError() {
        LOG.trace("handleError");
        controlsLayout.setVisibility(View.GONE);
        watchDogVideoStreamHandler.removeCallbacksAndMessages(null);
        progressBarVideo.setVisibility(View.GONE);
        // Halts the failing load before the view is retried or cleared.
        webView.stopLoading();
        textViewErrorMessage.setVisibility(View.VISIBLE);
        // Without a connection there is no retry: the off image replaces the player area and
        // everything is cleared.
        if (!NetworkHelper.isConnected(context)) {
            textViewErrorMessage.setText(R.string.notification_error_no_connection);
            imgPlayOff.setVisibility(View.VISIBLE);
            playerTrackView.setVisibility(View.GONE);
            clear();
            stopPlaying();
        } else {
            // One more attempt than the setting is allowed. With 1 retry, errors at counts 0 and 1
            // retry, and the third error gives up.
            if (cameraCare.getVideoPlaybackNumRetries() >= countAttemptsOfRetryPlaying) {
                textViewErrorMessage.setText(R.string.camera_care_error_stream_retry);
                countAttemptsOfRetryPlaying++;
                // start now sees a count above 0, so it waits a full timeout before reloading.
                start();
            } else {
                textViewErrorMessage.setText(R.string.camera_care_mjpeg_error_stream);
                imgPlayOff.setVisibility(View.VISIBLE);
                playerTrackView.setVisibility(View.GONE);
                clear();
                stopPlaying();
            }
        }
    }

    private void start() {
        LOG.trace("start");
        retryHandler.removeCallbacksAndMessages(null);
        controlsLayout.setVisibility(View.GONE);
        imgPlayOff.setVisibility(View.GONE);
        // The spinner stays until onPageStarted or an error hides it.
        progressBarVideo.setVisibility(View.VISIBLE);
        playerTrackView.setVisibility(View.VISIBLE);
        // Only the first attempt loads at once, and retries wait one timeout. The watchdog for a
        // retry is armed when the delayed load begins, not when it is scheduled. With a timeout of
        // 0 the retry is posted with no delay and no watchdog.
        if (countAttemptsOfRetryPlaying == 0) {
            LOG.trace("start loadUrl");
            if (cameraCare.getVideoPlaybackTimeout() > 0) {
                LOG.trace("schedule WatchDog");
                watchDogVideoStreamHandler.postDelayed(this::handleError, TimeUnit.SECONDS.toMillis(cameraCare.getVideoPlaybackTimeout()));
            }
            webView.loadUrl(getCameraVideoPath(cameraCare, cameraCare.getMjpegPath()));
        } else {
            retryHandler.postDelayed(() -> {
                LOG.trace("start loadUrl");
                if (cameraCare.getVideoPlaybackTimeout() > 0) {
                    LOG.trace("schedule WatchDog");
                    watchDogVideoStreamHandler.postDelayed(this::handleError, TimeUnit.SECONDS.toMillis(cameraCare.getVideoPlaybackTimeout()));
                }
                webView.loadUrl(getCameraVideoPath(cameraCare, cameraCare.getMjpegPath()));
            }, TimeUnit.SECONDS.toMillis(cameraCare.getVideoPlaybackTimeout()));
        }
        // On retries the countdown from the first attempt is left running, so every attempt shares
        // one viewing window.
        startPlaying();
    }
}
