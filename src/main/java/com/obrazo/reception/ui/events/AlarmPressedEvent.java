package com.obrazo.reception.ui.events;

/**
 * Bus event posted when the alarm's marker is pressed on the map; returns to the alarm details.
 */
public class AlarmPressedEvent {
}
