/*
 * Plays the URL from the Intent in a PlayerView, starting as soon as it is ready. The player
 * exists only between onStart and onStop: it is built fresh in onStart and released in onStop.
 * startPosition carries the playback position across that gap and, through the saved state bundle,
 * across recreation.
 */
package com.obrazo.reception.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.obrazo.reception.R;

/**
 * Plays a video from a URL full screen, with the player's own controls.
 */
public class VideoActivity extends BaseNFCActivity {

	private static final String EXTRA_URL = VideoActivity.class.getCanonicalName() + ".extra.URL";
	private static final String KEY_POSITION = "KEY_POSITION";

	private SimpleExoPlayer player;
	private PlayerView playerView;
	/**
	 * Milliseconds into the media where the next player starts; zero on a fresh launch.
	 */
	private long startPosition;

	public static void start(Context context, String url) {
		Intent intent = new Intent(context, VideoActivity.class);
		intent.putExtra(EXTRA_URL, url);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		playerView = findViewById(R.id.player_view);
		if (savedInstanceState != null) {
			startPosition = savedInstanceState.getLong(KEY_POSITION);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		player = new SimpleExoPlayer.Builder(this).build();
		playerView.setPlayer(player);
		player.setMediaItem(MediaItem.fromUri(Uri.parse(getIntent().getStringExtra(EXTRA_URL))), startPosition);
		player.setPlayWhenReady(true);
		player.prepare();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (player != null) {
			// The position is read before release, since a released player can no longer report
			// it.
			startPosition = player.getCurrentPosition();
			playerView.setPlayer(null);
			player.release();
			player = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// If the player was already released, the position kept in onStop is saved instead.
		outState.putLong(KEY_POSITION, player != null ? player.getCurrentPosition() : startPosition);
	}
}
