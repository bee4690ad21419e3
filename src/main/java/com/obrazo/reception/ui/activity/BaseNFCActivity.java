/*
 * Adds NFC foreground dispatch to the server-controller base activity. onCreate gets the default
 * NFC adapter and builds a PendingIntent that opens NFCForegroundActivity as single-top. onResume
 * turns foreground dispatch on with that PendingIntent, and onPause turns it off, so tag capture
 * is active only while the activity is in the foreground. When this activity receives an intent
 * that Utils.isNFCIntent accepts, onNewIntent passes its action and extras on to
 * NFCForegroundActivity.
 */
package com.obrazo.reception.ui.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;

import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.util.Utils;

public class BaseNFCActivity extends BaseServerControllerActivity {

	/**
	 * Stays null on devices without NFC hardware; every NFC call below is guarded by a null check
	 * on it.
	 */
	private NfcAdapter mAdapter;
	/**
	 * Built once in onCreate and reused on every resume; it targets NFCForegroundActivity, not
	 * this activity.
	 */
	private PendingIntent mPendingIntent;
	private String[][] mTechLists;
	private IntentFilter[] mFilters;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LOG.trace("NFC isNFCBackgroundSupport:"
				+ ObrazoCore.getInstance().getUserSettings().isNFCBackgroundSupport());
		// A null result here means onResume never enables dispatch and onPause never disables it.
		mAdapter = NfcAdapter.getDefaultAdapter(this);

		mPendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, NFCForegroundActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			ndef.addDataType("*/*");
			ndef.addDataType("text/plain");
			ndef.addDataScheme("https");
			ndef.addDataAuthority("tags.vendor.example", null);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			LOG.trace("NFC onCreate exception", e);
			// Wrapping the checked exception makes onCreate fail outright instead of continuing
			// with a half-configured filter.
			throw new RuntimeException("fail", e);
		}

		IntentFilter techDiscovered = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		try {
			techDiscovered.addDataType("*/*");
			ndef.addDataType("text/plain");
			ndef.addDataScheme("https");
			ndef.addDataAuthority("tags.vendor.example", null);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			LOG.trace("NFC onCreate exception", e);
			throw new RuntimeException("fail", e);
		}

		IntentFilter tagDiscovered = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		try {
			tagDiscovered.addDataType("*/*");
			ndef.addDataType("text/plain");
			ndef.addDataScheme("https");
			ndef.addDataAuthority("tags.vendor.example", null);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			LOG.trace("NFC onCreate exception", e);
			throw new RuntimeException("fail", e);
		}
		mFilters = new IntentFilter[] { techDiscovered, tagDiscovered, ndef, };
		mTechLists = new String[][] {
				new String[] {
						IsoDep.class.getName(), NfcA.class.getName(), NfcB.class.getName(), NfcF.class.getName(),
						NfcV.class.getName(), Ndef.class.getName(), NdefFormatable.class.getName(),
						MifareClassic.class.getName(), MifareUltralight.class.getName() } };
	}

	@Override
	public void onResume() {
		super.onResume();
		// The check uses the adapter captured in onCreate, so a device that had no adapter then is
		// never asked again.
		if (mAdapter != null) {
			LOG.trace("NFC isNFCBackgroundSupport:"
					+ ObrazoCore.getInstance().getUserSettings().isNFCBackgroundSupport());
			try {
				// The adapter is fetched again on each resume and replaces the one stored in
				// onCreate.
				mAdapter = NfcAdapter.getDefaultAdapter(this);
				LOG.trace("NFC enableForegroundDispatch");
				// no filters and no tech lists: every tag is dispatched to this activity
				mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
			} catch (UnsupportedOperationException e) {
				// Thrown when the device does not support NFC; it is logged and the screen keeps
				// working without tag capture.
				LOG.trace("NFC onResume", e);
			} catch (IllegalStateException e) {
				// Thrown when dispatch is enabled while the activity is not in the foreground; it
				// is only logged.
				LOG.trace("NFC onResume", e);
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LOG.trace("Discovered tag with intent: " + intent);
		// Intents that are null or not NFC intents are ignored here after the superclass has
		// handled them.
		if (intent != null && Utils.isNFCIntent(intent)) {
			// forward the tag to the NFC screen
			Intent nfcIntent = new Intent(this, NFCForegroundActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The action and all extras, including the tag data, are copied so the NFC screen
			// receives the same discovery as this activity.
			nfcIntent.setAction(intent.getAction());
			nfcIntent.putExtras(intent);
			startActivity(nfcIntent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (mAdapter != null) {
				// Dispatch has to be released before the activity leaves the foreground; the
				// matching enable happens in onResume.
				mAdapter.disableForegroundDispatch(this);
			}
			LOG.trace("NFC disableForegroundDispatch onPause");
		} catch (UnsupportedOperationException e) {
			LOG.trace("NFC disableForegroundDispatch", e);
		} catch (IllegalStateException e) {
			LOG.trace("NFC disableForegroundDispatch", e);
		}
	}
}
