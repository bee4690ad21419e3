/*
 * Sends NFCActivity the intents the system's NFC dispatch would send, in two cases. A tag carrying
 * a login URI is read while logged out and must lead to a prefilled login screen that completes. A
 * plain tag is read after login, once a stored command has been set to fire on that tag, and the
 * command must reach the server's record of the alarm. tagIntent builds both kinds of intent
 * around one mock tag.
 */
package com.obrazo.reception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.EditText;

import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.storage.database.greeendao.Command;
import com.obrazo.reception.storage.database.greeendao.CommandDao;
import com.obrazo.reception.ui.activity.LoginActivity;
import com.obrazo.reception.ui.activity.MainActivity;
import com.obrazo.reception.ui.activity.NFCActivity;
import com.obrazo.reception.ui.activity.SelectRespondentGroupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: a login tag while logged out, and a tag that triggers an alarm's command. */
@RunWith(RobolectricTestRunner.class)
public class NfcLoginTest {
    /**
     * Used both as the mock tag's id and as the intent's EXTRA_ID.
     */
    private static final byte[] TAG_ID = {0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3};
    private Host host;
    private final UserSettings settings = ObrazoCore.getInstance().getUserSettings();

    @Before
    public void startHost() throws Exception {
        host = new Host();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /** The intent the system's NFC dispatch sends to NFCActivity for a tag, with its URI record if any. */
    private Intent tagIntent(String uri) {
        // A null URI gives a bare tag discovery; a URI gives an NDEF discovery that also carries
        // data and a message.
        Intent intent = new Intent(uri == null ? NfcAdapter.ACTION_TAG_DISCOVERED : NfcAdapter.ACTION_NDEF_DISCOVERED)
                .setClass(host.app, NFCActivity.class)
                .putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(TAG_ID, new int[0], new Bundle[0], 0L))
                .putExtra(NfcAdapter.EXTRA_ID, TAG_ID);
        if (uri != null) {
            // The URI is set as the intent's data and also wrapped in a single URI record.
            intent.setData(Uri.parse(uri));
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                    new Parcelable[] {new NdefMessage(NdefRecord.createUri(uri))});
        }
        return intent;
    }

    @Test
    public void credentialsTagLogsIn() {
        // Opens NFCActivity directly, as the dispatch would; next waits for the screen it starts.
        host.open(tagIntent("https://tags.vendor.example/login?user=anna&password=anna123"));
        Activity login = host.next(3_000);
        assertTrue(login instanceof LoginActivity);
        // The user name comes from the tag's URI and is already in the field.
        assertEquals("anna", ((EditText) login.findViewById(R.id.editUsername)).getText().toString());
        // The tag's password is the one sent: nothing is typed, only Log in pressed.
        Activity groups = LoginFlow.follow(host, login, null, "0701234567", null, false);
        assertTrue(groups instanceof SelectRespondentGroupActivity);
        assertEquals("anna", settings.getUsername());
        // The login flag shows the tag login finished like a typed one.
        assertTrue(settings.isLoginOn());
    }

    @Test
    public void tagSendsAlarmCommandItTriggers() throws Exception {
        // A full login first, so the alarms and their commands are stored locally.
        assertTrue(LoginFlow.toMain(host, "anna", "anna123", "0701234567") instanceof MainActivity);
        // Alarm 1001's command c1, as the server would send it with an NFC trigger for this tag.
        Command command = ObrazoCore.getInstance().getDaoSession().getCommandDao().queryBuilder()
                .where(CommandDao.Properties.CommandId.eq("c1")).unique();
        command.setTriggerType("NFC");
        command.setTriggerIdentifier("04A1B2C3");
        // update() writes the NFC trigger type and identifier back to the local database before
        // the tag is read.
        command.update();
        // A plain tag, with no URI, so the app must look it up among its command triggers.
        host.open(tagIntent(null));
        Activity main = host.next(3_000);
        assertTrue(main instanceof MainActivity);
        // Gives the command's request time to reach the server.
        host.run(2_000);
        String alarm = LoginFlow.api(host, "method=alarmformated&alarmid=1001&authtoken=" + settings.getAuthToken());
        // The server's formatted alarm must show the command as run.
        assertTrue(alarm, alarm.contains("Command Open door"));
    }
}
