/*
 * Declares the entry points of the application's object graph. Its inject methods fill the
 * injected members of services, a broadcast receiver, the notification manager, several activities
 * and one fragment. Its plus methods each take a Dosell screen module and return a child component
 * for that screen. Callers first need a MainComponent instance, then either pass themselves to
 * inject or call plus with a new module and use the returned child component. Overloads are told
 * apart only by parameter type, so every inject target type and every plus module type must stay
 * distinct within this interface.
 */
package com.obrazo.reception.core.di;

import com.obrazo.reception.core.ObrazoForegroundService;
import com.obrazo.reception.dosell.screens.configure_dosell.activity.di.ConfigDosellActivityComponent;
import com.obrazo.reception.dosell.screens.configure_dosell.activity.di.ConfigDosellActivityModule;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.di.DosellConfigFragmentComponent;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.di.DosellConfigFragmentModule;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.di.InitialConfigDosellFragmentComponent;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.di.InitialConfigDosellFragmentModule;
import com.obrazo.reception.dosell.screens.connect_to_dosell.activity.di.ConnectToDosellActivityComponent;
import com.obrazo.reception.dosell.screens.connect_to_dosell.activity.di.ConnectToDosellActivityModule;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.di.ConnectFragmentComponent;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.di.ConnectFragmentModule;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.already_configured.di.ConfirmAlreadyConfiguredFragmentComponent;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.already_configured.di.ConfirmAlreadyConfiguredFragmentModule;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.not_configured_yet.di.ConfirmNotConfiguredFragmentComponent;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.not_configured_yet.di.ConfirmNotConfiguredFragmentModule;
import com.obrazo.reception.dosell.screens.fill_medication.activity.di.FillMedicationComponent;
import com.obrazo.reception.dosell.screens.fill_medication.activity.di.FillMedicationModule;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_name.di.FillMedicationConfirmNameComponent;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_name.di.FillMedicationConfirmNameModule;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet.di.ConfirmRemoveEmptySatchetComponent;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet.di.ConfirmRemoveEmptySatchetModule;
import com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.di.EnterDateLastSatchetComponent;
import com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.di.EnterDateLastSatchetModule;
import com.obrazo.reception.dosell.screens.fill_medication.instructions.di.FillMedicationInstructionsComponent;
import com.obrazo.reception.dosell.screens.fill_medication.instructions.di.FillMedicationInstructionsModule;
import com.obrazo.reception.dosell.screens.fill_medication.load_strip.di.LoadStripComponent;
import com.obrazo.reception.dosell.screens.fill_medication.load_strip.di.LoadStripModule;
import com.obrazo.reception.dosell.screens.fill_medication.select_operation.di.FMSelectOperationComponent;
import com.obrazo.reception.dosell.screens.fill_medication.select_operation.di.FMSelectOperationModule;
import com.obrazo.reception.dosell.screens.instructions.di.InstructionsFragmentComponent;
import com.obrazo.reception.dosell.screens.instructions.di.InstructionsFragmentModule;
import com.obrazo.reception.dosell.screens.manuals.activity.di.ManualsActivityComponent;
import com.obrazo.reception.dosell.screens.manuals.activity.di.ManualsActivityModule;
import com.obrazo.reception.dosell.screens.manuals.main.di.ManualsFragmentComponent;
import com.obrazo.reception.dosell.screens.manuals.main.di.ManualsFragmentModule;
import com.obrazo.reception.dosell.screens.menu.di.DosellMenuActivityComponent;
import com.obrazo.reception.dosell.screens.menu.di.DosellMenuActivityModule;
import com.obrazo.reception.dosell.screens.menu.main.di.DosellMenuFragmentComponent;
import com.obrazo.reception.dosell.screens.menu.main.di.DosellMenuFragmentModule;
import com.obrazo.reception.dosell.screens.open_hatch.di.OpenHatchComponent;
import com.obrazo.reception.dosell.screens.open_hatch.di.OpenHatchModule;
import com.obrazo.reception.dosell.screens.premium.di.DosellPremiumActivityComponent;
import com.obrazo.reception.dosell.screens.premium.di.DosellPremiumActivityModule;
import com.obrazo.reception.notification.AlarmNotificationBroadcastReceiver;
import com.obrazo.reception.notification.ObrazoNotificationManager;
import com.obrazo.reception.twilio.TwilioNotificationService;
import com.obrazo.reception.ui.activity.AlarmActivity;
import com.obrazo.reception.ui.activity.BaseLoginActivity;
import com.obrazo.reception.ui.activity.MainActivity;
import com.obrazo.reception.ui.activity.NFCActivity;
import com.obrazo.reception.ui.fragment.SelectRespondentGroupFragment;

public interface MainComponent {

    /**
     * Members are injected for the declared parameter type. By Dagger's rule, passing a subclass
     * instance through one of these overloads fills only the fields declared on the parameter type
     * and its supertypes, not those the subclass adds.
     */
    void inject(ObrazoForegroundService service);

    /**
     * The platform creates broadcast receivers, services and activities itself, so their
     * dependencies are pushed into fields through these methods after creation rather than through
     * constructors.
     */
    void inject(AlarmNotificationBroadcastReceiver receiver);

    void inject(ObrazoNotificationManager manager);

    void inject(TwilioNotificationService service);

    void inject(AlarmActivity target);

    /**
     * BaseLoginActivity is a base type. A subclass that adds injected fields of its own needs its
     * own inject overload here, or those extra fields stay unset.
     */
    void inject(BaseLoginActivity target);

    void inject(MainActivity target);

    void inject(NFCActivity target);

    /**
     * Each plus call builds a new child component from the supplied module, and that child also
     * sees every binding this component exposes. Calling plus twice gives two independent child
     * components.
     */
    ConfigDosellActivityComponent plus(ConfigDosellActivityModule module);

    DosellConfigFragmentComponent plus(DosellConfigFragmentModule module);

    InitialConfigDosellFragmentComponent plus(InitialConfigDosellFragmentModule module);

    ConnectToDosellActivityComponent plus(ConnectToDosellActivityModule module);

    ConnectFragmentComponent plus(ConnectFragmentModule module);

    ConfirmAlreadyConfiguredFragmentComponent plus(ConfirmAlreadyConfiguredFragmentModule module);

    ConfirmNotConfiguredFragmentComponent plus(ConfirmNotConfiguredFragmentModule module);

    /**
     * The fill-medication flow has one activity-level child component and six step-level ones:
     * confirm name, remove empty satchet, last satchet date, instructions, load strip and select
     * operation. All of them are declared here on the root.
     */
    FillMedicationComponent plus(FillMedicationModule module);

    FillMedicationConfirmNameComponent plus(FillMedicationConfirmNameModule module);

    ConfirmRemoveEmptySatchetComponent plus(ConfirmRemoveEmptySatchetModule module);

    EnterDateLastSatchetComponent plus(EnterDateLastSatchetModule module);

    FillMedicationInstructionsComponent plus(FillMedicationInstructionsModule module);

    LoadStripComponent plus(LoadStripModule module);

    FMSelectOperationComponent plus(FMSelectOperationModule module);

    /**
     * InstructionsFragmentComponent is separate from FillMedicationInstructionsComponent above.
     * Their different module types are what keep the two plus overloads apart.
     */
    InstructionsFragmentComponent plus(InstructionsFragmentModule module);

    ManualsActivityComponent plus(ManualsActivityModule module);

    ManualsFragmentComponent plus(ManualsFragmentModule module);

    DosellMenuActivityComponent plus(DosellMenuActivityModule module);

    DosellMenuFragmentComponent plus(DosellMenuFragmentModule module);

    OpenHatchComponent plus(OpenHatchModule module);

    DosellPremiumActivityComponent plus(DosellPremiumActivityModule module);

    /**
     * This inject target is a fragment, unlike the others. It is declared after the plus methods,
     * and order within the interface has no effect on resolution.
     */
    void inject(SelectRespondentGroupFragment selectRespondentGroupFragment);
}
