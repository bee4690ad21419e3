package com.obrazo.reception.model;

/**
 * Bus event: the screen lock is to be cancelled.
 */
public class CancelLockEvent {
}
