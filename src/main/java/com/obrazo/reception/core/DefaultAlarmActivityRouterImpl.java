package com.obrazo.reception.core;

/**
 * The app's AlarmActivityRouter (see there).
 */
public class DefaultAlarmActivityRouterImpl implements AlarmActivityRouter {
}
