/*
 * Shows which user is logged in and offers a logout button; the presenter supplies the name
 * through showUserName and handles the logout click. Dependencies come from
 * DosellPremiumActivityModule and navigation from DosellPremiumRouter.
 */
package com.obrazo.reception.dosell.screens.premium;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.core.mvp.DosellLoadBaseActivity;
import com.obrazo.reception.dosell.screens.premium.di.DosellPremiumActivityModule;

public class DosellPremiumActivity extends DosellLoadBaseActivity<DosellPremiumContract.View, DosellPremiumViewState, DosellPremiumContract.Router, DosellPremiumContract.Presenter<DosellPremiumViewState>>
        implements DosellPremiumContract.View {

    private TextView textViewUserName;

    /**
     * Starts the screen from any Context; no extras are passed.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, DosellPremiumActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dosell_premium);
        getSupportActionBar().setTitle(R.string.dosell_premium);
        textViewUserName = findViewById(R.id.textViewUserName);
        findViewById(R.id.buttonLogout).setOnClickListener(v -> presenter.logout());
    }

    @Override
    public void showUserName(String userName) {
        // The name is formatted into the dosell_logged_in_as string rather than shown bare.
        textViewUserName.setText(getString(R.string.dosell_logged_in_as, userName));
    }

    @Override
    protected void initInjections() {
        ObrazoCore.getInstance().getApplicationComponent()
                .plus(new DosellPremiumActivityModule())
                .inject(this);
    }

    @Override
    protected DosellPremiumContract.Router initRouter() {
        // Router bound to this activity itself.
        return new DosellPremiumRouter(this);
    }
}
