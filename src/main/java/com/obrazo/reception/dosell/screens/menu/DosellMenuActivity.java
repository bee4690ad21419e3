/*
 * Activity that hosts the dispenser menu in the shared container layout, adds the menu fragment on
 * first creation and offers an options menu item that opens another screen through the presenter.
 * Back pops pushed fragments first and only at the root asks the presenter to end the workflow. A
 * positive answer on the error dialog goes to the presenter, which also ends the workflow. Dagger
 * injects the presenter, and the router can open that screen or finish the activity.
 */
package com.obrazo.reception.dosell.screens.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.core.mvp.DosellLoadBaseActivity;
import com.obrazo.reception.dosell.screens.menu.di.DosellMenuActivityModule;
import com.obrazo.reception.dosell.screens.menu.main.DosellMenuFragment;

/**
 * Hosts the dispenser menu and the hatch screen opened from it.
 */
public class DosellMenuActivity extends DosellLoadBaseActivity<DosellMenuContract.View, DosellMenuViewState, DosellMenuContract.Router, DosellMenuContract.Presenter<DosellMenuViewState>>
        implements DosellMenuContract.View {

    public static void start(Context context) {
        context.startActivity(new Intent(context, DosellMenuActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dosell_container);
        // Only on a fresh start, so a recreated activity keeps its restored fragments instead of
        // getting a second menu.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.dosellContainer, new DosellMenuFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dosell_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only this item is handled here, and other items go to the base class.
        if (item.getItemId() == R.id.menu_dosell_premium) {
            presenter.openPremium();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // For example, with one pushed screen the count is 1, so back pops it and the workflow
        // continues; at count 0 the presenter disconnects and closes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            presenter.backPressed();
        }
    }

    @Override
    public void onIconMessageDialogPositive(String tag) {
        // Other dialog tags are ignored, so only the error dialog ends the workflow.
        if (TextUtils.equals(tag, DIALOG_ERROR)) {
            presenter.confirmConnectionLost();
        }
    }

    @Override
    protected void initInjections() {
        // Each injection uses a new module, which yields a new presenter and a new menu
        // interactor.
        ObrazoCore.getInstance().getApplicationComponent()
                .plus(new DosellMenuActivityModule())
                .inject(this);
    }

    @Override
    protected DosellMenuContract.Router initRouter() {
        return new DosellMenuRouter(this);
    }
}
