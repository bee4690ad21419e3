/*
 * Hosts the load-strip screen. newInstance carries the last-sachet date in the arguments, onCreate
 * passes it to the presenter before the view attaches, and onCreateView wires the message text and
 * the confirm button. Confirm starts the presenter's write and status check. The positive button
 * of the error dialog goes back to the presenter, which decides whether the user stays or leaves.
 */
package com.obrazo.reception.dosell.screens.fill_medication.load_strip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.core.mvp.DosellLoadBaseFragment;
import com.obrazo.reception.dosell.screens.fill_medication.load_strip.di.LoadStripModule;

public class LoadStripFragment extends DosellLoadBaseFragment<LoadStripContract.View, LoadStripViewState, LoadStripContract.Router, LoadStripContract.Presenter<LoadStripViewState>>
        implements LoadStripContract.View {

    private static final String ARG_LAST_SATCHET_DATE = "ARG_LAST_SATCHET_DATE";

    private TextView textViewLoadStrip;

    /**
     * lastSatchetDate is the epoch millis of a day, or 0 when no date was entered; for 0 the
     * presenter skips the write.
     */
    public static LoadStripFragment newInstance(long lastSatchetDate) {
        LoadStripFragment fragment = new LoadStripFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_LAST_SATCHET_DATE, lastSatchetDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLong gives 0 when the key is absent, and the presenter reads 0 as no date.
        presenter.setLastSatchetDate(requireArguments().getLong(ARG_LAST_SATCHET_DATE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_load_strip, container, false);
        textViewLoadStrip = view.findViewById(R.id.textViewLoadStrip);
        view.findViewById(R.id.buttonConfirm).setOnClickListener(v -> presenter.stripLoaded());
        return view;
    }

    @Override
    public void showMessage(String message) {
        textViewLoadStrip.setText(message);
    }

    @Override
    public void onIconMessageDialogPositive(String tag) {
        // Only the error dialog reaches the presenter; positive presses on any other dialog are
        // ignored here. TextUtils.equals accepts a null tag.
        if (TextUtils.equals(tag, DIALOG_ERROR)) {
            presenter.pressedErrorDialogPositiveButton();
        }
    }

    @Override
    protected void initInjections() {
        ObrazoCore.getInstance().getApplicationComponent()
                .plus(new LoadStripModule())
                .inject(this);
    }

    @Override
    protected LoadStripContract.Router initRouter() {
        return new LoadStripRouter(getActivity());
    }
}
