/*
 * Builds and uploads a problem report under a class-wide lock. It pauses app logging, dumps both
 * preference stores to text files with some values rewritten, collects log files from the app
 * files directory tree, zips them, and writes a text file with a title line and device, memory and
 * permission details. Both files are then sent as one multipart upload. The inputs (comment,
 * optional error message, optional push) travel as intent extras written by the prepareParameters
 * overloads and read in the constructor. Code 0 is posted after a finished upload and -1 on caught
 * failures, and logging is restarted whenever stopLog has run.
 */
package com.obrazo.reception.command;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obrazo.reception.BuildConfig;
import com.obrazo.reception.R;
import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.Push;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.util.Compress;
import com.obrazo.reception.util.Utils;

import commandexecutorservice.Command;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

public class ReportProblemCommand extends Command {

	private final static String CREDENTIALS_PREFERENCES = "CredentialsPreferences";

	/**
	 * Shared by all instances, so only one report runs at a time; concurrent reports would
	 * otherwise clash over the fixed preference dump file names and the stopping and starting of
	 * the shared logger.
	 */
	private static final Object LOCK = new Object();

	private final static String USER_PREFERENCES = "UserPreferences";

	/**
	 * Milliseconds that doWork sleeps between stopLog and reading any files.
	 */
	private final static int DELAY_BEFORE_STORING_LOGS = 3000; // milliseconds

	private final static String ZIP_PASSWORD = "<zip-password>";

	/**
	 * Extra keys are prefixed with this class's package name; each prepareParameters overload
	 * writes under these keys and the constructor reads the same keys back.
	 */
	private static final String EXTRA_VALUE_COMMENT = ReportProblemCommand.class
			.getPackage().getName() + ".COMMENT";

	private static final String EXTRA_VALUE_ERROR_MESSAGE = ReportProblemCommand.class
			.getPackage().getName() + ".ERROR_MESSAGE";

	private static final String EXTRA_VALUE_PUSH = ReportProblemCommand.class
			.getPackage().getName() + ".PUSH";

	private final String comment;

	private Push push;

	private final String errorMessage;

	private UserSettings userSettings;

	/**
	 * An extra that was never set comes back as null, so a report built without an error message
	 * or push leaves those sections out.
	 */
	public ReportProblemCommand(final Context context, final Intent intent) {
		super(context, intent);

		comment = intent.getStringExtra(EXTRA_VALUE_COMMENT);
		push = intent.getParcelableExtra(EXTRA_VALUE_PUSH);
		errorMessage = intent.getStringExtra(EXTRA_VALUE_ERROR_MESSAGE);

		userSettings = ObrazoCore.getInstance().getUserSettings();
	}


	/**
	 * Starts from the base command Bundle and adds the comment and error message; no push is set,
	 * so the title and meta info carry no push lines.
	 */
	public static Bundle prepareParameters(final String comment,
										   final String errorMessage) {
		final Bundle extras = prepareParameters();
		extras.putString(EXTRA_VALUE_COMMENT, comment);
		extras.putString(EXTRA_VALUE_ERROR_MESSAGE, errorMessage);
		return extras;
	}

	/**
	 * Comment only; errorMessage arrives as null and createMetaInfo skips the ErrorMessage block.
	 */
	public static Bundle prepareParameters(final String comment) {
		final Bundle extras = prepareParameters();
		extras.putString(EXTRA_VALUE_COMMENT, comment);
		return extras;
	}

	/**
	 * Comment plus a Parcelable push, which switches createTitle to its push variant and adds the
	 * push id, timestamp and argument lines to the meta info.
	 */
	public static Bundle prepareParameters(final String comment, Push push) {
		final Bundle extras = prepareParameters();
		extras.putParcelable(EXTRA_VALUE_PUSH, push);
		extras.putString(EXTRA_VALUE_COMMENT, comment);
		return extras;
	}

	@Override
	public void doWork() {
		synchronized (LOCK) {
			final String userId = BusinessLogicRules
					.getCurrentUserRespondentId();
			final String deviceName = ObrazoCore.getInstance().getDeviceName();

			// Built before stopLog and outside the try whose finally restarts logging, so an
			// exception here never leaves logging stopped.
			final String title = createTitle(userId, deviceName);
			final String metaInfo = createMetaInfo(deviceName);

			final ArrayList<String> filesToArchive = new ArrayList<String>();
			try {
				ObrazoCore.getInstance().stopLog();

				//give the logger time to stop before collecting files
				try {
					Thread.sleep(DELAY_BEFORE_STORING_LOGS);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Leaves without posting a result; the outer finally still restarts logging.
					return;
				}

				final SharedPreferences userPrefs = userSettings.getUserPreferences();
				final SharedPreferences credsPrefs = userSettings.getCredentialsPreferences();

				// Preference dumps go into the archive list first, followed by log files from the
				// directory walk; a null preference store adds nothing.
				safeLogPreferences(userPrefs, filesToArchive, USER_PREFERENCES + ".txt");
				safeLogPreferences(credsPrefs, filesToArchive, CREDENTIALS_PREFERENCES + ".txt");
				final File filesDir = new File(getContext().getFilesDir().toString());

				// Runs before the new zip is created, so only archives from earlier runs are
				// removed; the .txt dumps just written do not match the .zip filter.
				deleteOldZip(filesDir);
				fillAppFiles(filesDir, filesToArchive);
				final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
				final String timestamp = formatter.format(new Date());
				// The zip and the text file share userId and one timestamp, e.g.
				// report_42_<timestamp>.zip and report_42_<timestamp>.txt, so the two uploaded
				// parts can be paired.
				final String fileNameForLogs = String.format("report_%s_%s.zip", userId, timestamp);
				final File compressFile = new File(getContext().getFilesDir(), fileNameForLogs);

				// Deleting and recreating guarantees Compress starts from an empty file even if a
				// file with this name exists.
				recreateFile(compressFile);

				new Compress(filesToArchive, compressFile.getAbsolutePath(), ZIP_PASSWORD).zip();

				final String fileName = String.format("report_%s_%s.txt", userId, timestamp);
				final File messageFile = new File(getContext().getFilesDir(), fileName);

				recreateFile(messageFile);

				try (FileWriter fileWriter = new FileWriter(messageFile)) {
					fileWriter.write(title + "\r\n");
					fileWriter.write(metaInfo);
					fileWriter.flush();
				}
				// Each MIME type falls back to a fixed value when getMimeType returns null, so
				// TypedFile is never built with a null type.
				try {
					String mimeType = getMimeType(getContext(),
							compressFile.getAbsolutePath());
					if (mimeType == null) {
						mimeType = "application/zip";
					}

					final TypedFile typedLogs = new TypedFile(mimeType, compressFile);

					mimeType = getMimeType(getContext(),
							messageFile.getAbsolutePath());
					if (mimeType == null) {
						mimeType = "text/plain";
					}
					final TypedFile typedTxt = new TypedFile(mimeType, messageFile);

					MultipartTypedOutput multipartOutput = new MultipartTypedOutput();
					// The part names metainfo and appfiles are the field names the upload request
					// carries for the text file and the zip.
					multipartOutput.addPart("metainfo", typedTxt);
					multipartOutput.addPart("appfiles", typedLogs);

					ObrazoApiClient.getErrorReportApiClient(getContext()).upload(multipartOutput, BuildConfig.APPLICATION_ID, BuildConfig.VERSION_NAME, ObrazoCore.getInstance().getUserSettings().getUsername());
					// 0 marks a finished upload; any Throwable while building the parts or
					// uploading posts -1 instead.
					postResult(0, null);
				} catch (final Throwable e) {
					e.printStackTrace();
					postResult(-1, null);
				} finally {
					// Both generated files are removed whether or not the upload worked; the
					// preference dumps stay in the files directory and are recreated on the next
					// run.
					compressFile.delete();
					messageFile.delete();
				}

			} catch (IOException e) {
				// IOExceptions from writing the dumps, recreating files or writing the message
				// file end up here and post -1.
				e.printStackTrace();
				LOG.trace("IOException in during of report problem command, ex:", e);
				postResult(-1, null);
			} finally {
				// Also runs after the interrupted-sleep return, so logging always restarts once
				// stopLog has been called.
				ObrazoCore.getInstance().startLog();
			}
		}
	}

	/**
	 * Picks one of two format strings depending on whether a push was supplied; the %d
	 * placeholders take the version code and SDK level (e.g. 30), and only the push variant
	 * appends the push id.
	 */
	private String createTitle(String userId, String deviceName) {
		final String title;
		if (push != null) {
			title = String
					.format(Locale.getDefault(),
							"AndroidMobileResponse %s (%d): Error report from %s with %s and android api %d by demand with push id:%s",
							BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE,
							userId, deviceName, Build.VERSION.SDK_INT,
							push.getPushId());
		} else {
			title = String
					.format(Locale.getDefault(),
							"AndroidMobileResponse %s (%d): Error report from %s with %s and android api %d",
							BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE,
							userId, deviceName, Build.VERSION.SDK_INT);
		}
		return title;
	}

	/**
	 * Builds the body written under the title as label and value lines; the error, push and
	 * newer-SDK sections are left out when their source is absent.
	 */
	private String createMetaInfo(final String deviceName) {
		int width;
		int height;
		Display display;

		final StringBuilder sb = new StringBuilder();

		sb.append("\n\n\n");

		sb.append("-------------");
		sb.append("\n");
		sb.append("Comment:\n");
		// A null comment appears as the text null, because StringBuilder.append(String) writes
		// null that way.
		sb.append(comment);
		sb.append("\n");
		sb.append("-------------");
		sb.append("\n");


		// A null or empty error message skips the whole block, including its separator lines.
		if (!TextUtils.isEmpty(errorMessage)) {
			sb.append("-------------");
			sb.append("\n");
			sb.append("ErrorMessage:\n");
			sb.append(errorMessage);
			sb.append("\n");
			sb.append("-------------");
			sb.append("\n");
		}
		sb.append("Application name - ");
		sb.append(getContext().getString(R.string.app_name));
		sb.append("\n");
		sb.append("Device name - ");
		sb.append(deviceName);
		sb.append("\n");
		sb.append("Android version - ");
		sb.append(Build.VERSION.SDK_INT);
		sb.append("\n");
		sb.append("Android locale - ");
		sb.append(Locale.getDefault().toString());
		sb.append("\n");
		sb.append("Timestamp - ");
		sb.append(SimpleDateFormat.getDateTimeInstance().format(new Date()));
		sb.append("\n");
		if (push != null) {

			sb.append("Push id - ");
			sb.append(push.getPushId());
			sb.append("\n");
			sb.append("Push timestamp - ");
			sb.append(push.getTimestamp());
			sb.append("\n");
			sb.append("Push argument - ");
			sb.append(push.getArgument());
			sb.append("\n");
		}


		final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();

		final Point outSize = new Point();
		// getSize fills outSize with the display size in pixels, e.g. 1080 x 1920 on a portrait
		// phone.
		display.getSize(outSize);
		width = outSize.x;
		height = outSize.y;

		sb.append("Screen width x height - ")
				.append(width).append(" x ").append(height)
				.append("\n");

		sb.append("Screen density - ");
		sb.append(getContext().getResources().getDisplayMetrics().density);
		sb.append("\n");


		// If that package is not installed, NameNotFoundException is thrown after the first label
		// is appended, so the report shows that label with no value and has no version name line.
		try {
			sb.append("Google Play Services Version Code - ");
			sb.append(getContext()
					.getPackageManager()
					.getPackageInfo("com.google.android.gms",
							0).versionCode);
			sb.append("\n");
			sb.append("Google Play Services Version Name - ");
			sb.append(getContext()
					.getPackageManager()
					.getPackageInfo("com.google.android.gms",
							0).versionName);
			sb.append("\n");
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		sb.append("Device misc - ");
		sb.append(Build.FINGERPRINT);
		sb.append("\n");


		sb.append("Push token - ");
		sb.append(userSettings.getPushToken());
		sb.append("\n");

		// Battery optimization and runtime permission checks run only on API 23 and above; on
		// older devices these lines are absent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


			final String applicationPackage = getContext().getPackageName();

			final PowerManager power = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);

			final boolean ignoringBatteryOptimization = power.isIgnoringBatteryOptimizations(applicationPackage);
			sb.append("Battery optimization is ignored:").append(ignoringBatteryOptimization).append("\n");

			final int accessFineLocation = ContextCompat.checkSelfPermission(getContext(),
					Manifest.permission.ACCESS_FINE_LOCATION);

			final int accessCoarseLocation = ContextCompat.checkSelfPermission(getContext(),
					Manifest.permission.ACCESS_COARSE_LOCATION);

			sb.append("Location permission ACCESS_FINE_LOCATION exists:").append(accessFineLocation == PackageManager.PERMISSION_GRANTED).append("\n");
			sb.append("Location permission ACCESS_COARSE_LOCATION exists:").append(accessCoarseLocation == PackageManager.PERMISSION_GRANTED).append("\n");


			// Background location permission is checked only above API 28.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
				final boolean accessBackgroundLocation = ActivityCompat.checkSelfPermission(getContext(),
						Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
				sb.append("Location permission ACCESS_BACKGROUND_LOCATION exists:").append(accessBackgroundLocation).append("\n");
			}

			final int callPhonePermissionState = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE);
			sb.append("Call phone state exists:").append(callPhonePermissionState == PackageManager.PERMISSION_GRANTED).append("\n");

		}

		sb.append("VM Heap Size - ")
				.append(Utils.formatSize(Runtime
						.getRuntime().totalMemory()))
				.append("\n");
		// Allocated heap is total minus free memory, e.g. 64 MB total with 20 MB free reports 44
		// MB before formatting.
		sb.append("Allocated VM Memory  - ")
				.append(Utils.formatSize(Runtime
						.getRuntime()
						.totalMemory()
						- Runtime.getRuntime().freeMemory()))
				.append("\n");
		sb.append("VM Heap Size Limit  - ")
				.append(Utils.formatSize(Runtime
						.getRuntime().maxMemory()))
				.append("\n");
		sb.append("Get Native Allocated Memory  - ")
				.append(Utils
						.formatSize(Debug
								.getNativeHeapAllocatedSize()))
				.append("\n");

		final ActivityManager activityManager = (ActivityManager) getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);

		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// Without the service, memoryInfo keeps its defaults, so availMem and threshold are
		// formatted from zero and lowMemory prints false.
		if (activityManager != null) {
			activityManager.getMemoryInfo(memoryInfo);
		}

		sb.append("memoryInfo.availMem   - ")
				.append(Utils.formatSize(memoryInfo.availMem))
				.append("\n");

		sb.append("memoryInfo.lowMemory    - ")
				.append(memoryInfo.lowMemory).append("\n");

		sb.append("memoryInfo.threshold   - ")
				.append(Utils
						.formatSize(memoryInfo.threshold))
				.append("\n");

		sb.append("available internal memory   - ")
				.append(Utils.getAvailableInternalMemorySize())
				.append("\n");
		sb.append("total internal memory   - ")
				.append(Utils.getTotalInternalMemorySize())
				.append("\n");

		sb.append("available external memory    - ")
				.append(Utils.getAvailableExternalMemorySize())
				.append("\n");
		sb.append("total external memory    - ")
				.append(Utils.getTotalExternalMemorySize())
				.append("\n");

		return sb.toString();
	}

	/**
	 * Walks dir recursively and adds each regular file whose name contains application-log or
	 * logcat. Matches from subdirectories are added during the loop, ahead of the current
	 * directory's own matches. Order within one directory follows HashSet iteration.
	 */
	private void fillAppFiles(File dir, ArrayList<String> filesToArchive) {

		// A missing directory adds nothing and ends that branch of the walk.
		if (!dir.exists()) return;

		final Set<String> logFiles = new HashSet<String>();
		for (final File child : dir.listFiles()) {
			if (!child.isDirectory()) {
				final String fileName = child.getName();
				if (fileName.contains("application-log") || fileName.contains("logcat")) {
					logFiles.add(child.getAbsolutePath());
				}
			} else {
				fillAppFiles(child, filesToArchive);
			}
		}
		if (!logFiles.isEmpty()) filesToArchive.addAll(logFiles);
	}

	/**
	 * Deletes each entry directly in filesDir whose name ends in .zip and logs whether the delete
	 * worked; subdirectories are not searched.
	 */
	private void deleteOldZip(final File filesDir) {
		final String[] oldZips = filesDir.list(new GenericExtFilter(".zip"));

		if (oldZips.length == 0) return;
		for (final String zip : oldZips) {
			final String path = filesDir.getAbsolutePath() + File.separator + zip;
			final boolean deleted = new File(path).delete();
			LOG.trace("file : " + path + " is deleted : " + deleted);
		}
	}

	/**
	 * Tries the extension table first, then the content resolver for the file Uri; any Throwable
	 * is logged and null is returned, which doWork replaces with a default type.
	 */
	private String getMimeType(final Context context, final String file) {
		String mimeType = null;
		try {
			// The path is parsed as a URL, so a path ending in report_42_x.zip yields the
			// extension zip.
			final String extension = MimeTypeMap.getFileExtensionFromUrl(file);
			if (extension != null) {
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			}
			if (mimeType == null) {
				final Uri uri = Uri.fromFile(new File(file));
				mimeType = context.getContentResolver().getType(uri);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			LOG.trace("getMimeType", ex);
		}
		return mimeType;
	}

	/**
	 * Writes each preference entry as a key:value line into a file in the files directory, and
	 * adds its path to filesToArchive only after writing finishes; null preferences produce no
	 * file.
	 */
	private void safeLogPreferences(final SharedPreferences preferences,
									final ArrayList<String> filesToArchive,
									final String backupPrefFileName
	) throws IOException {
		if (preferences == null) {
			return;
		}

		File preferencesTxt = new File(getContext().getFilesDir(), backupPrefFileName);
		recreateFile(preferencesTxt);

		final FileWriter preferenceText = new FileWriter(preferencesTxt);
		try {
			final Map<String, ?> userPrefs = preferences.getAll();
			for (final Map.Entry<String, ?> entry : userPrefs.entrySet()) {

				final String key = entry.getKey();
				Object value = entry.getValue();
				// Three keys are rewritten before writing. The user name is replaced by the
				// respondent id and the phone number is passed through Utils.encrypt. For the
				// second key, only the first plus-prefixed digit run goes through Utils.encrypt,
				// e.g. in "from +123 line" just +123 is replaced.
				switch (key) {
					case "key_user_name":
						value = BusinessLogicRules.getCurrentUserRespondentId();
						break;
					case "TWILIO_AUTOANSWER_FROM":
						final Pattern pattern = Pattern.compile("(\\+[0-9]+)");
						final Matcher matcher = pattern.matcher(value.toString());

						if (matcher.find()) {
							value = matcher.replaceFirst(Utils.encrypt(matcher.group(1)));
						}
						break;
					case "key_phonenumber":
						value = Utils.encrypt(value.toString());
						break;
					default:
						break;
				}
				preferenceText.write(String.format("%s:%s\r\n", key, value));
			}
			preferenceText.flush();
		} catch (Throwable e) {
			try {
				preferenceText.close();
			} catch (Throwable ignore) {
			}
			throw e;
		}
		preferenceText.close();
		filesToArchive.add(preferencesTxt.getAbsolutePath());
	}

	/**
	 * Leaves an empty file at the path, removing any earlier content; the boolean results of
	 * delete and createNewFile are not checked.
	 */
	private void recreateFile(File file) throws IOException {
		if (file.exists()) file.delete();
		file.createNewFile();
	}

	/**
	 * Accepts names ending with ext using a case-sensitive match; with .zip from deleteOldZip, a
	 * file named report.ZIP is kept.
	 */
	public class GenericExtFilter implements FilenameFilter {

		private String ext;

		GenericExtFilter(String ext) {
			this.ext = ext;
		}

		@Override
		public boolean accept(File dir, String name) {
			return (name.endsWith(ext));
		}
	}
}
