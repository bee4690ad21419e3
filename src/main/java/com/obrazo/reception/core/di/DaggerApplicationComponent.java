/*
 * Builds the app's object graph and injects it into activities, fragments, services and receivers.
 * A Builder collects module objects, and the constructor wires providers that create shared
 * objects once, on first use, and then hand out the same instance. Each root inject method copies
 * routers or a drawer menu provider into its target. Each plus method returns a screen component
 * that keeps its own screen module but reads the root's shared providers, so every screen built
 * from one root shares the Dosell manager, the common and workflow interactors and the resource
 * manager. Screen presenters and interactors are never cached: every inject call builds new ones.
 */
package com.obrazo.reception.core.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrazo.reception.core.AlarmActivityRouter;
import com.obrazo.reception.core.Bus;
import com.obrazo.reception.core.MainActivityRouter;
import com.obrazo.reception.core.ObrazoForegroundService;
import com.obrazo.reception.core.ObrazoForegroundService_MembersInjector;
import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.dosell.repository.workflowstate.DosellWorkflowState;
import com.obrazo.reception.dosell.screens.configure_dosell.activity.ConfigDosellActivity;
import com.obrazo.reception.dosell.screens.configure_dosell.activity.ConfigDosellContract;
import com.obrazo.reception.dosell.screens.configure_dosell.activity.ConfigDosellViewState;
import com.obrazo.reception.dosell.screens.configure_dosell.activity.di.ConfigDosellActivityComponent;
import com.obrazo.reception.dosell.screens.configure_dosell.activity.di.ConfigDosellActivityModule;
import com.obrazo.reception.dosell.screens.configure_dosell.activity.di.ConfigDosellActivityModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.DosellConfigFragment;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.DosellConfigFragmentContract;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.DosellConfigFragmentViewState;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.di.DosellConfigFragmentComponent;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.di.DosellConfigFragmentModule;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.di.DosellConfigFragmentModule_ProvideInteractorFactory;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.di.DosellConfigFragmentModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.interactor.DosellConfigInteractor;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.InitialConfigDosellContract;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.InitialConfigDosellFragment;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.InitialConfigDosellViewState;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.di.InitialConfigDosellFragmentComponent;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.di.InitialConfigDosellFragmentModule;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.di.InitialConfigDosellFragmentModule_ProvideInteractorFactory;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.di.InitialConfigDosellFragmentModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.interactor.InitialConfigDosellInteractor;
import com.obrazo.reception.dosell.screens.connect_to_dosell.activity.ConnectToDosellActivity;
import com.obrazo.reception.dosell.screens.connect_to_dosell.activity.ConnectToDosellContract;
import com.obrazo.reception.dosell.screens.connect_to_dosell.activity.ConnectToDosellViewState;
import com.obrazo.reception.dosell.screens.connect_to_dosell.activity.di.ConnectToDosellActivityComponent;
import com.obrazo.reception.dosell.screens.connect_to_dosell.activity.di.ConnectToDosellActivityModule;
import com.obrazo.reception.dosell.screens.connect_to_dosell.activity.di.ConnectToDosellActivityModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.ConnectFragment;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.ConnectFragmentContract;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.ConnectFragmentViewState;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.di.ConnectFragmentComponent;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.di.ConnectFragmentModule;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.di.ConnectFragmentModule_ProvideInteractorFactory;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.di.ConnectFragmentModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.interactor.ConnectToDosellInteractor;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.already_configured.ConfirmAlreadyConfiguredContract;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.already_configured.ConfirmAlreadyConfiguredFragment;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.already_configured.ConfirmAlreadyConfiguredViewState;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.already_configured.di.ConfirmAlreadyConfiguredFragmentComponent;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.already_configured.di.ConfirmAlreadyConfiguredFragmentModule;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.already_configured.di.ConfirmAlreadyConfiguredFragmentModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.not_configured_yet.ConfirmNotConfiguredContract;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.not_configured_yet.ConfirmNotConfiguredFragment;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.not_configured_yet.ConfirmNotConfiguredViewState;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.not_configured_yet.di.ConfirmNotConfiguredFragmentComponent;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.not_configured_yet.di.ConfirmNotConfiguredFragmentModule;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.not_configured_yet.di.ConfirmNotConfiguredFragmentModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.fill_medication.activity.FillMedicationActivity;
import com.obrazo.reception.dosell.screens.fill_medication.activity.FillMedicationContract;
import com.obrazo.reception.dosell.screens.fill_medication.activity.FillMedicationViewState;
import com.obrazo.reception.dosell.screens.fill_medication.activity.di.FillMedicationComponent;
import com.obrazo.reception.dosell.screens.fill_medication.activity.di.FillMedicationModule;
import com.obrazo.reception.dosell.screens.fill_medication.activity.di.FillMedicationModule_ProvideInteractorFactory;
import com.obrazo.reception.dosell.screens.fill_medication.activity.di.FillMedicationModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_name.FillMedicationConfirmNameContract;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_name.FillMedicationConfirmNameFragment;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_name.FillMedicationConfirmNameViewState;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_name.di.FillMedicationConfirmNameComponent;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_name.di.FillMedicationConfirmNameModule;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_name.di.FillMedicationConfirmNameModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet.ConfirmRemoveEmptySatchetContract;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet.ConfirmRemoveEmptySatchetFragment;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet.ConfirmRemoveEmptySatchetViewState;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet.di.ConfirmRemoveEmptySatchetComponent;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet.di.ConfirmRemoveEmptySatchetModule;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet.di.ConfirmRemoveEmptySatchetModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.EnterDateLastSatchetContract;
import com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.EnterDateLastSatchetFragment;
import com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.EnterDateLastSatchetViewState;
import com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.di.EnterDateLastSatchetComponent;
import com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.di.EnterDateLastSatchetModule;
import com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.di.EnterDateLastSatchetModule_ProvideInteractorFactory;
import com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.di.EnterDateLastSatchetModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.fill_medication.instructions.FillMedicationInstructionsContract;
import com.obrazo.reception.dosell.screens.fill_medication.instructions.FillMedicationInstructionsFragment;
import com.obrazo.reception.dosell.screens.fill_medication.instructions.FillMedicationInstructionsViewState;
import com.obrazo.reception.dosell.screens.fill_medication.instructions.di.FillMedicationInstructionsComponent;
import com.obrazo.reception.dosell.screens.fill_medication.instructions.di.FillMedicationInstructionsModule;
import com.obrazo.reception.dosell.screens.fill_medication.instructions.di.FillMedicationInstructionsModule_ProvideInteractorFactory;
import com.obrazo.reception.dosell.screens.fill_medication.instructions.di.FillMedicationInstructionsModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.fill_medication.load_strip.LoadStripContract;
import com.obrazo.reception.dosell.screens.fill_medication.load_strip.LoadStripFragment;
import com.obrazo.reception.dosell.screens.fill_medication.load_strip.LoadStripViewState;
import com.obrazo.reception.dosell.screens.fill_medication.load_strip.di.LoadStripComponent;
import com.obrazo.reception.dosell.screens.fill_medication.load_strip.di.LoadStripModule;
import com.obrazo.reception.dosell.screens.fill_medication.load_strip.di.LoadStripModule_ProvideInteractorFactory;
import com.obrazo.reception.dosell.screens.fill_medication.load_strip.di.LoadStripModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.fill_medication.select_operation.FMSelectOperationContract;
import com.obrazo.reception.dosell.screens.fill_medication.select_operation.FMSelectOperationFragment;
import com.obrazo.reception.dosell.screens.fill_medication.select_operation.FMSelectOperationViewState;
import com.obrazo.reception.dosell.screens.fill_medication.select_operation.di.FMSelectOperationComponent;
import com.obrazo.reception.dosell.screens.fill_medication.select_operation.di.FMSelectOperationModule;
import com.obrazo.reception.dosell.screens.fill_medication.select_operation.di.FMSelectOperationModule_ProvideInteractorFactory;
import com.obrazo.reception.dosell.screens.fill_medication.select_operation.di.FMSelectOperationModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.instructions.AbstractInstructionsFragment;
import com.obrazo.reception.dosell.screens.instructions.di.InstructionsFragmentComponent;
import com.obrazo.reception.dosell.screens.instructions.di.InstructionsFragmentModule;
import com.obrazo.reception.dosell.screens.instructions.di.InstructionsFragmentModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.manuals.activity.ManualsActivity;
import com.obrazo.reception.dosell.screens.manuals.activity.ManualsContract;
import com.obrazo.reception.dosell.screens.manuals.activity.ManualsViewState;
import com.obrazo.reception.dosell.screens.manuals.activity.di.ManualsActivityComponent;
import com.obrazo.reception.dosell.screens.manuals.activity.di.ManualsActivityModule;
import com.obrazo.reception.dosell.screens.manuals.activity.di.ManualsActivityModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.manuals.main.ManualsFragment;
import com.obrazo.reception.dosell.screens.manuals.main.di.ManualsFragmentComponent;
import com.obrazo.reception.dosell.screens.manuals.main.di.ManualsFragmentModule;
import com.obrazo.reception.dosell.screens.manuals.main.di.ManualsFragmentModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.menu.DosellMenuActivity;
import com.obrazo.reception.dosell.screens.menu.DosellMenuContract;
import com.obrazo.reception.dosell.screens.menu.DosellMenuViewState;
import com.obrazo.reception.dosell.screens.menu.di.DosellMenuActivityComponent;
import com.obrazo.reception.dosell.screens.menu.di.DosellMenuActivityModule;
import com.obrazo.reception.dosell.screens.menu.di.DosellMenuActivityModule_ProvideInteractorFactory;
import com.obrazo.reception.dosell.screens.menu.di.DosellMenuActivityModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.menu.interactor.DosellMenuInteractor;
import com.obrazo.reception.dosell.screens.menu.main.DosellMenuFragment;
import com.obrazo.reception.dosell.screens.menu.main.DosellMenuFragmentContract;
import com.obrazo.reception.dosell.screens.menu.main.DosellMenuFragmentViewState;
import com.obrazo.reception.dosell.screens.menu.main.di.DosellMenuFragmentComponent;
import com.obrazo.reception.dosell.screens.menu.main.di.DosellMenuFragmentModule;
import com.obrazo.reception.dosell.screens.menu.main.di.DosellMenuFragmentModule_ProvideInteractorFactory;
import com.obrazo.reception.dosell.screens.menu.main.di.DosellMenuFragmentModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.menu.main.interactor.DosellMenuFragmentInteractor;
import com.obrazo.reception.dosell.screens.open_hatch.OpenHatchContract;
import com.obrazo.reception.dosell.screens.open_hatch.OpenHatchFragment;
import com.obrazo.reception.dosell.screens.open_hatch.OpenHatchViewState;
import com.obrazo.reception.dosell.screens.open_hatch.di.OpenHatchComponent;
import com.obrazo.reception.dosell.screens.open_hatch.di.OpenHatchModule;
import com.obrazo.reception.dosell.screens.open_hatch.di.OpenHatchModule_ProvideInteractorFactory;
import com.obrazo.reception.dosell.screens.open_hatch.di.OpenHatchModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.open_hatch.interactor.OpenHatchInteractor;
import com.obrazo.reception.dosell.screens.premium.DosellPremiumActivity;
import com.obrazo.reception.dosell.screens.premium.DosellPremiumContract;
import com.obrazo.reception.dosell.screens.premium.DosellPremiumViewState;
import com.obrazo.reception.dosell.screens.premium.LogoutHelper;
import com.obrazo.reception.dosell.screens.premium.di.DosellPremiumActivityComponent;
import com.obrazo.reception.dosell.screens.premium.di.DosellPremiumActivityModule;
import com.obrazo.reception.dosell.screens.premium.di.DosellPremiumActivityModule_ProvideInteractorFactory;
import com.obrazo.reception.dosell.screens.premium.di.DosellPremiumActivityModule_ProvideLogoutHelperFactory;
import com.obrazo.reception.dosell.screens.premium.di.DosellPremiumActivityModule_ProvidePresenterFactory;
import com.obrazo.reception.dosell.screens.premium.interactor.DosellPremiumInteractor;
import com.obrazo.reception.notification.AlarmNotificationBroadcastReceiver;
import com.obrazo.reception.notification.AlarmNotificationBroadcastReceiver_MembersInjector;
import com.obrazo.reception.notification.ObrazoNotificationManager;
import com.obrazo.reception.notification.ObrazoNotificationManager_MembersInjector;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.twilio.TwilioNotificationService;
import com.obrazo.reception.twilio.TwilioNotificationService_MembersInjector;
import com.obrazo.reception.ui.activity.AlarmActivity;
import com.obrazo.reception.ui.activity.AlarmActivity_MembersInjector;
import com.obrazo.reception.ui.activity.BaseLoginActivity;
import com.obrazo.reception.ui.activity.BaseLoginActivity_MembersInjector;
import com.obrazo.reception.ui.activity.MainActivity;
import com.obrazo.reception.ui.activity.MainActivity_MembersInjector;
import com.obrazo.reception.ui.activity.NFCActivity;
import com.obrazo.reception.ui.activity.NFCActivity_MembersInjector;
import com.obrazo.reception.ui.fragment.SelectRespondentGroupFragment;
import com.obrazo.reception.ui.fragment.SelectRespondentGroupFragment_MembersInjector;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPBaseActivity_MembersInjector;
import com.strikersoft.mvp_template.MVPBaseFragment_MembersInjector;
import com.strikersoft.mvp_template.MVPResourceManager;

import commandexecutorservice.ServiceHelper;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The shared instances live inside this object's DoubleCheck providers and nowhere else. Two roots
 * built by two build calls therefore hold two separate sets, for example two DosellManager objects
 * and two workflow states, and screens created from different roots would not see each other's
 * state.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Kept as a field, unlike the application and workflow modules, because injectMainActivity asks
   * it for a drawer menu provider on every call, long after initialize has finished.
   */
  private final FlavorModule flavorModule;

  /**
   * Read by the screen components at inject time. Their presenter getters call provideRx on this
   * module directly and never go through provideRxProvider, so nothing here caches those
   * schedulers values.
   */
  private final RxModule rxModule;

  /**
   * Read by the screen components whenever a presenter or interactor needs the Dosell info mapper.
   * No provider caches the mapper, so every request goes back to this module, and whether two
   * requests return one object depends on MapperModule.
   */
  private final MapperModule mapperModule;

  /**
   * DoubleCheck memoizes it: the first get() asks ApplicationModule for the Context and later
   * calls return that same object. The resource manager, the Dosell manager and the premium
   * screen's logout helper all read it.
   */
  private Provider<Context> providesContextProvider;

  /**
   * Memoized user settings, read by the workflow state provider and by the premium screen. The
   * premium presenter and the premium interactor both call get(), so they receive the very same
   * object.
   */
  private Provider<UserSettings> providesUserSettingsProvider;

  /**
   * Memoized resource manager, built once from the memoized Context. Most screen presenters take
   * it as an argument, so all of them share one instance.
   */
  private Provider<MVPResourceManager> provideResourceManagerProvider;

  /**
   * Memoized preferences that are passed to the Dosell manager factory alone; no screen component
   * reads them directly.
   */
  private Provider<SharedPreferences> providesCredentialsSharedPrefProvider;

  /**
   * Unlike the other provider fields, this one is not wrapped in DoubleCheck, so every get() calls
   * RxModule again. Its one consumer here is the Dosell manager factory, and because that provider
   * is memoized, the manager is built once and asks for schedulers once.
   */
  private Provider<RxSchedulersAbs> provideRxProvider;

  /**
   * Memoized Dosell manager, built from the Context, the credentials preferences and one
   * schedulers value. It is shared by the common interactor and by every screen interactor that
   * takes a manager, so the connect, configure, menu and hatch screens all work with one manager
   * object.
   */
  private Provider<DosellManager> provideDosellManagerProvider;

  /**
   * Memoized common interactor built over the shared manager and the shared resource manager.
   * Nearly every Dosell screen presenter receives this same object, so state it keeps is visible
   * across screens.
   */
  private Provider<DosellCommonInteractor> provideDosellCommonInteractorProvider;

  /**
   * Memoized workflow state built from the user settings. The workflow interactor provider wraps
   * it, and no screen component reads it directly.
   */
  private Provider<DosellWorkflowState> provideDosellWorkflowStateProvider;

  /**
   * Memoized workflow interactor over the single workflow state. Every screen that takes it works
   * with that one state, so a step recorded on one screen is seen by the next.
   */
  private Provider<DosellWorkflowInteractor> provideDosellWorkflowInteractorProvider;

  /**
   * Memoized bus; among the screen components shown, the premium presenter is its one reader.
   */
  private Provider<Bus> providesBusProvider;

  /**
   * Memoized service helper; the premium presenter is its one reader here.
   */
  private Provider<ServiceHelper> providesServiceHelperProvider;

  /**
   * Memoized repository; the premium interactor is its one reader here.
   */
  private Provider<Repository> providesRepositoryProvider;

  /**
   * Memoized main-activity router. It is injected into the login and alarm activities, the NFC
   * activity, a fragment, the notification classes and both services, and each of them gets the
   * same router object.
   */
  private Provider<MainActivityRouter> provideMainActivityRouterProvider;

  /**
   * Memoized alarm-activity router. The alarm broadcast receiver is the one target here that
   * receives it.
   */
  private Provider<AlarmActivityRouter> provideAlarmActivityRouterProvider;

  /**
   * Reached from Builder.build alone, which makes sure no argument is null: applicationModule is
   * required and the other modules fall back to new instances.
   */
  private DaggerApplicationComponent(
      ApplicationModule applicationModuleParam,
      FlavorModule flavorModuleParam,
      DosellWorkflowModule dosellWorkflowModuleParam,
      MapperModule mapperModuleParam,
      RxModule rxModuleParam) {
    // The three module fields must be set before any inject or plus call, because the injection
    // methods read them directly instead of going through providers.
    this.flavorModule = flavorModuleParam;
    this.rxModule = rxModuleParam;
    this.mapperModule = mapperModuleParam;
    // Runs inside the constructor, so every provider field is assigned before the object reaches a
    // caller. A provider field left unassigned would throw NullPointerException on its first
    // get().
    initialize(applicationModuleParam, flavorModuleParam, dosellWorkflowModuleParam, mapperModuleParam, rxModuleParam);
  }

  /**
   * Entry point for building the graph. Callers must set applicationModule before build, or build
   * throws; every other module is optional.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * DoubleCheck.provider only wraps a factory, so no module method runs here and nothing is
   * created; each object is built on the first get() of its provider. Order matters because every
   * factory captures the provider objects passed to it at this moment: passing a field that is
   * still null would leave the dependent factory holding null and failing when its object is first
   * built.
   */
  private void initialize(
      final ApplicationModule applicationModuleParam,
      final FlavorModule flavorModuleParam,
      final DosellWorkflowModule dosellWorkflowModuleParam,
      final MapperModule mapperModuleParam, final RxModule rxModuleParam) {
    // The routers depend only on the flavor module, so their place at the top of this list carries
    // no ordering constraint.
    this.provideMainActivityRouterProvider = DoubleCheck.provider(FlavorModule_ProvideMainActivityRouterFactory.create(flavorModuleParam));
    this.provideAlarmActivityRouterProvider = DoubleCheck.provider(FlavorModule_ProvideAlarmActivityRouterFactory.create(flavorModuleParam));
    // Must be assigned before the resource manager and Dosell manager providers below, because
    // both capture this provider object.
    this.providesContextProvider = DoubleCheck.provider(ApplicationModule_ProvidesContextFactory.create(applicationModuleParam));
    this.providesUserSettingsProvider = DoubleCheck.provider(ApplicationModule_ProvidesUserSettingsFactory.create(applicationModuleParam));
    // Captures the Context provider, not a Context, so the Context is fetched only when the
    // resource manager is first built.
    this.provideResourceManagerProvider = DoubleCheck.provider(ApplicationModule_ProvideResourceManagerFactory.create(applicationModuleParam, providesContextProvider));
    // Must come before the Dosell manager provider, which captures it.
    this.providesCredentialsSharedPrefProvider = DoubleCheck.provider(ApplicationModule_ProvidesCredentialsSharedPrefFactory.create(applicationModuleParam));
    // Left unwrapped, so its factory calls RxModule on every get() instead of returning one stored
    // value.
    this.provideRxProvider = RxModule_ProvideRxFactory.create(rxModuleParam);
    // Depends on three providers assigned above. Moving any of them below this line would hand the
    // factory a null provider, and the manager would fail the first time a screen asked for it.
    this.provideDosellManagerProvider = DoubleCheck.provider(ApplicationModule_ProvideDosellManagerFactory.create(applicationModuleParam, providesContextProvider, providesCredentialsSharedPrefProvider, provideRxProvider));
    // Needs both the manager and the resource manager providers to be assigned already; the
    // interactor is built on its first get() and then reused by every screen.
    this.provideDosellCommonInteractorProvider = DoubleCheck.provider(ApplicationModule_ProvideDosellCommonInteractorFactory.create(applicationModuleParam, provideDosellManagerProvider, provideResourceManagerProvider));
    // Start of the workflow chain: user settings, then workflow state, then workflow interactor,
    // with each step capturing the provider before it.
    this.provideDosellWorkflowStateProvider = DoubleCheck.provider(DosellWorkflowModule_ProvideDosellWorkflowStateFactory.create(dosellWorkflowModuleParam, providesUserSettingsProvider));
    // Captures the memoized state provider, so the single workflow interactor always wraps the
    // single workflow state.
    this.provideDosellWorkflowInteractorProvider = DoubleCheck.provider(DosellWorkflowModule_ProvideDosellWorkflowInteractorFactory.create(dosellWorkflowModuleParam, provideDosellWorkflowStateProvider));
    // The bus, service helper and repository depend on no other provider here, so their position
    // among these assignments is free.
    this.providesBusProvider = DoubleCheck.provider(ApplicationModule_ProvidesBusFactory.create(applicationModuleParam));
    this.providesServiceHelperProvider = DoubleCheck.provider(ApplicationModule_ProvidesServiceHelperFactory.create(applicationModuleParam));
    this.providesRepositoryProvider = DoubleCheck.provider(ApplicationModule_ProvidesRepositoryFactory.create(applicationModuleParam));
  }

  /**
   * Each public inject delegates to a private method for the same target type; the instance that
   * method returns is discarded here.
   */
  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(BaseLoginActivity baseLoginActivity) {
    injectBaseLoginActivity(baseLoginActivity);
  }

  @Override
  public void inject(SelectRespondentGroupFragment selectRespondentGroupFragment) {
    injectSelectRespondentGroupFragment(selectRespondentGroupFragment);
  }

  @Override
  public void inject(AlarmActivity alarmActivity) {
    injectAlarmActivity(alarmActivity);
  }

  @Override
  public void inject(NFCActivity nfcActivity) {
    injectNFCActivity(nfcActivity);
  }

  @Override
  public void inject(ObrazoNotificationManager obrazoNotificationManager) {
    injectObrazoNotificationManager(obrazoNotificationManager);
  }

  /**
   * This receiver is the one root target that gets both routers.
   */
  @Override
  public void inject(AlarmNotificationBroadcastReceiver alarmNotificationBroadcastReceiver) {
    injectAlarmNotificationBroadcastReceiver(alarmNotificationBroadcastReceiver);
  }

  /**
   * The foreground service gets the same memoized main-activity router as the activities, so all
   * of them share one router object.
   */
  @Override
  public void inject(ObrazoForegroundService obrazoForegroundService) {
    injectObrazoForegroundService(obrazoForegroundService);
  }

  @Override
  public void inject(TwilioNotificationService twilioNotificationService) {
    injectTwilioNotificationService(twilioNotificationService);
  }

  /**
   * Each plus method rejects a null screen module with NullPointerException from
   * Preconditions.checkNotNull, then returns a new screen component bound to that module. Nothing
   * is cached: two calls give two components, but both read this root's shared providers.
   */
  @Override
  public ConnectToDosellActivityComponent plus(ConnectToDosellActivityModule connectToDosellActivityModule) {
    Preconditions.checkNotNull(connectToDosellActivityModule);
    return new ConnectToDosellActivityComponentImpl(connectToDosellActivityModule);
  }

  /**
   * The instructions screen takes no shared objects; its presenter is built from its module alone.
   */
  @Override
  public InstructionsFragmentComponent plus(InstructionsFragmentModule instructionsFragmentModule) {
    Preconditions.checkNotNull(instructionsFragmentModule);
    return new InstructionsFragmentComponentImpl(instructionsFragmentModule);
  }

  @Override
  public ConfirmNotConfiguredFragmentComponent plus(
      ConfirmNotConfiguredFragmentModule confirmNotConfiguredFragmentModule) {
    Preconditions.checkNotNull(confirmNotConfiguredFragmentModule);
    return new ConfirmNotConfiguredFragmentComponentImpl(confirmNotConfiguredFragmentModule);
  }

  @Override
  public ConfirmAlreadyConfiguredFragmentComponent plus(
      ConfirmAlreadyConfiguredFragmentModule confirmAlreadyConfiguredFragmentModule) {
    Preconditions.checkNotNull(confirmAlreadyConfiguredFragmentModule);
    return new ConfirmAlreadyConfiguredFragmentComponentImpl(confirmAlreadyConfiguredFragmentModule);
  }

  @Override
  public ConnectFragmentComponent plus(ConnectFragmentModule connectFragmentModule) {
    Preconditions.checkNotNull(connectFragmentModule);
    return new ConnectFragmentComponentImpl(connectFragmentModule);
  }

  /**
   * Same pattern as the connect activity: a new component per call, bound to the given module and
   * to this root's providers.
   */
  @Override
  public ConfigDosellActivityComponent plus(ConfigDosellActivityModule configDosellActivityModule) {
    Preconditions.checkNotNull(configDosellActivityModule);
    return new ConfigDosellActivityComponentImpl(configDosellActivityModule);
  }

  @Override
  public InitialConfigDosellFragmentComponent plus(
      InitialConfigDosellFragmentModule initialConfigDosellFragmentModule) {
    Preconditions.checkNotNull(initialConfigDosellFragmentModule);
    return new InitialConfigDosellFragmentComponentImpl(initialConfigDosellFragmentModule);
  }

  @Override
  public DosellConfigFragmentComponent plus(
      DosellConfigFragmentModule dosellConfigFragmentModule) {
    Preconditions.checkNotNull(dosellConfigFragmentModule);
    return new DosellConfigFragmentComponentImpl(dosellConfigFragmentModule);
  }

  @Override
  public DosellMenuActivityComponent plus(DosellMenuActivityModule dosellMenuActivityModule) {
    Preconditions.checkNotNull(dosellMenuActivityModule);
    return new DosellMenuActivityComponentImpl(dosellMenuActivityModule);
  }

  @Override
  public DosellMenuFragmentComponent plus(
      DosellMenuFragmentModule dosellMenuFragmentModule) {
    Preconditions.checkNotNull(dosellMenuFragmentModule);
    return new DosellMenuFragmentComponentImpl(dosellMenuFragmentModule);
  }

  /**
   * The fill-medication activity component also reaches the shared workflow interactor, so the
   * activity and its fragments work with one workflow state.
   */
  @Override
  public FillMedicationComponent plus(FillMedicationModule fillMedicationModule) {
    Preconditions.checkNotNull(fillMedicationModule);
    return new FillMedicationComponentImpl(fillMedicationModule);
  }

  @Override
  public FillMedicationConfirmNameComponent plus(
      FillMedicationConfirmNameModule fillMedicationConfirmNameModule) {
    Preconditions.checkNotNull(fillMedicationConfirmNameModule);
    return new FillMedicationConfirmNameComponentImpl(fillMedicationConfirmNameModule);
  }

  @Override
  public FMSelectOperationComponent plus(
      FMSelectOperationModule fMSelectOperationModule) {
    Preconditions.checkNotNull(fMSelectOperationModule);
    return new FMSelectOperationComponentImpl(fMSelectOperationModule);
  }

  @Override
  public EnterDateLastSatchetComponent plus(
      EnterDateLastSatchetModule enterDateLastSatchetModule) {
    Preconditions.checkNotNull(enterDateLastSatchetModule);
    return new EnterDateLastSatchetComponentImpl(enterDateLastSatchetModule);
  }

  @Override
  public ManualsActivityComponent plus(ManualsActivityModule manualsActivityModule) {
    Preconditions.checkNotNull(manualsActivityModule);
    return new ManualsActivityComponentImpl(manualsActivityModule);
  }

  @Override
  public ManualsFragmentComponent plus(ManualsFragmentModule manualsFragmentModule) {
    Preconditions.checkNotNull(manualsFragmentModule);
    return new ManualsFragmentComponentImpl(manualsFragmentModule);
  }

  @Override
  public FillMedicationInstructionsComponent plus(
      FillMedicationInstructionsModule fillMedicationInstructionsModule) {
    Preconditions.checkNotNull(fillMedicationInstructionsModule);
    return new FillMedicationInstructionsComponentImpl(fillMedicationInstructionsModule);
  }

  /**
   * The premium component is the one screen component that reads the bus, service helper,
   * repository and Context providers.
   */
  @Override
  public DosellPremiumActivityComponent plus(
      DosellPremiumActivityModule dosellPremiumActivityModule) {
    Preconditions.checkNotNull(dosellPremiumActivityModule);
    return new DosellPremiumActivityComponentImpl(dosellPremiumActivityModule);
  }

  @Override
  public ConfirmRemoveEmptySatchetComponent plus(
      ConfirmRemoveEmptySatchetModule confirmRemoveEmptySatchetModule) {
    Preconditions.checkNotNull(confirmRemoveEmptySatchetModule);
    return new ConfirmRemoveEmptySatchetComponentImpl(confirmRemoveEmptySatchetModule);
  }

  @Override
  public LoadStripComponent plus(LoadStripModule loadStripModule) {
    Preconditions.checkNotNull(loadStripModule);
    return new LoadStripComponentImpl(loadStripModule);
  }

  /**
   * The open-hatch component gets the shared Dosell manager through its interactor, like the
   * connect and configure screens.
   */
  @Override
  public OpenHatchComponent plus(OpenHatchModule openHatchModule) {
    Preconditions.checkNotNull(openHatchModule);
    return new OpenHatchComponentImpl(openHatchModule);
  }

  /**
   * Unlike the other root targets, MainActivity gets no router. It receives a drawer menu provider
   * taken straight from flavorModule on each call, so whether two injections get the same object
   * depends on FlavorModule.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectDrawerMenuProvider(instance, FlavorModule_ProvideDrawerMenuProviderFactory.provideDrawerMenuProvider(flavorModule));
    return instance;
  }

  private BaseLoginActivity injectBaseLoginActivity(BaseLoginActivity instance) {
    // get() on the memoized router: the first target injected builds it, and every later target
    // gets the same object.
    BaseLoginActivity_MembersInjector.injectMainActivityRouter(instance, provideMainActivityRouterProvider.get());
    return instance;
  }

  private SelectRespondentGroupFragment injectSelectRespondentGroupFragment(
      SelectRespondentGroupFragment instance) {
    // The fragment receives the same router object as the activities, so navigation calls from
    // both go through one instance.
    SelectRespondentGroupFragment_MembersInjector.injectMainActivityRouter(instance, provideMainActivityRouterProvider.get());
    return instance;
  }

  private AlarmActivity injectAlarmActivity(AlarmActivity instance) {
    AlarmActivity_MembersInjector.injectMainActivityRouter(instance, provideMainActivityRouterProvider.get());
    return instance;
  }

  private NFCActivity injectNFCActivity(NFCActivity instance) {
    NFCActivity_MembersInjector.injectMainActivityRouter(instance, provideMainActivityRouterProvider.get());
    return instance;
  }

  private ObrazoNotificationManager injectObrazoNotificationManager(
      ObrazoNotificationManager instance) {
    ObrazoNotificationManager_MembersInjector.injectMainActivityRouter(instance, provideMainActivityRouterProvider.get());
    return instance;
  }

  private AlarmNotificationBroadcastReceiver injectAlarmNotificationBroadcastReceiver(
      AlarmNotificationBroadcastReceiver instance) {
    // The main router is set first, but the two routers come from separate providers, so swapping
    // these two lines would change nothing.
    AlarmNotificationBroadcastReceiver_MembersInjector.injectMainActivityRouter(instance, provideMainActivityRouterProvider.get());
    AlarmNotificationBroadcastReceiver_MembersInjector.injectAlarmActivityRouter(instance, provideAlarmActivityRouterProvider.get());
    return instance;
  }

  private ObrazoForegroundService injectObrazoForegroundService(ObrazoForegroundService instance) {
    ObrazoForegroundService_MembersInjector.injectMainActivityRouter(instance, provideMainActivityRouterProvider.get());
    return instance;
  }

  private TwilioNotificationService injectTwilioNotificationService(
      TwilioNotificationService instance) {
    TwilioNotificationService_MembersInjector.injectMainActivityRouter(instance, provideMainActivityRouterProvider.get());
    return instance;
  }

  /**
   * Collects module instances before the graph exists. Each setter rejects null with
   * NullPointerException and returns the builder, so calls chain. Setting a module twice keeps the
   * last one.
   */
  public static final class Builder {
    private FlavorModule flavorModule;

    private ApplicationModule applicationModule;

    private DosellWorkflowModule dosellWorkflowModule;

    private MapperModule mapperModule;

    private RxModule rxModule;

    /**
     * Private, so builder() is the one way to get an instance.
     */
    private Builder() {
    }

    public Builder flavorModule(FlavorModule flavorModule) {
      this.flavorModule = Preconditions.checkNotNull(flavorModule);
      return this;
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public Builder dosellWorkflowModule(DosellWorkflowModule dosellWorkflowModule) {
      this.dosellWorkflowModule = Preconditions.checkNotNull(dosellWorkflowModule);
      return this;
    }

    public Builder mapperModule(MapperModule mapperModule) {
      this.mapperModule = Preconditions.checkNotNull(mapperModule);
      return this;
    }

    public Builder rxModule(RxModule rxModule) {
      this.rxModule = Preconditions.checkNotNull(rxModule);
      return this;
    }

    /**
     * The required-module check runs before the defaults are filled in, so a missing
     * applicationModule fails with IllegalStateException before any default module is built.
     * Example: builder().flavorModule(f).build() throws, while
     * builder().applicationModule(a).build() succeeds with new FlavorModule, DosellWorkflowModule,
     * MapperModule and RxModule objects.
     */
    public ApplicationComponent build() {
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationModule.class);
      if (flavorModule == null) {
        this.flavorModule = new FlavorModule();
      }
      if (dosellWorkflowModule == null) {
        this.dosellWorkflowModule = new DosellWorkflowModule();
      }
      if (mapperModule == null) {
        this.mapperModule = new MapperModule();
      }
      if (rxModule == null) {
        this.rxModule = new RxModule();
      }
      // Calling build twice on one builder gives two roots that share the module objects but not
      // the memoized instances, since each root wraps its own providers.
      return new DaggerApplicationComponent(applicationModule, flavorModule, dosellWorkflowModule, mapperModule, rxModule);
    }
  }

  /**
   * Inner, not static, so it reads the root's provider fields directly; the interactors it passes
   * on are the root's shared instances, not copies.
   */
  private final class ConnectToDosellActivityComponentImpl implements ConnectToDosellActivityComponent {
    private final ConnectToDosellActivityModule connectToDosellActivityModule;

    private ConnectToDosellActivityComponentImpl(
        ConnectToDosellActivityModule connectToDosellActivityModuleParam) {
      this.connectToDosellActivityModule = connectToDosellActivityModuleParam;
    }

    /**
     * Builds a new presenter on each call from the shared resource manager, a schedulers value
     * fetched straight from RxModule, and the shared common and workflow interactors.
     */
    private ConnectToDosellContract.Presenter<ConnectToDosellViewState> getPresenterOfConnectToDosellViewState() {
      return ConnectToDosellActivityModule_ProvidePresenterFactory.providePresenter(
          connectToDosellActivityModule,
          provideResourceManagerProvider.get(),
          RxModule_ProvideRxFactory.provideRx(rxModule),
          provideDosellCommonInteractorProvider.get(),
          provideDosellWorkflowInteractorProvider.get());
    }

    @Override
    public void inject(ConnectToDosellActivity connectToDosellActivity) {
      injectConnectToDosellActivity(connectToDosellActivity);
    }

    private ConnectToDosellActivity injectConnectToDosellActivity(
        ConnectToDosellActivity instance) {
      // The presenter member is declared on the MVP base activity, so the base activity's injector
      // sets it; the same holds for every activity component below.
      MVPBaseActivity_MembersInjector.injectPresenter(instance, getPresenterOfConnectToDosellViewState());
      return instance;
    }
  }

  /**
   * Its presenter depends on the module alone and reads no shared provider.
   */
  private final class InstructionsFragmentComponentImpl implements InstructionsFragmentComponent {
    private final InstructionsFragmentModule instructionsFragmentModule;

    private InstructionsFragmentComponentImpl(
        InstructionsFragmentModule instructionsFragmentModuleParam) {
      this.instructionsFragmentModule = instructionsFragmentModuleParam;
    }

    @Override
    public void inject(AbstractInstructionsFragment abstractInstructionsFragment) {
      injectAbstractInstructionsFragment(abstractInstructionsFragment);
    }

    private AbstractInstructionsFragment injectAbstractInstructionsFragment(
        AbstractInstructionsFragment instance) {
      // Declared for AbstractInstructionsFragment, so any subclass is injected through this method
      // by its base type, and each call creates a new presenter.
      MVPBaseFragment_MembersInjector.injectPresenter(instance, InstructionsFragmentModule_ProvidePresenterFactory.providePresenter(instructionsFragmentModule));
      return instance;
    }
  }

  /**
   * Screen component for the not-configured confirmation; its presenter takes the mapper,
   * resources, schedulers and the shared common interactor.
   */
  private final class ConfirmNotConfiguredFragmentComponentImpl implements ConfirmNotConfiguredFragmentComponent {
    private final ConfirmNotConfiguredFragmentModule confirmNotConfiguredFragmentModule;

    private ConfirmNotConfiguredFragmentComponentImpl(
        ConfirmNotConfiguredFragmentModule confirmNotConfiguredFragmentModuleParam) {
      this.confirmNotConfiguredFragmentModule = confirmNotConfiguredFragmentModuleParam;
    }

    /**
     * The mapper comes from MapperModule on each call, while the resource manager and common
     * interactor come from memoized providers and are shared with other screens.
     */
    private ConfirmNotConfiguredContract.Presenter<ConfirmNotConfiguredViewState> getPresenterOfConfirmNotConfiguredViewState() {
      return ConfirmNotConfiguredFragmentModule_ProvidePresenterFactory.providePresenter(
          confirmNotConfiguredFragmentModule,
          MapperModule_ProvideDosellInfoMapperFactory.provideDosellInfoMapper(mapperModule),
          provideResourceManagerProvider.get(),
          RxModule_ProvideRxFactory.provideRx(rxModule),
          provideDosellCommonInteractorProvider.get());
    }

    @Override
    public void inject(ConfirmNotConfiguredFragment confirmNotConfiguredFragment) {
      injectConfirmNotConfiguredFragment(confirmNotConfiguredFragment);
    }

    private ConfirmNotConfiguredFragment injectConfirmNotConfiguredFragment(
        ConfirmNotConfiguredFragment instance) {
      MVPBaseFragment_MembersInjector.injectPresenter(instance, getPresenterOfConfirmNotConfiguredViewState());
      return instance;
    }
  }

  /**
   * Takes the same kinds of inputs, in the same order, as the not-configured screen, but through
   * its own module and factory.
   */
  private final class ConfirmAlreadyConfiguredFragmentComponentImpl implements ConfirmAlreadyConfiguredFragmentComponent {
    private final ConfirmAlreadyConfiguredFragmentModule confirmAlreadyConfiguredFragmentModule;

    private ConfirmAlreadyConfiguredFragmentComponentImpl(
        ConfirmAlreadyConfiguredFragmentModule confirmAlreadyConfiguredFragmentModuleParam) {
      this.confirmAlreadyConfiguredFragmentModule = confirmAlreadyConfiguredFragmentModuleParam;
    }

    /**
     * Built fresh on every inject; a recreated fragment receives a new presenter, while the common
     * interactor it holds is the same shared one as before.
     */
    private ConfirmAlreadyConfiguredContract.Presenter<ConfirmAlreadyConfiguredViewState> getPresenterOfConfirmAlreadyConfiguredViewState() {
      return ConfirmAlreadyConfiguredFragmentModule_ProvidePresenterFactory.providePresenter(
          confirmAlreadyConfiguredFragmentModule,
          MapperModule_ProvideDosellInfoMapperFactory.provideDosellInfoMapper(mapperModule),
          provideResourceManagerProvider.get(),
          RxModule_ProvideRxFactory.provideRx(rxModule),
          provideDosellCommonInteractorProvider.get());
    }

    @Override
    public void inject(ConfirmAlreadyConfiguredFragment confirmAlreadyConfiguredFragment) {
      injectConfirmAlreadyConfiguredFragment(confirmAlreadyConfiguredFragment);
    }

    private ConfirmAlreadyConfiguredFragment injectConfirmAlreadyConfiguredFragment(
        ConfirmAlreadyConfiguredFragment instance) {
      MVPBaseFragment_MembersInjector.injectPresenter(instance, getPresenterOfConfirmAlreadyConfiguredViewState());
      return instance;
    }
  }

  /**
   * Two-level build: the connect interactor is created first from shared objects, then handed to
   * the presenter together with those shared objects.
   */
  private final class ConnectFragmentComponentImpl implements ConnectFragmentComponent {
    private final ConnectFragmentModule connectFragmentModule;

    private ConnectFragmentComponentImpl(ConnectFragmentModule connectFragmentModuleParam) {
      this.connectFragmentModule = connectFragmentModuleParam;
    }

    /**
     * A new connect interactor on each call, given the shared manager and the shared common and
     * workflow interactors, so it acts on the same device connection as every other screen.
     */
    private ConnectToDosellInteractor getConnectToDosellInteractor() {
      return ConnectFragmentModule_ProvideInteractorFactory.provideInteractor(
          connectFragmentModule,
          provideDosellManagerProvider.get(),
          provideDosellCommonInteractorProvider.get(),
          provideDosellWorkflowInteractorProvider.get());
    }

    /**
     * The common interactor reaches this presenter twice, directly and through the connect
     * interactor's factory, and both are the same memoized object.
     */
    private ConnectFragmentContract.Presenter<ConnectFragmentViewState> getPresenterOfConnectFragmentViewState() {
      return ConnectFragmentModule_ProvidePresenterFactory.providePresenter(
          connectFragmentModule,
          MapperModule_ProvideDosellInfoMapperFactory.provideDosellInfoMapper(mapperModule),
          provideResourceManagerProvider.get(),
          RxModule_ProvideRxFactory.provideRx(rxModule),
          provideDosellCommonInteractorProvider.get(),
          getConnectToDosellInteractor());
    }

    @Override
    public void inject(ConnectFragment connectFragment) {
      injectConnectFragment(connectFragment);
    }

    private ConnectFragment injectConnectFragment(ConnectFragment instance) {
      MVPBaseFragment_MembersInjector.injectPresenter(instance, getPresenterOfConnectFragmentViewState());
      return instance;
    }
  }

  /**
   * Same input pattern as the connect activity: resources, schedulers and the two shared
   * interactors.
   */
  private final class ConfigDosellActivityComponentImpl implements ConfigDosellActivityComponent {
    private final ConfigDosellActivityModule configDosellActivityModule;

    private ConfigDosellActivityComponentImpl(
        ConfigDosellActivityModule configDosellActivityModuleParam) {
      this.configDosellActivityModule = configDosellActivityModuleParam;
    }

    /**
     * Argument order follows the module method's parameters; changing that method's signature
     * requires changing this call to match.
     */
    private ConfigDosellContract.Presenter<ConfigDosellViewState> getPresenterOfConfigDosellViewState() {
      return ConfigDosellActivityModule_ProvidePresenterFactory.providePresenter(
          configDosellActivityModule,
          provideResourceManagerProvider.get(),
          RxModule_ProvideRxFactory.provideRx(rxModule),
          provideDosellCommonInteractorProvider.get(),
          provideDosellWorkflowInteractorProvider.get());
    }

    @Override
    public void inject(ConfigDosellActivity configDosellActivity) {
      injectConfigDosellActivity(configDosellActivity);
    }

    private ConfigDosellActivity injectConfigDosellActivity(ConfigDosellActivity instance) {
      MVPBaseActivity_MembersInjector.injectPresenter(instance, getPresenterOfConfigDosellViewState());
      return instance;
    }
  }

  /**
   * Initial-configuration screen: a manager-backed interactor plus the shared workflow and common
   * interactors.
   */
  private final class InitialConfigDosellFragmentComponentImpl implements InitialConfigDosellFragmentComponent {
    private final InitialConfigDosellFragmentModule initialConfigDosellFragmentModule;

    private InitialConfigDosellFragmentComponentImpl(
        InitialConfigDosellFragmentModule initialConfigDosellFragmentModuleParam) {
      this.initialConfigDosellFragmentModule = initialConfigDosellFragmentModuleParam;
    }

    /**
     * New interactor on each call, holding only the shared Dosell manager.
     */
    private InitialConfigDosellInteractor getInitialConfigDosellInteractor() {
      return InitialConfigDosellFragmentModule_ProvideInteractorFactory.provideInteractor(
          initialConfigDosellFragmentModule,
          provideDosellManagerProvider.get());
    }

    /**
     * Here the workflow interactor is passed before the common one, the reverse of several other
     * screens; the order must match the module method's parameters.
     */
    private InitialConfigDosellContract.Presenter<InitialConfigDosellViewState> getPresenterOfInitialConfigDosellViewState() {
      return InitialConfigDosellFragmentModule_ProvidePresenterFactory.providePresenter(
          initialConfigDosellFragmentModule,
          MapperModule_ProvideDosellInfoMapperFactory.provideDosellInfoMapper(mapperModule),
          provideResourceManagerProvider.get(),
          RxModule_ProvideRxFactory.provideRx(rxModule),
          provideDosellWorkflowInteractorProvider.get(),
          provideDosellCommonInteractorProvider.get(),
          getInitialConfigDosellInteractor());
    }

    @Override
    public void inject(InitialConfigDosellFragment initialConfigDosellFragment) {
      injectInitialConfigDosellFragment(initialConfigDosellFragment);
    }

    private InitialConfigDosellFragment injectInitialConfigDosellFragment(
        InitialConfigDosellFragment instance) {
      MVPBaseFragment_MembersInjector.injectPresenter(instance, getPresenterOfInitialConfigDosellViewState());
      return instance;
    }
  }

  /**
   * Configuration screen: presenter over a manager-backed interactor, with the mapper and shared
   * interactors.
   */
  private final class DosellConfigFragmentComponentImpl implements DosellConfigFragmentComponent {
    private final DosellConfigFragmentModule dosellConfigFragmentModule;

    private DosellConfigFragmentComponentImpl(
        DosellConfigFragmentModule dosellConfigFragmentModuleParam) {
      this.dosellConfigFragmentModule = dosellConfigFragmentModuleParam;
    }

    /**
     * New interactor on each call, holding the shared Dosell manager.
     */
    private DosellConfigInteractor getDosellConfigInteractor() {
      return DosellConfigFragmentModule_ProvideInteractorFactory.provideInteractor(
          dosellConfigFragmentModule,
          provideDosellManagerProvider.get());
    }

    /**
     * Schedulers are passed after the shared interactors here, unlike most neighbours, because the
     * argument order follows this module's own method.
     */
    private DosellConfigFragmentContract.Presenter<DosellConfigFragmentViewState> getPresenterOfDosellConfigFragmentViewState() {
      return DosellConfigFragmentModule_ProvidePresenterFactory.providePresenter(
          dosellConfigFragmentModule,
          MapperModule_ProvideDosellInfoMapperFactory.provideDosellInfoMapper(mapperModule),
          provideResourceManagerProvider.get(),
          provideDosellWorkflowInteractorProvider.get(),
          provideDosellCommonInteractorProvider.get(),
          RxModule_ProvideRxFactory.provideRx(rxModule),
          getDosellConfigInteractor());
    }

    @Override
    public void inject(DosellConfigFragment dosellConfigFragment) {
      injectDosellConfigFragment(dosellConfigFragment);
    }

    private DosellConfigFragment injectDosellConfigFragment(DosellConfigFragment instance) {
      MVPBaseFragment_MembersInjector.injectPresenter(instance, getPresenterOfDosellConfigFragmentViewState());
      return instance;
    }
  }

  /**
   * Menu activity: presenter over a manager-backed interactor plus the mapper and both shared
   * interactors.
   */
  private final class DosellMenuActivityComponentImpl implements DosellMenuActivityComponent {
    private final DosellMenuActivityModule dosellMenuActivityModule;

    private DosellMenuActivityComponentImpl(
        DosellMenuActivityModule dosellMenuActivityModuleParam) {
      this.dosellMenuActivityModule = dosellMenuActivityModuleParam;
    }

    /**
     * New interactor on each call, holding the shared Dosell manager.
     */
    private DosellMenuInteractor getDosellMenuInteractor() {
      return DosellMenuActivityModule_ProvideInteractorFactory.provideInteractor(
          dosellMenuActivityModule,
          provideDosellManagerProvider.get());
    }

    /**
     * The resource manager comes before the mapper in this call, the reverse of the fragment
     * screens; order follows the module method.
     */
    private DosellMenuContract.Presenter<DosellMenuViewState> getPresenterOfDosellMenuViewState() {
      return DosellMenuActivityModule_ProvidePresenterFactory.providePresenter(
          dosellMenuActivityModule,
          provideResourceManagerProvider.get(),
          MapperModule_ProvideDosellInfoMapperFactory.provideDosellInfoMapper(mapperModule),
          RxModule_ProvideRxFactory.provideRx(rxModule),
          provideDosellCommonInteractorProvider.get(),
          provideDosellWorkflowInteractorProvider.get(),
          getDosellMenuInteractor());
    }

    @Override
    public void inject(DosellMenuActivity dosellMenuActivity) {
      injectDosellMenuActivity(dosellMenuActivity);
    }

    private DosellMenuActivity injectDosellMenuActivity(DosellMenuActivity instance) {
      MVPBaseActivity_MembersInjector.injectPresenter(instance, getPresenterOfDosellMenuViewState());
      return instance;
    }
  }

  /**
   * Menu fragment: its interactor also takes a mapper, so one injection asks MapperModule for a
   * mapper twice.
   */
  private final class DosellMenuFragmentComponentImpl implements DosellMenuFragmentComponent {
    private final DosellMenuFragmentModule dosellMenuFragmentModule;

    private DosellMenuFragmentComponentImpl(
        DosellMenuFragmentModule dosellMenuFragmentModuleParam) {
      this.dosellMenuFragmentModule = dosellMenuFragmentModuleParam;
    }

    /**
     * The mapper requested here and the one requested by the presenter getter below come from
     * separate module calls; whether they are one object depends on MapperModule.
     */
    private DosellMenuFragmentInteractor getDosellMenuFragmentInteractor() {
      return DosellMenuFragmentModule_ProvideInteractorFactory.provideInteractor(
          dosellMenuFragmentModule,
          provideDosellManagerProvider.get(),
          MapperModule_ProvideDosellInfoMapperFactory.provideDosellInfoMapper(mapperModule));
    }

    /**
     * The common interactor comes first here, and the interactor built by the getter above goes in
     * the middle of the argument list.
     */
    private DosellMenuFragmentContract.Presenter<DosellMenuFragmentViewState> getPresenterOfDosellMenuFragmentViewState() {
      return DosellMenuFragmentModule_ProvidePresenterFactory.providePresenter(
          dosellMenuFragmentModule,
          provideDosellCommonInteractorProvider.get(),
          provideResourceManagerProvider.get(),
          RxModule_ProvideRxFactory.provideRx(rxModule),
          getDosellMenuFragmentInteractor(),
          provideDosellWorkflowInteractorProvider.get(),
          MapperModule_ProvideDosellInfoMapperFactory.provideDosellInfoMapper(mapperModule));
    }

    @Override
    public void inject(DosellMenuFragment dosellMenuFragment) {
      injectDosellMenuFragment(dosellMenuFragment);
    }

    private DosellMenuFragment injectDosellMenuFragment(DosellMenuFragment instance) {
      MVPBaseFragment_MembersInjector.injectPresenter(instance, getPresenterOfDosellMenuFragmentViewState());
      return instance;
    }
  }

  /**
   * Fill-medication activity: its screen interactor comes from the module alone and is built
   * inline in the presenter call.
   */
  private final class FillMedicationComponentImpl implements FillMedicationComponent {
    private final FillMedicationModule fillMedicationModule;

    private FillMedicationComponentImpl(FillMedicationModule fillMedicationModuleParam) {
      this.fillMedicationModule = fillMedicationModuleParam;
    }

    /**
     * The inline interactor is new for each presenter, while the workflow and common interactors
     * are the shared root instances.
     */
    private FillMedicationContract.Presenter<FillMedicationViewState> getPresenterOfFillMedicationViewState() {
      return FillMedicationModule_ProvidePresenterFactory.providePresenter(
          fillMedicationModule,
          provideDosellWorkflowInteractorProvider.get(),
          provideDosellCommonInteractorProvider.get(),
          FillMedicationModule_ProvideInteractorFactory.provideInteractor(fillMedicationModule),
          RxModule_ProvideRxFactory.provideRx(rxModule),
          provideResourceManagerProvider.get());
    }

    @Override
    public void inject(FillMedicationActivity fillMedicationActivity) {
      injectFillMedicationActivity(fillMedicationActivity);
    }

    private FillMedicationActivity injectFillMedicationActivity(FillMedicationActivity instance) {
      MVPBaseActivity_MembersInjector.injectPresenter(instance, getPresenterOfFillMedicationViewState());
      return instance;
    }
  }

  /**
   * Name-confirmation step: mapper, resources, schedulers and both shared interactors.
   */
  private final class FillMedicationConfirmNameComponentImpl implements FillMedicationConfirmNameComponent {
    private final FillMedicationConfirmNameModule fillMedicationConfirmNameModule;

    private FillMedicationConfirmNameComponentImpl(
        FillMedicationConfirmNameModule fillMedicationConfirmNameModuleParam) {
      this.fillMedicationConfirmNameModule = fillMedicationConfirmNameModuleParam;
    }

    private FillMedicationConfirmNameContract.Presenter<FillMedicationConfirmNameViewState> getPresenterOfFillMedicationConfirmNameViewState() {
      return FillMedicationConfirmNameModule_ProvidePresenterFactory.providePresenter(
          fillMedicationConfirmNameModule,
          MapperModule_ProvideDosellInfoMapperFactory.provideDosellInfoMapper(mapperModule),
          provideResourceManagerProvider.get(),
          RxModule_ProvideRxFactory.provideRx(rxModule),
          provideDosellCommonInteractorProvider.get(),
          provideDosellWorkflowInteractorProvider.get());
    }

    @Override
    public void inject(FillMedicationConfirmNameFragment fillMedicationConfirmNameFragment) {
      injectFillMedicationConfirmNameFragment(fillMedicationConfirmNameFragment);
    }

    private FillMedicationConfirmNameFragment injectFillMedicationConfirmNameFragment(
        FillMedicationConfirmNameFragment instance) {
      MVPBaseFragment_MembersInjector.injectPresenter(instance, getPresenterOfFillMedicationConfirmNameViewState());
      return instance;
    }
  }

  /**
   * The smallest set among the screen components: schedulers and a module-built interactor, with
   * no resource manager and no shared interactor.
   */
  private final class FMSelectOperationComponentImpl implements FMSelectOperationComponent {
    private final FMSelectOperationModule fMSelectOperationModule;

    private FMSelectOperationComponentImpl(
        FMSelectOperationModule fMSelectOperationModuleParam) {
      this.fMSelectOperationModule = fMSelectOperationModuleParam;
    }

    /**
     * Both the schedulers and the interactor come straight from modules on each call, so this
     * presenter shares nothing memoized with other screens.
     */
    private FMSelectOperationContract.Presenter<FMSelectOperationViewState> getPresenterOfFMSelectOperationViewState() {
      return FMSelectOperationModule_ProvidePresenterFactory.providePresenter(
          fMSelectOperationModule,
          RxModule_ProvideRxFactory.provideRx(rxModule),
          FMSelectOperationModule_ProvideInteractorFactory.provideInteractor(fMSelectOperationModule));
    }

    @Override
    public void inject(FMSelectOperationFragment fMSelectOperationFragment) {
      injectFMSelectOperationFragment(fMSelectOperationFragment);
    }

    private FMSelectOperationFragment injectFMSelectOperationFragment(
        FMSelectOperationFragment instance) {
      MVPBaseFragment_MembersInjector.injectPresenter(instance, getPresenterOfFMSelectOperationViewState());
      return instance;
    }
  }

  /**
   * No shared interactor here either: resources, mapper, schedulers and an interactor built from
   * the module alone.
   */
  private final class EnterDateLastSatchetComponentImpl implements EnterDateLastSatchetComponent {
    private final EnterDateLastSatchetModule enterDateLastSatchetModule;

    private EnterDateLastSatchetComponentImpl(
        EnterDateLastSatchetModule enterDateLastSatchetModuleParam) {
      this.enterDateLastSatchetModule = enterDateLastSatchetModuleParam;
    }

    /**
     * The interactor is created inline from the screen module, so each inject gives the presenter
     * its own interactor.
     */
    private EnterDateLastSatchetContract.Presenter<EnterDateLastSatchetViewState> getPresenterOfEnterDateLastSatchetViewState() {
      return EnterDateLastSatchetModule_ProvidePresenterFactory.providePresenter(
          enterDateLastSatchetModule,
          provideResourceManagerProvider.get(),
          MapperModule_ProvideDosellInfoMapperFactory.provideDosellInfoMapper(mapperModule),
          RxModule_ProvideRxFactory.provideRx(rxModule),
          EnterDateLastSatchetModule_ProvideInteractorFactory.provideInteractor(enterDateLastSatchetModule));
    }

    @Override
    public void inject(EnterDateLastSatchetFragment enterDateLastSatchetFragment) {
      injectEnterDateLastSatchetFragment(enterDateLastSatchetFragment);
    }

    private EnterDateLastSatchetFragment injectEnterDateLastSatchetFragment(
        EnterDateLastSatchetFragment instance) {
      MVPBaseFragment_MembersInjector.injectPresenter(instance, getPresenterOfEnterDateLastSatchetViewState());
      return instance;
    }
  }

  /**
   * Manuals activity: resources, the shared common interactor and schedulers.
   */
  private final class ManualsActivityComponentImpl implements ManualsActivityComponent {
    private final ManualsActivityModule manualsActivityModule;

    private ManualsActivityComponentImpl(ManualsActivityModule manualsActivityModuleParam) {
      this.manualsActivityModule = manualsActivityModuleParam;
    }

    /**
     * Schedulers come last in this call, after the shared common interactor, following the module
     * method's parameter order.
     */
    private ManualsContract.Presenter<ManualsViewState> getPresenterOfManualsViewState() {
      return ManualsActivityModule_ProvidePresenterFactory.providePresenter(
          manualsActivityModule,
          provideResourceManagerProvider.get(),
          provideDosellCommonInteractorProvider.get(),
          RxModule_ProvideRxFactory.provideRx(rxModule));
    }

    @Override
    public void inject(ManualsActivity manualsActivity) {
      injectManualsActivity(manualsActivity);
    }

    private ManualsActivity injectManualsActivity(ManualsActivity instance) {
      MVPBaseActivity_MembersInjector.injectPresenter(instance, getPresenterOfManualsViewState());
      return instance;
    }
  }

  /**
   * Like the instructions fragment, its presenter depends on the module alone.
   */
  private final class ManualsFragmentComponentImpl implements ManualsFragmentComponent {
    private final ManualsFragmentModule manualsFragmentModule;

    private ManualsFragmentComponentImpl(ManualsFragmentModule manualsFragmentModuleParam) {
      this.manualsFragmentModule = manualsFragmentModuleParam;
    }

    @Override
    public void inject(ManualsFragment manualsFragment) {
      injectManualsFragment(manualsFragment);
    }

    private ManualsFragment injectManualsFragment(ManualsFragment instance) {
      // A new presenter on each inject, with no shared objects passed in.
      MVPBaseFragment_MembersInjector.injectPresenter(instance, ManualsFragmentModule_ProvidePresenterFactory.providePresenter(manualsFragmentModule));
      return instance;
    }
  }

  /**
   * Instructions step of the fill-medication flow: resources, schedulers and a module-built
   * interactor, with no shared interactor.
   */
  private final class FillMedicationInstructionsComponentImpl implements FillMedicationInstructionsComponent {
    private final FillMedicationInstructionsModule fillMedicationInstructionsModule;

    private FillMedicationInstructionsComponentImpl(
        FillMedicationInstructionsModule fillMedicationInstructionsModuleParam) {
      this.fillMedicationInstructionsModule = fillMedicationInstructionsModuleParam;
    }

    private FillMedicationInstructionsContract.Presenter<FillMedicationInstructionsViewState> getPresenterOfFillMedicationInstructionsViewState() {
      return FillMedicationInstructionsModule_ProvidePresenterFactory.providePresenter(
          fillMedicationInstructionsModule,
          provideResourceManagerProvider.get(),
          RxModule_ProvideRxFactory.provideRx(rxModule),
          FillMedicationInstructionsModule_ProvideInteractorFactory.provideInteractor(fillMedicationInstructionsModule));
    }

    @Override
    public void inject(FillMedicationInstructionsFragment fillMedicationInstructionsFragment) {
      injectFillMedicationInstructionsFragment(fillMedicationInstructionsFragment);
    }

    private FillMedicationInstructionsFragment injectFillMedicationInstructionsFragment(
        FillMedicationInstructionsFragment instance) {
      MVPBaseFragment_MembersInjector.injectPresenter(instance, getPresenterOfFillMedicationInstructionsViewState());
      return instance;
    }
  }

  /**
   * Premium activity: the largest presenter, combining bus, service helper, user settings, a
   * logout helper, resources, schedulers and an interactor over settings and the repository.
   */
  private final class DosellPremiumActivityComponentImpl implements DosellPremiumActivityComponent {
    private final DosellPremiumActivityModule dosellPremiumActivityModule;

    private DosellPremiumActivityComponentImpl(
        DosellPremiumActivityModule dosellPremiumActivityModuleParam) {
      this.dosellPremiumActivityModule = dosellPremiumActivityModuleParam;
    }

    /**
     * New logout helper on each call, built with the shared Context.
     */
    private LogoutHelper getLogoutHelper() {
      return DosellPremiumActivityModule_ProvideLogoutHelperFactory.provideLogoutHelper(
          dosellPremiumActivityModule,
          providesContextProvider.get());
    }

    /**
     * New interactor on each call, holding the shared user settings and repository.
     */
    private DosellPremiumInteractor getDosellPremiumInteractor() {
      return DosellPremiumActivityModule_ProvideInteractorFactory.provideInteractor(
          dosellPremiumActivityModule,
          providesUserSettingsProvider.get(),
          providesRepositoryProvider.get());
    }

    /**
     * User settings reach the presenter directly and through the interactor built just above, and
     * both are the same memoized object.
     */
    private DosellPremiumContract.Presenter<DosellPremiumViewState> getPresenterOfDosellPremiumViewState() {
      return DosellPremiumActivityModule_ProvidePresenterFactory.providePresenter(
          dosellPremiumActivityModule,
          providesBusProvider.get(),
          providesServiceHelperProvider.get(),
          providesUserSettingsProvider.get(),
          getLogoutHelper(),
          provideResourceManagerProvider.get(),
          RxModule_ProvideRxFactory.provideRx(rxModule),
          getDosellPremiumInteractor());
    }

    @Override
    public void inject(DosellPremiumActivity dosellPremiumActivity) {
      injectDosellPremiumActivity(dosellPremiumActivity);
    }

    private DosellPremiumActivity injectDosellPremiumActivity(DosellPremiumActivity instance) {
      MVPBaseActivity_MembersInjector.injectPresenter(instance, getPresenterOfDosellPremiumViewState());
      return instance;
    }
  }

  /**
   * Empty-sachet confirmation: its presenter takes only the shared resource manager.
   */
  private final class ConfirmRemoveEmptySatchetComponentImpl implements ConfirmRemoveEmptySatchetComponent {
    private final ConfirmRemoveEmptySatchetModule confirmRemoveEmptySatchetModule;

    private ConfirmRemoveEmptySatchetComponentImpl(
        ConfirmRemoveEmptySatchetModule confirmRemoveEmptySatchetModuleParam) {
      this.confirmRemoveEmptySatchetModule = confirmRemoveEmptySatchetModuleParam;
    }

    /**
     * No schedulers or interactors are passed, so this presenter gets nothing beyond resources and
     * its module.
     */
    private ConfirmRemoveEmptySatchetContract.Presenter<ConfirmRemoveEmptySatchetViewState> getPresenterOfConfirmRemoveEmptySatchetViewState() {
      return ConfirmRemoveEmptySatchetModule_ProvidePresenterFactory.providePresenter(
          confirmRemoveEmptySatchetModule,
          provideResourceManagerProvider.get());
    }

    @Override
    public void inject(
        ConfirmRemoveEmptySatchetFragment confirmRemoveEmptySatchetFragment) {
      injectConfirmRemoveEmptySatchetFragment(confirmRemoveEmptySatchetFragment);
    }

    private ConfirmRemoveEmptySatchetFragment injectConfirmRemoveEmptySatchetFragment(
        ConfirmRemoveEmptySatchetFragment instance) {
      MVPBaseFragment_MembersInjector.injectPresenter(instance, getPresenterOfConfirmRemoveEmptySatchetViewState());
      return instance;
    }
  }

  /**
   * Strip-loading step: resources, schedulers, both shared interactors, a module-built interactor
   * and the mapper.
   */
  private final class LoadStripComponentImpl implements LoadStripComponent {
    private final LoadStripModule loadStripModule;

    private LoadStripComponentImpl(LoadStripModule loadStripModuleParam) {
      this.loadStripModule = loadStripModuleParam;
    }

    /**
     * The module-built interactor and the mapper are created inline on each call; the workflow and
     * common interactors are the shared root instances.
     */
    private LoadStripContract.Presenter<LoadStripViewState> getPresenterOfLoadStripViewState() {
      return LoadStripModule_ProvidePresenterFactory.providePresenter(
          loadStripModule,
          provideResourceManagerProvider.get(),
          RxModule_ProvideRxFactory.provideRx(rxModule),
          provideDosellWorkflowInteractorProvider.get(),
          provideDosellCommonInteractorProvider.get(),
          LoadStripModule_ProvideInteractorFactory.provideInteractor(loadStripModule),
          MapperModule_ProvideDosellInfoMapperFactory.provideDosellInfoMapper(mapperModule));
    }

    @Override
    public void inject(LoadStripFragment loadStripFragment) {
      injectLoadStripFragment(loadStripFragment);
    }

    private LoadStripFragment injectLoadStripFragment(LoadStripFragment instance) {
      MVPBaseFragment_MembersInjector.injectPresenter(instance, getPresenterOfLoadStripViewState());
      return instance;
    }
  }

  /**
   * Hatch screen: its interactor wraps the shared Dosell manager, and its presenter also gets both
   * shared interactors.
   */
  private final class OpenHatchComponentImpl implements OpenHatchComponent {
    private final OpenHatchModule openHatchModule;

    private OpenHatchComponentImpl(OpenHatchModule openHatchModuleParam) {
      this.openHatchModule = openHatchModuleParam;
    }

    /**
     * New interactor on each call, holding the shared Dosell manager, so hatch commands go through
     * the same manager as the connect and configure screens.
     */
    private OpenHatchInteractor getOpenHatchInteractor() {
      return OpenHatchModule_ProvideInteractorFactory.provideInteractor(
          openHatchModule,
          provideDosellManagerProvider.get());
    }

    /**
     * The interactor built by the getter above goes last, after the shared workflow and common
     * interactors, matching the module method's parameter order.
     */
    private OpenHatchContract.Presenter<OpenHatchViewState> getPresenterOfOpenHatchViewState() {
      return OpenHatchModule_ProvidePresenterFactory.providePresenter(
          openHatchModule,
          provideResourceManagerProvider.get(),
          RxModule_ProvideRxFactory.provideRx(rxModule),
          provideDosellWorkflowInteractorProvider.get(),
          provideDosellCommonInteractorProvider.get(),
          getOpenHatchInteractor());
    }

    @Override
    public void inject(OpenHatchFragment openHatchFragment) {
      injectOpenHatchFragment(openHatchFragment);
    }

    private OpenHatchFragment injectOpenHatchFragment(OpenHatchFragment instance) {
      // A new presenter, with a new hatch interactor, is built on every inject call.
      MVPBaseFragment_MembersInjector.injectPresenter(instance, getPresenterOfOpenHatchViewState());
      return instance;
    }
  }
}
