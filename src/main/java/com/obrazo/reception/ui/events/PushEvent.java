package com.obrazo.reception.ui.events;

/**
 * Bus event for a push that the open screens react to. An alarm push carries the alarm's server
 * id and the action NONE; a message push carries its text in {@link #message}.
 */
public class PushEvent {

	public enum Action {
		NONE,
		REMOVE,
		MESSAGE,
		LOGGED_IN_ON_OTHER_DEVICE,
		ACCOUNT_REVOKED
	}

	public Action action;

	public String alarmId;

	public String message;

	/**
	 * True when the push asks for no sound or notice.
	 */
	public boolean isSilent;

	public PushEvent(Action action) {
		this.action = action;
	}

	public PushEvent(String alarmId) {
		this(alarmId, Action.NONE, false);
	}

	public PushEvent(String alarmId, Action action, boolean isSilent) {
		this.alarmId = alarmId;
		this.action = action;
		this.isSilent = isSilent;
	}

	@Override
	public String toString() {
		return "PushEvent{action=" + action + ", alarmId=" + alarmId + ", isSilent=" + isSilent + "}";
	}
}
