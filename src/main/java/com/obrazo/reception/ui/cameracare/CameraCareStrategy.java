package com.obrazo.reception.ui.cameracare;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;

/**
 * A way of playing a camera stream inside the camera screen.
 */
public interface CameraCareStrategy {

	/**
	 * Inflates the player into the container and starts playing.
	 */
	void initializePlayer(Context context, ViewGroup container, @ColorInt int progressColor);

	/**
	 * Stops playing and releases the player.
	 */
	void clear();

	/**
	 * Called when the network connection is lost.
	 */
	void onNetworkError();
}
