package com.obrazo.reception.ui.activity;

import android.os.Bundle;

import com.obrazo.reception.core.ObrazoCore;

/**
 * The launcher: the login form, or straight on to the next screen when the user is logged in.
 */
public class LoginActivity extends BaseLoginActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// BaseLoginActivity.onCreate may go on to the main screen at once, through the injected
		// router.
		ObrazoCore.getInstance().getApplicationComponent().inject(this);
		super.onCreate(savedInstanceState);
	}
}
