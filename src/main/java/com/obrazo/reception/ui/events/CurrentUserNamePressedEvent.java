package com.obrazo.reception.ui.events;

/**
 * Bus event posted when the current user's own marker is pressed on the map; opens the user's own
 * respondent.
 */
public class CurrentUserNamePressedEvent {
}
