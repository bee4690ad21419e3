/*
 * Shows DeveloperFragment, created with false, under a toolbar whose Up button finishes the
 * screen.
 */
package com.obrazo.reception.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.obrazo.reception.R;
import com.obrazo.reception.ui.fragment.DeveloperFragment;

/**
 * The developer settings, opened from the login form (before anyone is logged in).
 */
public class DeveloperActivity extends BaseNFCActivity {

	public static void start(Context context) {
		context.startActivity(new Intent(context, DeveloperActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off the base class's logged-in check for this screen. It is set after
		// super.onCreate, so only checks the base runs later see false.
		needCheckUserIsLoggedIn = false;
		setContentView(R.layout.activity_fragment_container);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_developer);
		// Adds the fragment only on first creation; after recreation the fragment manager brings
		// back the existing one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, DeveloperFragment.newInstance(false), DeveloperFragment.class.getName())
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
