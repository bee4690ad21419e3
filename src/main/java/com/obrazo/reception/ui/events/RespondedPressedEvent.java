package com.obrazo.reception.ui.events;

/**
 * Bus event posted when the respondent of an alarm is pressed; opens that respondent. The server
 * id may be null.
 */
public class RespondedPressedEvent {

	private final String respondentServerId;

	public RespondedPressedEvent(String respondentServerId) {
		this.respondentServerId = respondentServerId;
	}

	public String getRespondentServerId() {
		return respondentServerId;
	}
}
