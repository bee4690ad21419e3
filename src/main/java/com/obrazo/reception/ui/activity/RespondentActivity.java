/*
 * Shows RespondentFragment for the respondent server id passed in the Intent, and reacts to two
 * bus events. A ShowMapEvent with an inner id swaps in that respondent's map on the back stack. A
 * RespondedPressedEvent for the same respondent pops the back stack, while one for another
 * non-empty id opens a new RespondentActivity on top.
 */
package com.obrazo.reception.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.obrazo.reception.R;
import com.obrazo.reception.ui.events.RespondedPressedEvent;
import com.obrazo.reception.ui.events.ShowMapEvent;
import com.obrazo.reception.ui.fragment.ObrazoMapFragment;
import com.obrazo.reception.ui.fragment.RespondentFragment;

/**
 * Shows one respondent, and the respondent's map on request.
 */
public class RespondentActivity extends BaseNFCActivity {

	private static final String EXTRA_RESPONDENT_ID = RespondentActivity.class.getCanonicalName() + ".extra.RESPONDENT_ID";

	/**
	 * Kept so bus events can be compared against the respondent this screen shows.
	 */
	private String respondentServerId;

	public static void start(Context context, String respondentServerId) {
		Intent intent = new Intent(context, RespondentActivity.class);
		intent.putExtra(EXTRA_RESPONDENT_ID, respondentServerId);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		respondentServerId = getIntent().getStringExtra(EXTRA_RESPONDENT_ID);
		setContentView(R.layout.activity_fragment_container);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, RespondentFragment.newInstance(respondentServerId),
							RespondentFragment.class.getName())
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up behaves like Back, so from the map it first returns to the respondent details
			// before leaving the screen.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBusEvent(Object event) {
		super.onBusEvent(event);
		if (event instanceof ShowMapEvent && ((ShowMapEvent) event).getRespondentInnerId() != null) {
			// commitAllowingStateLoss lets the swap go through even when the event arrives after
			// state was saved; the cost is that the change is lost if the activity is then
			// recreated.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame,
							ObrazoMapFragment.newInstanceForRespondent(((ShowMapEvent) event).getRespondentInnerId()),
							ObrazoMapFragment.class.getName())
					.addToBackStack(null)
					.commitAllowingStateLoss();
		} else if (event instanceof RespondedPressedEvent) {
			String serverId = ((RespondedPressedEvent) event).getRespondentServerId();
			// E.g. with respondentServerId "R1", an event for "R1" pops the map off the back
			// stack, one for "R2" starts a new screen, and an empty id does nothing.
			if (TextUtils.equals(serverId, respondentServerId)) {
				getSupportFragmentManager().popBackStack();
			} else if (!TextUtils.isEmpty(serverId)) {
				start(this, serverId);
			}
		}
	}
}
