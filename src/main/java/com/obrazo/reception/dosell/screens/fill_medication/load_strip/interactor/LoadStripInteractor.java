package com.obrazo.reception.dosell.screens.fill_medication.load_strip.interactor;

/**
 * The load-strip step reaches the dispenser through DosellCommonInteractor only, so this holds
 * nothing yet.
 */
public class LoadStripInteractor {
}
