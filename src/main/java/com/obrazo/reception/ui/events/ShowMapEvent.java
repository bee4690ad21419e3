package com.obrazo.reception.ui.events;

/**
 * Bus event that opens the map: the alarm's map when no respondent is given, else the map of that
 * respondent (inner id).
 */
public class ShowMapEvent {

	private final Long respondentInnerId;

	public ShowMapEvent() {
		this(null);
	}

	public ShowMapEvent(Long respondentInnerId) {
		this.respondentInnerId = respondentInnerId;
	}

	public Long getRespondentInnerId() {
		return respondentInnerId;
	}
}
