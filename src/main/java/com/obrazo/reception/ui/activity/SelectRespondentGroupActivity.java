/*
 * Hosts SelectRespondentGroupFragment, created with true, under a titled toolbar with no Up
 * button.
 */
package com.obrazo.reception.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.obrazo.reception.R;
import com.obrazo.reception.ui.fragment.SelectRespondentGroupFragment;

/**
 * The choice of respondent groups after login, before the main screen opens.
 */
public class SelectRespondentGroupActivity extends BaseNFCActivity {

	public static void start(Context context) {
		Intent intent = new Intent(context, SelectRespondentGroupActivity.class);
		// A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity,
		// e.g. when start is called from a service or the application.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.my_groups);
		// First creation only; on recreation the fragment manager restores the fragment, and
		// replacing it here would throw away the restored instance and its state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, SelectRespondentGroupFragment.newInstance(true),
							SelectRespondentGroupFragment.class.getName())
					.commit();
		}
	}
}
