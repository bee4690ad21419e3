/*
 * Stand-in for ExoPlayer's ExoPlayerFactory, which was removed in 2.12 (the served ExoPlayer is
 * 2.14.2). newSimpleInstance hands on to SimpleExoPlayer.Builder of the served library.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
    }
}
