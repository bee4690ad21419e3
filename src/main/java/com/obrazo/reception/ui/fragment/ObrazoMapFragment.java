/*
 * Shows a map with the device's live position, plus either an alarm's location and the respondents
 * of its group or one chosen respondent. onCreate reads the arguments and loads the alarm,
 * respondent and current-user records from the repository. onActivityCreated then either asks for
 * fine location permission or starts map setup, and onStart subscribes to fused location fixes.
 * Each fix, and the map becoming ready, runs updateUI, which rebuilds every marker from the shared
 * googleMap and mCurrentLocation and fits the camera once. Marker taps become events on the core
 * bus, and permission refusals show dialogs, which wait until onStart if state is already saved.
 */
package com.obrazo.reception.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.storage.database.greeendao.Alarm;
import com.obrazo.reception.storage.database.greeendao.Respondent;
import com.obrazo.reception.storage.database.greeendao.User;
import com.obrazo.reception.ui.dialog.MessageDialogFragment;
import com.obrazo.reception.ui.events.AlarmPressedEvent;
import com.obrazo.reception.ui.events.CurrentUserNamePressedEvent;
import com.obrazo.reception.ui.events.RespondedPressedEvent;
import com.obrazo.reception.util.LatLngBoundsUtils;
import com.obrazo.reception.util.MapUtils;
import com.obrazo.reception.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own location listener, marker click listener and listener for the retry dialog's
 * buttons, so every callback shares the fields below.
 */
public class ObrazoMapFragment extends SupportMapFragment
    implements LocationListener, GoogleMap.OnMarkerClickListener, MessageDialogFragment.OnMessageDialogListener {

    /**
     * Held only in memory and reset to false in onCreate; initMap applies it to a newly ready map
     * and the menu toggle flips it.
     */
    private boolean isSatellite;
    /**
     * Argument key for respondent mode; the alarm mode key is the literal used in newInstance and
     * onCreate.
     */
    public static final String KEY_RESPONDENT_INNER_ID = "KEY_RESPONDENT_INNER_ID";

    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    /**
     * Sent with the permission request and, as the string "11", used as the tag of the retry
     * dialog so callbacks and lookups can tell it from the plain denial dialog.
     */
    private static final int REQUEST_CODE_ASK_LOCATION_PERMISSIONS = 11;

    private ObrazoLogger LOG;
    private FusedLocationProviderClient locationProvider;
    protected LocationRequest mLocationRequest;
    protected Boolean mRequestingLocationUpdates;
    protected Location mCurrentLocation;

    /**
     * True between onSaveInstanceState and the next onStart; while it is set, dialogs are not
     * shown directly but flagged for onStart, because fragment transactions after state is saved
     * throw.
     */
    private boolean isSaveInstanceStateCalled;

    private UserSettings userSettings;

    private Respondent respondent;
    private long respondentInnerId;

    private Respondent currentRespondent;
    private Alarm alarm;
    private long alarmInnerId;
    private Repository repository;
    /**
     * Every marker currently on the map, rebuilt from scratch by updateUI; updateCameraPosition
     * reads it to frame the view.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * One-shot latch: once set, the camera is never moved automatically again, and nothing in this
     * class resets it, not even onStop.
     */
    private boolean updateCameraPositionAlready = false;
    private GoogleMap googleMap;
    /**
     * Map-assigned ids of the most recent self and alarm markers, compared in onMarkerClick to
     * decide which event to post.
     */
    private String currentUserMarkerId;
    private String alarmMarkerId;

    /**
     * Deferred-dialog flags set when a permission result arrives after state was saved, consumed
     * and cleared in onStart.
     */
    private boolean needShowPermissionDeniedDialog;
    private boolean needShowYouNeedPermissionDialog;
    /**
     * Maps a respondent marker's id to that respondent's server id, so a tap on the marker can
     * report who was tapped.
     */
    private Map<String, String> respondentMarkerIds = new HashMap<>();

    public ObrazoMapFragment() {
        // Required empty public constructor
    }

    /**
     * Alarm mode; onCreate reads the id back with a default of 0, which later checks treat as no
     * alarm.
     */
    public static ObrazoMapFragment newInstance(long alarmInnerId) {
        ObrazoMapFragment fragment = new ObrazoMapFragment();
        Bundle args = new Bundle();
        args.putLong("key_alarm_inner_id", alarmInnerId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Respondent mode; with no alarm argument, alarmInnerId stays 0 and updateUI takes its
     * respondent branch.
     */
    public static ObrazoMapFragment newInstanceForRespondent(long respondentInnerId) {
        ObrazoMapFragment fragment = new ObrazoMapFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_RESPONDENT_INNER_ID, respondentInnerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSatellite = false;
        LOG = ObrazoLogger.getLogger(getClass());
        LOG.trace("onCreate");
        createLocationRequest();
        setHasOptionsMenu(true);
        // A value of 0 means no respondent was passed, so only a positive id triggers the lookup
        // further down.
        respondentInnerId = getArguments().getLong(KEY_RESPONDENT_INNER_ID, 0);
        mRequestingLocationUpdates = true;
        alarmInnerId = getArguments().getLong("key_alarm_inner_id", 0);
        repository = ObrazoCore.getInstance().getRepository();
        alarm = repository.getAlarmById(alarmInnerId);
        userSettings = ObrazoCore.getInstance().getUserSettings();
        // May be null when the logged-in username has no respondent record; updateUI then labels
        // the self marker with the raw username.
        currentRespondent = repository.getRespondentByUsername(userSettings.getUsername());
        if (respondentInnerId > 0) {
            respondent = repository.getRespondentByInnerId(respondentInnerId);
            LOG.trace("onCreate,respondentInnerId:" + respondentInnerId);
        }
        if (currentRespondent != null) {
            LOG.trace("onCreate,currentRespondent.serverId:" + currentRespondent.getServerId() + ",currentRespondent.innerId:" + currentRespondent.getId());
        }
        isSaveInstanceStateCalled = false;
    }

    private void initMap() {
        // The callback runs once the map is ready; until then googleMap stays null and updateUI
        // does nothing.
        getMapAsync(googleMap -> {
            LOG.trace("map is ready");
            this.googleMap = googleMap;
            // Either fine or coarse location is enough here, while onActivityCreated asks only for
            // fine; without both, the map stays bare and gets no listener.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                LOG.trace("return by permission callback in onMapReady");
                return;
            }
            // The built-in location dot stays off because updateUI draws its own labelled marker
            // for the user.
            googleMap.setMyLocationEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.setOnMarkerClickListener(this);
            if (isSatellite) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
            // Draws markers right away if a location fix came in before the map was ready;
            // otherwise the first fix will draw them.
            updateUI();
        });
    }

    /**
     * Sets up a high accuracy location request with a 10 second update interval and a
     * 5 second fastest interval.
     */
    protected void createLocationRequest() {
        Log.d("MAP", "createLocationRequest");
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is inexact.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Removes location updates from the fused location provider.
     */
    protected void stopLocationUpdates() {
        if (locationProvider != null) {
            LOG.trace("stopLocationUpdates");
            locationProvider.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Forwards only the newest location of each delivered batch into onLocationChanged, so the
     * LocationListener method is the single path into updateUI.
     */
    private LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            onLocationChanged(locationResult.getLastLocation());
        }
    };

    /**
     * Called from onStart and after permission is granted; the client is created lazily because
     * onStop discards it.
     */
    protected void startLocationUpdates() {
        if (locationProvider == null) {
            LOG.trace("startLocationUpdates creating locationProvider");
            locationProvider = LocationServices.getFusedLocationProviderClient(getContext());
        }
        LOG.trace("startLocationUpdates before permission check");
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(),
            Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            // Without permission this returns quietly; updates start later from
            // onRequestPermissionsResult once the user grants access.
            return;
        }
        // Removing the callback first keeps a second request from stacking a duplicate
        // subscription on the same callback object.
        stopLocationUpdates();
        LOG.trace("startLocationUpdates after permission check");
        // Delivering on the main looper lets the callback touch the map and views directly.
        locationProvider.requestLocationUpdates(mLocationRequest, locationCallback, Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LOG.trace("onActivityCreated");
        // An alarm id was passed but no stored alarm matched it, so the screen cannot show
        // anything and the host activity is closed.
        if (alarmInnerId > 0 && alarm == null) {
            LOG.trace("onActivityCreated alarm does not exist,alarmInnerId:" + alarmInnerId);
            Toast.makeText(getActivity(), R.string.alarm_does_not_exist, Toast.LENGTH_LONG).show();
            getActivity().finish();
        } else {
            // The host must be an AppCompatActivity with a support action bar, or the cast or
            // title call fails.
            AppCompatActivity appCompatActivity = ((AppCompatActivity) getActivity());
            appCompatActivity.getSupportActionBar().setTitle(getString(R.string.map));
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
            } else {
                initMap();
            }
        }
    }

    /**
     * Frames the view only on the first call; later rebuilds keep whatever camera the user has
     * moved to.
     */
    private void updateCameraPosition() {
        if (updateCameraPositionAlready == false) {
            updateCameraPositionAlready = true;
            List<LatLng> positions = new ArrayList<>();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng alarmPosition = null;
            for (Marker marker : markers) {
                // When an alarm marker has been created, positions are gathered around it;
                // otherwise each marker feeds a plain bounds builder.
                if (!TextUtils.isEmpty(alarmMarkerId)) {
                    positions.add(marker.getPosition());
                    if (TextUtils.equals(marker.getId(), alarmMarkerId)) {
                        alarmPosition = marker.getPosition();
                    }
                } else {
                    builder.include(marker.getPosition());
                }
            }
            LatLngBounds latLngBounds;
            // If the alarm marker was found, the camera centres on it at zoom level 11; otherwise
            // it fits the bounds of all markers, padded by map_offset pixels on each side.
            if (alarmPosition != null) {
                latLngBounds = LatLngBoundsUtils.fromCenterAndPositions(alarmPosition, positions);
            } else {
                latLngBounds = builder.build();
            }
            int offset = getResources().getDimensionPixelSize(R.dimen.map_offset);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, offset);
            if (alarmPosition != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(alarmPosition, 11));
            } else {
                googleMap.moveCamera(cameraUpdate);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.trace("onStart");
        isSaveInstanceStateCalled = false;
        // Subscribes again on each start, since onStop drops the provider; onMarkerClick is also
        // attached again because onStop detached it.
        startLocationUpdates();
        if (googleMap != null) {
            googleMap.setOnMarkerClickListener(this);
        }
        // Shows the final denial message that was held back because the permission result arrived
        // after onSaveInstanceState.
        if (needShowPermissionDeniedDialog) {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment
                .newInstance(MessageDialogFragment.class.getName(), getString(R.string.location_permission_denied),
                    false);
            messageDialogFragment.setCancelable(false);
            messageDialogFragment.show(getParentFragmentManager(), MessageDialogFragment.class.getName());
            needShowPermissionDeniedDialog = false;
        }
        // Shows the held-back retry dialog; this fragment listens to it so a positive answer can
        // ask for permission again.
        if (needShowYouNeedPermissionDialog) {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment
                .newInstance(String.valueOf(REQUEST_CODE_ASK_LOCATION_PERMISSIONS),
                    getString(R.string.you_need_access_to_location),
                    true);
            messageDialogFragment.setMessageDialogListener(this);
            messageDialogFragment.setCancelable(false);
            messageDialogFragment.show(getParentFragmentManager(), String.valueOf(REQUEST_CODE_ASK_LOCATION_PERMISSIONS));
            needShowYouNeedPermissionDialog = false;
        }
        // A retry dialog restored by the fragment manager after recreation still needs this new
        // instance attached as its listener.
        Fragment fragment = getParentFragmentManager().findFragmentByTag(String.valueOf(REQUEST_CODE_ASK_LOCATION_PERMISSIONS));
        if (fragment != null) {
            ((MessageDialogFragment) fragment).setMessageDialogListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LOG.trace("onStop");
        // Markers, ids and map contents are all discarded; after the next start the first fix
        // rebuilds them, but the camera is not framed again.
        markers.clear();
        respondentMarkerIds.clear();
        if (googleMap != null) {
            googleMap.setOnMarkerClickListener(null);
            googleMap.clear();
        }
        stopLocationUpdates();
        // Dropping the client makes startLocationUpdates build a fresh one on the next onStart.
        locationProvider = null;
        // Detaches from the retry dialog so it holds no reference to a stopped fragment; onStart
        // attaches it again.
        Fragment fragment = getParentFragmentManager().findFragmentByTag(String.valueOf(REQUEST_CODE_ASK_LOCATION_PERMISSIONS));
        if (fragment != null) {
            ((MessageDialogFragment) fragment).setMessageDialogListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.trace("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LOG.trace("onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Later map callbacks and updateUI see null and skip their work.
        googleMap = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the fix so updateUI and later map-ready calls use the newest position.
        mCurrentLocation = location;
        LOG.trace("onLocationChanged");
        updateUI();
    }

    /**
     * Returns the text before the first space, or the whole text when it has none: "Anna Maria"
     * gives "Anna", " Bob" gives an empty string. Text must not be null.
     */
    private String getFirstWord(String text) {
        String firstWord = text;
        if (text.indexOf(' ') > -1) {
            firstWord = text.substring(0, text.indexOf(' '));
        }
        return firstWord;
    }

    /**
     * Runs on every location fix, so markers are torn down and rebuilt each time; it needs both a
     * ready map and at least one fix.
     */
    private void updateUI() {
        LOG.trace("updateUI");
        if (googleMap != null && mCurrentLocation != null) {
            Log.d("MAP", "googleMap != null && mCurrentLocation != null");
            // Clearing the map also removes marker objects, so the list is emptied alongside it to
            // stay in step.
            googleMap.clear();
            markers.clear();
            MarkerOptions myMarker = new MarkerOptions()
                .position(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
            myMarker.icon(BitmapDescriptorFactory.fromBitmap(MapUtils.getBitmapMarker(getActivity(),
                R.drawable.ic_map_user,
                currentRespondent == null ? userSettings.getUsername() : getFirstWord(BusinessLogicRules.getRespondentDisplayName(currentRespondent)),
                ContextCompat.getColor(getContext(),
                    R.color.map_current_user_color))));
            myMarker.visible(true);
            // The self marker is always added first, so markers is never empty when
            // updateCameraPosition runs.
            Marker currentUserMarker = googleMap.addMarker(myMarker);
            currentUserMarkerId = currentUserMarker.getId();
            markers.add(currentUserMarker);
            // Emptied again here because the alarm or respondent markers added below register
            // fresh ids.
            respondentMarkerIds.clear();
            if (alarm != null) {
                // Group respondents are drawn only when the alarm names a non-empty group id.
                if (!TextUtils.isEmpty(alarm.getRespondentGroupId())) {
                    List<Respondent> respondentsAssignedOnGroup = repository.getRespondentsAssignedOnGroup(alarm.getRespondentGroupId());
                    if (respondentsAssignedOnGroup != null && respondentsAssignedOnGroup.size() > 0) {
                        for (Respondent respondent : respondentsAssignedOnGroup) {
                            // Skips the logged-in user so they are not drawn twice; if either id
                            // is null the respondent is kept.
                            if (currentRespondent == null || currentRespondent.getId() == null || respondent.getId() == null ||
                                !currentRespondent.getId().equals(respondent.getId())) {
                                // Respondents without both coordinates get no marker.
                                if (respondent.getLatitude() != null && respondent.getLongitude() != null) {
                                    MarkerOptions marker = new MarkerOptions()
                                        .position(new LatLng(respondent.getLatitude(), respondent.getLongitude()));
                                    marker.icon(BitmapDescriptorFactory.fromBitmap(MapUtils.getBitmapMarker(getActivity(),
                                        R.drawable.ic_map_other_responded, getFirstWord(BusinessLogicRules.getRespondentDisplayName(respondent)),
                                        ContextCompat.getColor(getContext(),
                                            R.color.map_responded_user_color))));
                                    marker.visible(true);
                                    Marker respondedMarker = googleMap.addMarker(marker);
                                    respondentMarkerIds.put(respondedMarker.getId(), respondent.getServerId());
                                    markers.add(respondedMarker);
                                }
                            }
                        }
                    }
                }

                Double alarmLatitude = null;
                Double alarmLongitude = null;
                boolean addAlarmMarker = false;
                // Geocodes the address only when both coordinates are missing and the trimmed
                // address is longer than 3 characters: "Main" (4) is looked up, "A1 " (trimmed to
                // 2) is not. If just one coordinate is missing, no alarm marker is made.
                if (alarm.getLatitude() == null && alarm.getLongitude() == null && !TextUtils
                    .isEmpty(alarm.getAddress()) && alarm.getAddress().trim().length() > 3) {
                    LatLng position = Utils.getLocationFromAddress(getActivity(), alarm.getAddress());
                    if (position != null) {
                        alarmLatitude = position.latitude;
                        alarmLongitude = position.longitude;
                        addAlarmMarker = true;
                    }
                } else {
                    if (alarm.getLatitude() != null && alarm.getLongitude() != null) {
                        alarmLatitude = alarm.getLatitude();
                        alarmLongitude = alarm.getLongitude();
                        addAlarmMarker = true;
                    }

                }
                User creator = alarm.getUser();
                // The alarm marker is labelled with its creator's name, so it is left out when the
                // alarm has no creator, even if a position is known.
                if (addAlarmMarker && creator != null) {
                    MarkerOptions marker = new MarkerOptions().position(new LatLng(alarmLatitude, alarmLongitude));
                    marker.icon(BitmapDescriptorFactory.fromBitmap(MapUtils
                        .getBitmapMarker(getActivity(), R.drawable.ic_map_alarm, creator.getName(),
                            ContextCompat.getColor(getContext(),
                                R.color.primary), 30)));
                    marker.visible(true);
                    Marker alarmMarker = googleMap.addMarker(marker);
                    alarmMarkerId = alarmMarker.getId();
                    markers.add(alarmMarker);
                }
            } else {
                // Respondent mode: the chosen respondent gets a marker unless it has no
                // coordinates or has the same username as the logged-in user.
                if (respondent != null && respondent.getLatitude() != null && respondent.getLongitude() != null && !TextUtils
                    .equals(userSettings.getUsername(), respondent.getUsername())) {
                    MarkerOptions marker = new MarkerOptions()
                        .position(new LatLng(respondent.getLatitude(), respondent.getLongitude()));
                    marker.icon(BitmapDescriptorFactory.fromBitmap(MapUtils.getBitmapMarker(getActivity(),
                        R.drawable.ic_map_other_responded, getFirstWord(BusinessLogicRules.getRespondentDisplayName(respondent)),
                        ContextCompat.getColor(getContext(),
                            R.color.map_responded_user_color))));
                    marker.visible(true);
                    Marker respondedMarker = googleMap.addMarker(marker);
                    respondentMarkerIds.put(respondedMarker.getId(), respondent.getServerId());
                    markers.add(respondedMarker);
                }
            }
            // Only acts on the first call, when markers contains the self marker and whatever this
            // pass added.
            updateCameraPosition();
            LOG.trace("markers.size:" + markers.size());
        }
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_map, menu);

        MenuItem switchMap = menu.findItem(R.id.switchMap);
        // The icon and title show the mode a tap will switch to, so satellite view shows the map
        // icon and title.
        switchMap.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                isSatellite = !isSatellite;
                if (isSatellite) {
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    }
                    item.setIcon(R.drawable.ic_menu_map);
                    item.setTitle(R.string.map);
                } else {
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                    item.setIcon(R.drawable.ic_satellite);
                    item.setTitle(R.string.satellite);
                }
                // Returning false leaves the click unconsumed, so normal menu handling still runs
                // after the toggle.
                return false;
            }
        });
    }

    /**
     * No item is handled here; every selection goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // From here until onStart, permission results set flags instead of showing dialogs.
        isSaveInstanceStateCalled = true;
        LOG.trace("onSaveInstanceState");
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Tells marker kinds apart by comparing map-assigned ids with those stored by updateUI.
        if (TextUtils.equals(marker.getId(), currentUserMarkerId)) {
            ObrazoCore.getInstance().getBus().post(new CurrentUserNamePressedEvent());
        } else if (TextUtils.equals(marker.getId(), alarmMarkerId)) {
            ObrazoCore.getInstance().getBus().post(new AlarmPressedEvent());
        } else {
            // Any other marker is treated as a respondent; an id with no entry in the map yields a
            // null server id in the event.
            ObrazoCore.getInstance().getBus().post(new RespondedPressedEvent(respondentMarkerIds.get(marker.getId())));
        }
        // Returning true consumes the tap, so the map neither moves the camera nor opens an info
        // window.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Empty arrays mean the request was cancelled, so nothing is shown.
        if (permissions.length == 0) {
            // If user interaction was interrupted, the permission request
            // is cancelled and you receive empty arrays.
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_ASK_LOCATION_PERMISSIONS: {
                // Only the first result is read, because the request asks for fine location alone.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    initMap();
                    startLocationUpdates();
                } else {
                    // When no rationale should be shown, the user is told access was denied;
                    // otherwise a retry dialog is offered.
                    boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (!shouldShowRequestPermissionRationale) {
                        // Shown directly only while state is not saved; otherwise onStart shows it
                        // later.
                        if (!isSaveInstanceStateCalled) {
                            MessageDialogFragment messageDialogFragment = MessageDialogFragment
                                .newInstance(MessageDialogFragment.class.getName(),
                                    getString(R.string.location_permission_denied),
                                    false);
                            messageDialogFragment.setCancelable(false);
                            messageDialogFragment.show(getParentFragmentManager(), MessageDialogFragment.class.getName());
                        } else {
                            needShowPermissionDeniedDialog = true;
                        }
                    } else {
                        // Tagged "11" and listened to, so onMessageDialogPositive and
                        // onMessageDialogNegative can act on its answer.
                        if (!isSaveInstanceStateCalled) {
                            MessageDialogFragment messageDialogFragment = MessageDialogFragment
                                .newInstance(String.valueOf(REQUEST_CODE_ASK_LOCATION_PERMISSIONS),
                                    getString(R.string.you_need_access_to_location),
                                    true);
                            messageDialogFragment.setMessageDialogListener(this);
                            messageDialogFragment.setCancelable(false);
                            messageDialogFragment.show(getParentFragmentManager(), String.valueOf(REQUEST_CODE_ASK_LOCATION_PERMISSIONS));
                        } else {
                            needShowYouNeedPermissionDialog = true;
                        }
                    }
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onMessageDialogNegative(String tag) {
        // Declining the retry dialog leads to the final denial message, which has no listener and
        // no follow-up.
        if (TextUtils.equals(tag, String.valueOf(REQUEST_CODE_ASK_LOCATION_PERMISSIONS))) {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment
                .newInstance(MessageDialogFragment.class.getName(), getString(R.string.location_permission_denied),
                    false);
            messageDialogFragment.setCancelable(false);
            messageDialogFragment.show(getParentFragmentManager(), MessageDialogFragment.class.getName());
        }
    }

    @Override
    public void onMessageDialogPositive(String tag) {
        // Accepting the retry dialog repeats the same fine-location request, which comes back
        // through onRequestPermissionsResult.
        if (TextUtils.equals(tag, String.valueOf(REQUEST_CODE_ASK_LOCATION_PERMISSIONS))) {
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
        }
    }
}
