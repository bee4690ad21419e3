package com.obrazo.reception.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.obrazo.reception.R;

/**
 * The Room mode's lock screen, shown after the alarm list was left idle. Unlocking returns to the
 * screen below it.
 */
public class LockScreenActivity extends BaseNFCActivity {

	public static void start(Context context) {
		Intent intent = new Intent(context, LockScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_screen);
		Button buttonUnlock = findViewById(R.id.buttonUnlock);
		buttonUnlock.setOnClickListener(v -> finish());
	}
}
