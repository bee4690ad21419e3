package com.obrazo.reception.business;

/**
 * Whether the automatic display has put the screen to sleep (black screen shown).
 */
public enum SleepMode {
    None,
    Sleep
}
