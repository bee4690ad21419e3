/*
 * Turns the picked day into its start in epoch millis through the interactor and lets the
 * interactor judge that value. It then either reports an error on the view or passes the millis to
 * the router. The error message formats the same millis through DosellInfoMapper.
 */
package com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet;

import com.obrazo.reception.R;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.interactor.EnterDateLastSatchetInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPBasePresenter;
import com.strikersoft.mvp_template.MVPResourceManager;

/**
 * The user enters the date printed on the last sachet of the strip.
 */
public class EnterDateLastSatchetPresenter<S extends EnterDateLastSatchetContract.ViewState>
        extends MVPBasePresenter<EnterDateLastSatchetContract.View, S, EnterDateLastSatchetContract.Router>
        implements EnterDateLastSatchetContract.Presenter<S> {

    private MVPResourceManager resourceManager;
    private DosellInfoMapper dosellInfoMapper;
    private RxSchedulersAbs rxSchedulers;
    private EnterDateLastSatchetInteractor interactor;

    public EnterDateLastSatchetPresenter(S viewState, MVPResourceManager resourceManager, DosellInfoMapper dosellInfoMapper,
                                         RxSchedulersAbs rxSchedulers, EnterDateLastSatchetInteractor interactor) {
        super(viewState);
        this.resourceManager = resourceManager;
        this.dosellInfoMapper = dosellInfoMapper;
        this.rxSchedulers = rxSchedulers;
        this.interactor = interactor;
    }

    @Override
    public void confirmDate(int year, int month, int dayOfMonth) {
        // The day start is computed before validation, so the check and the routed value use the
        // same millis.
        long date = interactor.getDayStart(year, month, dayOfMonth);
        if (!interactor.isValidLastSatchetDate(date)) {
            if (isViewAttached()) {
                // The rejected date itself, formatted by getLastDispensingDate, is inserted into
                // the error string.
                getView().showDateError(resourceManager.getString(R.string.dosell_last_satchet_date_invalid,
                        dosellInfoMapper.getLastDispensingDate(date)));
            }
        } else if (isRouterAttached()) {
            // Only a date that passes validation reaches the router; with no router attached, the
            // press is dropped.
            getRouter().forward(date);
        }
    }
}
