package com.obrazo.reception.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import java.util.Locale;

/**
 * Looks up the resources that depend on an alarm's type. A type may have its own variant of a
 * resource, named "<base name>_<type>" in lower case (e.g. "circle_my_alarm_fire"); without one the
 * base resource is used.
 */
public final class ThemeUtils {

	private ThemeUtils() {
	}

	@DrawableRes
	public static int getDrawable(Context context, String alarmType, String baseName) {
		return getResourceId(context, alarmType, baseName, "drawable");
	}

	@ColorRes
	public static int getColor(Context context, String alarmType, String baseName) {
		return getResourceId(context, alarmType, baseName, "color");
	}

	/**
	 * Background of the "responded by" button when the respondent is present at the alarm.
	 */
	@DrawableRes
	public static int getDefaultDeactivatedAlarmButton(Context context, String alarmType) {
		return getDrawable(context, alarmType, "button_deactivated_alarm");
	}

	/**
	 * Background of the "responded by" button of a responded alarm.
	 */
	@DrawableRes
	public static int getDefaultRespondedAlarmButton(Context context, String alarmType) {
		return getDrawable(context, alarmType, "button_responded_alarm");
	}

	private static int getResourceId(Context context, String alarmType, String baseName, String resourceType) {
		if (!TextUtils.isEmpty(alarmType)) {
			String name = baseName + "_" + alarmType.trim().replace(' ', '_').toLowerCase(Locale.US);
			int id = context.getResources().getIdentifier(name, resourceType, context.getPackageName());
			if (id != 0) {
				return id;
			}
		}
		return context.getResources().getIdentifier(baseName, resourceType, context.getPackageName());
	}
}
