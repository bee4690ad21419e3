/*
 * Shows a date picker for the last sachet's date and sends its year, month and day to the
 * presenter when confirm is pressed. The presenter answers either by calling showDateError, which
 * reveals an error text, or by routing on. The fragment does no date checking of its own.
 */
package com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.di.EnterDateLastSatchetModule;
import com.strikersoft.mvp_template.MVPBaseFragment;

public class EnterDateLastSatchetFragment extends MVPBaseFragment<EnterDateLastSatchetContract.View, EnterDateLastSatchetViewState, EnterDateLastSatchetContract.Router, EnterDateLastSatchetContract.Presenter<EnterDateLastSatchetViewState>>
        implements EnterDateLastSatchetContract.View {

    /**
     * Kept in a field so the click listener can read the current selection.
     */
    private DatePicker datePickerLastSatchet;
    private TextView textViewDateError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_date_last_satchet, container, false);
        datePickerLastSatchet = view.findViewById(R.id.datePickerLastSatchet);
        textViewDateError = view.findViewById(R.id.textViewDateError);
        // The values are read from the picker when the button is pressed, not when the view is
        // created.
        view.findViewById(R.id.buttonConfirm).setOnClickListener(v -> presenter.confirmDate(
                datePickerLastSatchet.getYear(), datePickerLastSatchet.getMonth(), datePickerLastSatchet.getDayOfMonth()));
        return view;
    }

    @Override
    public void showDateError(String message) {
        // Replaces any earlier message before the text view is made visible.
        textViewDateError.setText(message);
        textViewDateError.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initInjections() {
        ObrazoCore.getInstance().getApplicationComponent()
                .plus(new EnterDateLastSatchetModule())
                .inject(this);
    }

    @Override
    protected EnterDateLastSatchetContract.Router initRouter() {
        return new EnterDateLastSatchetRouter(getActivity());
    }
}
