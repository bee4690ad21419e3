/*
 * Shows the camera stream for an alarm with buttons that send camera commands and work with camera
 * presets. startSelf puts the CameraCare data, the alarm id and a theme into the intent; onCreate
 * applies the theme, reads the extras and picks a player strategy. ExoPlayer is used when an HLS
 * or WebM path is set, a WebView when only an MJPEG path is set, and no player at all otherwise.
 * Commands are laid out two to a row and each preset gets a title row and a button row. Each
 * button starts one request on controller 0 that carries the alarm id and the camera care id, and
 * the request ends in onServiceResult. A connectivity receiver is registered from onStart to
 * onStop and reports lost connections to the strategy, which is cleared in onDestroy.
 */
package com.obrazo.reception.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.obrazo.reception.R;
import com.obrazo.reception.command.CameraCareConfigurePresetCommand;
import com.obrazo.reception.command.CameraCareGotoPresetCommand;
import com.obrazo.reception.model.response.CameraCare;
import com.obrazo.reception.model.response.CameraCareCommand;
import com.obrazo.reception.model.response.CameraCarePreset;
import com.obrazo.reception.ui.cameracare.CameraCareStrategy;
import com.obrazo.reception.ui.cameracare.ExoPlayerCameraCareStrategy;
import com.obrazo.reception.ui.cameracare.WebViewCameraCareStrategy;
import com.obrazo.reception.util.NetworkHelper;

import java.util.Collections;

public class CameraCareActivity extends BaseNFCActivity {
	private static final String EXTRA_CAMERA_CARE = CameraCareActivity.class.getCanonicalName() + ".extra.CAMERA_CARE";
	private static final String EXTRA_ALARM_ID = CameraCareActivity.class.getCanonicalName() + ".extra.ALARM_ID";
	private static final String EXTRA_ALARM_THEME = CameraCareActivity.class.getCanonicalName() + ".extra.ALARM_THEME";

	private ViewGroup cameraView;
	private ViewGroup controlsLayout;
	private CameraCare cameraCare;
	private String alarmId;

	/**
	 * Reacts only when the connection is lost; regaining it is not reported to the strategy.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!NetworkHelper.isConnected(context) && cameraCareStrategy != null) {
				cameraCareStrategy.onNetworkError();
			}
		}
	};

	/**
	 * Stays null when the CameraCare has no HLS, WebM or MJPEG path; every use is guarded.
	 */
	private CameraCareStrategy cameraCareStrategy;

	public static void startSelf(Context context, CameraCare cameraCare, String alarmId,
			int alarmTheme) {
		Intent intent = new Intent(context, CameraCareActivity.class);
		intent.putExtra(EXTRA_CAMERA_CARE, cameraCare);
		intent.putExtra(EXTRA_ALARM_ID, alarmId);
		intent.putExtra(EXTRA_ALARM_THEME, alarmTheme);
		context.startActivity(intent);
	}

	private TableLayout layoutCommandControls, layoutPresetsControls;
	private TextView textViewHeaderPresets;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The theme has to be set before super.onCreate and setContentView so the inflated views
		// use it; without the extra, R.style.AppTheme applies.
		setTheme(getIntent().getIntExtra(EXTRA_ALARM_THEME, R.style.AppTheme));
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camera_care);

		cameraView = findViewById(R.id.cameraView);
		controlsLayout = findViewById(R.id.controlsLayout);
		layoutCommandControls = findViewById(R.id.layout_command_controls);
		layoutPresetsControls = findViewById(R.id.layout_presets_controls);
		textViewHeaderPresets = findViewById(R.id.textViewHeaderPresets);

		TextView errorMessage = findViewById(R.id.textViewErrorMessage);

		cameraCare = getIntent().getParcelableExtra(EXTRA_CAMERA_CARE);
		alarmId = getIntent().getStringExtra(EXTRA_ALARM_ID);

		ViewGroup playerTrackView = findViewById(R.id.playerTrackView);
		// The stream paths are checked in order: HLS or WebM wins over MJPEG even when both are
		// present.
		if (!TextUtils.isEmpty(cameraCare.getHlsPath()) || !TextUtils.isEmpty(cameraCare.getWebmPath())) {
			cameraCareStrategy = new ExoPlayerCameraCareStrategy(cameraCare, playerTrackView, errorMessage,
					controlsLayout);
		} else if (!TextUtils.isEmpty(cameraCare.getMjpegPath())) {
			cameraCareStrategy = new WebViewCameraCareStrategy(cameraCare, playerTrackView, errorMessage,
					controlsLayout);
		}

		TypedValue tv = new TypedValue();
		// The attribute is resolved against the theme chosen above, so an alarm theme also changes
		// the progress bar color passed to the player.
		getTheme().resolveAttribute(R.attr.defaultProgressBarColor, tv, true);

		int colorProgressBar = tv.data;

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(cameraCare.getTitle());

		// Commands and presets are built before the player starts, so all buttons exist even if
		// playback fails.
		initCommands();
		initPresets();

		if (cameraCareStrategy != null) {
			cameraCareStrategy.initializePlayer(this, cameraView, colorProgressBar);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cameraCareStrategy != null) {
			cameraCareStrategy.clear();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Started in onStart and stopped in onStop, so network loss is reported only while the
		// screen is visible.
		registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Any exception, such as unregistering a receiver that is not registered, is logged
			// and not thrown.
			unregisterReceiver(networkReceiver);
		} catch (Exception e) {
			LOG.trace("error in during of unregister receiver", e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar's up arrow behaves like the back button.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void initCommands() {
		// The server list is sorted in place in ascending order, so the button order follows each
		// command's order value.
		Collections.sort(cameraCare.getCommands(), (o1, o2) -> {
			return Integer.compare(o1.getOrder(), o2.getOrder());
		});

		// two command buttons per row
		for (int i = 0; i < cameraCare.getCommands().size(); i += 2) {
			TableRow tableRow = new TableRow(layoutCommandControls.getContext());
			TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams();
			layoutParams.width = TableLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = TableLayout.LayoutParams.MATCH_PARENT;
			addCommandButton(tableRow, cameraCare.getCommands().get(i), cameraCare.getCommands().size() - i < 2);
			// With 4 commands the last row starts at i = 2 and 4 - 2 = 2 commands remain, so it
			// gets two buttons of equal width.
			if (cameraCare.getCommands().size() - i >= 2) {
				addCommandButton(tableRow, cameraCare.getCommands().get(i + 1), false);
			}
			tableRow.setLayoutParams(layoutParams);
			layoutCommandControls.addView(tableRow);
		}
	}

	private void initPresets() {
		Collections.sort(cameraCare.getPresets(), (o1, o2) -> {
			return Integer.compare(o1.getOrder(), o2.getOrder());
		});

		Button button;

		for (int i = 0; i < cameraCare.getPresets().size(); i++) {
			CameraCarePreset preset = cameraCare.getPresets().get(i);
			// Presets with a negative camera preset id get no title row and no buttons.
			if (preset.getCameraPresetId() < 0) {
				continue;
			}
			TableRow tableRow = new TableRow(layoutPresetsControls.getContext());
			TableLayout.LayoutParams rowLayoutParams = new TableLayout.LayoutParams();
			rowLayoutParams.width = TableLayout.LayoutParams.MATCH_PARENT;
			rowLayoutParams.height = TableLayout.LayoutParams.MATCH_PARENT;
			LayoutInflater.from(tableRow.getContext()).inflate(R.layout.text_item_preset, tableRow, true);

			TextView textView = tableRow.findViewById(R.id.textViewPresetName);
			textView.setText(preset.getTitleKey());
			TableRow.LayoutParams titleLayoutParams = new TableRow.LayoutParams();
			titleLayoutParams.height = TableRow.LayoutParams.WRAP_CONTENT;
			titleLayoutParams.width = TableRow.LayoutParams.MATCH_PARENT;
			// The title spans three columns, so the name can cover the full row above its buttons.
			titleLayoutParams.span = 3;
			textView.setLayoutParams(titleLayoutParams);
			layoutPresetsControls.addView(tableRow);

			TableRow tableRowControl = new TableRow(layoutPresetsControls.getContext());
			rowLayoutParams = new TableLayout.LayoutParams();
			rowLayoutParams.width = TableLayout.LayoutParams.MATCH_PARENT;
			rowLayoutParams.height = TableLayout.LayoutParams.MATCH_PARENT;
			// A preset that cannot be configured yet gets one full-width configure button; a
			// configurable one gets a move button and a configure button side by side.
			if (!preset.isAllowConfigure()) {
				button = addPresetButton(tableRowControl, preset, true);
				button.setText(R.string.camera_care_preset_allow_configure);
				button.setOnClickListener(v -> {
					// Clicks while controller 0 is busy are ignored, so at most one camera request
					// runs at a time.
					if (!getServerController(0).isRequestExecuting()) {
						getServerController(0).startRequest(() -> {
							// The configure request carries the alarm id, the camera care id and
							// this preset's camera id.
							return getServerController(0).getServiceHelper().getRequest(
									CameraCareConfigurePresetCommand.class.getName(),
									CameraCareConfigurePresetCommand.prepareParameters(alarmId, cameraCare.getId(),
											preset.getCameraPresetId()));
						});
					}
				});
			} else {
				button = addPresetButton(tableRowControl, preset, false);
				button.setText(R.string.camera_care_move_camera);
				button.setOnClickListener(v -> {
					if (!getServerController(0).isRequestExecuting()) {
						getServerController(0).startRequest(() -> {
							// Moving the camera uses the goto-preset command with the same three
							// ids as the configure request.
							return getServerController(0).getServiceHelper().getRequest(
									CameraCareGotoPresetCommand.class.getName(),
									CameraCareGotoPresetCommand.prepareParameters(alarmId, cameraCare.getId(),
											preset.getCameraPresetId()));
						});
					}
				});

				button = addPresetButton(tableRowControl, preset, false);

				button.setText(R.string.camera_care_preset_allow_configure);
				button.setOnClickListener(v -> {
					if (!getServerController(0).isRequestExecuting()) {
						getServerController(0).startRequest(() -> {
							return getServerController(0).getServiceHelper().getRequest(
									CameraCareConfigurePresetCommand.class.getName(),
									CameraCareConfigurePresetCommand.prepareParameters(alarmId, cameraCare.getId(),
											preset.getCameraPresetId()));
						});
					}
				});
			}
			tableRowControl.setLayoutParams(rowLayoutParams);
			layoutPresetsControls.addView(tableRowControl);
		}
	}

	/**
	 * Tags the button with its preset. With lastSingleItemInRow it spans two columns at full
	 * width; otherwise width 0 and weight 1 let it share the row equally with its neighbour.
	 */
	private Button addPresetButton(TableRow tableRow, CameraCarePreset preset, boolean lastSingleItemInRow) {
		Button button;
		button = new Button(tableRow.getContext());
		button.setTextColor(ContextCompat.getColor(this, R.color.button_text_color));
		button.setTag(preset);
		TableRow.LayoutParams buttonLayoutParams = new TableRow.LayoutParams();
		buttonLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		if (lastSingleItemInRow) {
			buttonLayoutParams.span = 2;
			buttonLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		} else {
			buttonLayoutParams.width = 0;
			buttonLayoutParams.weight = 1;
		}
		button.setLayoutParams(buttonLayoutParams);
		tableRow.addView(button);
		return button;
	}

	private void addCommandButton(TableRow tableRow, CameraCareCommand command, boolean lastSingleItemInRow) {
		Button button = new Button(tableRow.getContext());
		// The button text is the title key string taken straight from the command.
		button.setText(command.getTitleKey());
		button.setTextColor(ContextCompat.getColor(this, R.color.button_text_color));
		button.setTag(command);
		button.setOnClickListener(v -> {
			if (!getServerController(0).isRequestExecuting()) {
				getServerController(0).startRequest(() -> {
					// The fully qualified name tells the command class apart from the response
					// model of the same name imported above.
					return getServerController(0).getServiceHelper().getRequest(
							com.obrazo.reception.command.CameraCareCommand.class.getName(),
							com.obrazo.reception.command.CameraCareCommand.prepareParameters(alarmId, cameraCare.getId(),
									command.getCommandId()));
				});
			}
		});
		TableRow.LayoutParams buttonLayoutParams = new TableRow.LayoutParams();
		buttonLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		// Uses the same span and weight rules as addPresetButton, so command and preset rows line
		// up.
		if (lastSingleItemInRow) {
			buttonLayoutParams.span = 2;
			buttonLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		} else {
			buttonLayoutParams.width = 0;
			buttonLayoutParams.weight = 1;
		}
		button.setLayoutParams(buttonLayoutParams);
		tableRow.addView(button);
	}

	@Override
	public void onServiceResult(long requestId, Intent requestIntent, int resultCode, Bundle requestResult,
			long requestIdNestedRequest) {
		super.onServiceResult(requestId, requestIntent, resultCode, requestResult, requestIdNestedRequest);
		// Only the result of controller 0's current request ends it, which lets a later click
		// start a new request.
		if (requestId == getServerController(0).getRequestId()) {
			getServerController(0).endRequest();
		}
	}

}
