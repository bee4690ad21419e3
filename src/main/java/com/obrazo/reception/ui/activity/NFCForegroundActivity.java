package com.obrazo.reception.ui.activity;

/**
 * Receives the tags that a screen in the foreground claims (BaseNFCActivity). It handles them as
 * NFCActivity does, but has no tag filters of its own, so it stays enabled when the background
 * NFC handling is switched off.
 */
public class NFCForegroundActivity extends NFCActivity {
}
