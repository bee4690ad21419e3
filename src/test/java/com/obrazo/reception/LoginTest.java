/*
 * Takes the login screens the way a person does, through LoginFlow and the host's server: the
 * first screen, password login to the alarm list, web login finished by a redirect, two-factor
 * login with the phone prompt, the group choice, logout, and My groups from the drawer. Results
 * are checked in the settings and by calling the server's API with the stored token. The selected
 * helper reads a group's flag from that XML, and drawer presses a drawer entry by its type.
 */
package com.obrazo.reception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.ui.activity.LoginActivity;
import com.obrazo.reception.ui.activity.MainActivity;
import com.obrazo.reception.ui.activity.SelectRespondentGroupActivity;
import com.obrazo.reception.ui.adapter.DrawerExpandableListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 1-6 of issue 12: start, password, web and two-factor login, group choice, logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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

    @Test
    public void startShowsLoginScreen() {
        Activity screen = host.launch();
        // Lets the main thread lay out the screen before the visibility checks.
        host.run(500);
        assertTrue(screen instanceof LoginActivity);
        assertTrue(screen.findViewById(R.id.editUsername).isShown());
        assertTrue(screen.findViewById(R.id.buttonLogin).isShown());
        // The password field stays hidden until the app asks for it, after the user name is sent.
        assertFalse(screen.findViewById(R.id.editPassword).isShown());
    }

    @Test
    public void passwordLoginReachesAlarmList() {
        // toMain signs in, settles, presses Save on the group screen and waits for the main
        // screen.
        Activity main = LoginFlow.toMain(host, "anna", "anna123", "0701234567");
        assertTrue(main instanceof MainActivity);
        assertTrue(settings.isLoginOn());
        assertTrue(Host.texts(main).toString(), Host.texts(main).containsAll(java.util.List.of("Room 12", "Karl Ek", "Room 3")));
    }

    @Test
    public void webLoginFollowsRedirect() throws Exception {
        Activity screen = host.launch();
        ((EditText) screen.findViewById(R.id.editUsername)).setText("carl");
        screen.findViewById(R.id.buttonLogin).performClick();
        // A null password leaves the field untouched; with stopAtWeb set, follow returns null as
        // soon as the web sign-in container is shown.
        assertTrue(LoginFlow.follow(host, screen, null, "0701234567", null, true) == null);
        WebView web = screen.findViewById(R.id.webView);
        // Robolectric's WebView loads nothing, so the shadow's last loaded URL is what the app
        // asked it to open.
        String link = shadowOf(web).getLastLoadedUrl();
        assertTrue(link, link.startsWith(host.server.url() + "/adlogin?user=carl"));
        // The web view's part: the sign-in form is posted, and the server answers with a redirect.
        HttpURLConnection http = (HttpURLConnection) new URL(link).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read here.
        http.setInstanceFollowRedirects(false);
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.getOutputStream().write("user=carl&password=carl123".getBytes(StandardCharsets.UTF_8));
        assertEquals(302, http.getResponseCode());
        String redirect = http.getHeaderField("Location");
        // The redirect goes to the app's WebViewClient as the engine would hand it over; true
        // means the app handles the URL itself instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        // The second follow, without stopAtWeb, waits for the activity the app opens once the
        // redirect is handled.
        Activity groups = LoginFlow.follow(host, screen, null, "0701234567", null, false);
        assertTrue(groups instanceof SelectRespondentGroupActivity);
        assertEquals("carl", settings.getUsername());
        // Shows that the stored token is valid on the server and belongs to the web-login user.
        assertTrue(LoginFlow.api(host, "method=getrespondent&authtoken=" + settings.getAuthToken()).contains("<username>carl</username>"));
    }

    @Test
    public void twoFactorCodeAndPhonePrompt() throws Exception {
        // follow tells the two dialogs apart by the two-factor title: the code dialog gets "4711",
        // any other dialog with an input gets the phone number.
        Activity groups = LoginFlow.signIn(host, host.launch(), "bo", "bo123", "0705551234", "4711");
        assertTrue(groups instanceof SelectRespondentGroupActivity);
        String me = LoginFlow.api(host, "method=getrespondent&authtoken=" + settings.getAuthToken());
        // The phone number typed into the prompt must now be on the user's record on the server.
        assertTrue(me, me.contains("<username>bo</username>") && me.contains("<telephone>0705551234</telephone>"));
    }

    @Test
    public void groupChoiceReachesServer() throws Exception {
        Activity groups = LoginFlow.signIn(host, host.launch(), "anna", "anna123", "0701234567", null);
        // Drops pending starts so that next(10_000) below returns only the activity Save opens.
        LoginFlow.settle(host, 1_500);
        // tick clicks a row only when its check state differs, so each call leaves the row in the
        // wanted state whatever it was before.
        LoginFlow.tick(groups, "Night team", true);
        LoginFlow.tick(groups, "Ward A", false);
        groups.findViewById(R.id.buttonSave).performClick();
        assertTrue(host.next(10_000) instanceof MainActivity);
        String list = LoginFlow.api(host, "method=getrespondentgroups&authtoken=" + settings.getAuthToken());
        // The server's group list shows the choices made on the screen: one group ticked, one
        // unticked.
        assertEquals("true", selected(list, "g2"));
        assertEquals("false", selected(list, "g1"));
    }

    private static String selected(String xml, String id) {
        // DOTALL lets .*? cross line breaks, and the lazy match takes the first selected element
        // after the id; for "<id>g2</id>\n<selected>true</selected>" the result is "true", and
        // with no match it is null.
        Matcher m = Pattern.compile("<id>" + id + "</id>.*?<selected>(\\w+)</selected>", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        Activity main = LoginFlow.toMain(host, "anna", "anna123", "0701234567");
        // The token is read before logout so the server can be asked about it afterwards.
        String token = settings.getAuthToken();
        drawer(main, DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemLogout);
        host.run(300);
        // Logout asks for confirmation in a dialog, pressed below with its positive button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity login = host.next(10_000);
        assertTrue(login instanceof LoginActivity);
        assertFalse(settings.isLoginOn());
        // The old token must now be refused by the server.
        assertTrue(LoginFlow.api(host, "method=getrespondent&authtoken=" + token).contains("ERROR_INVALIDTOKEN"));
    }

    /** After login the drawer's My groups changes the groups on the same screen, without leaving it. */
    @Test
    public void myGroupsFromTheDrawerReachServer() throws Exception {
        Activity main = LoginFlow.toMain(host, "anna", "anna123", "0701234567");
        drawer(main, DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemMyGroups);
        // My groups shows the group list on the main screen itself; the wait lets it load from the
        // server.
        host.run(1_500);
        LoginFlow.tick(main, "Night team", true);
        main.findViewById(R.id.buttonSave).performClick();
        host.run(2_000);

        // The toast confirms the save, and the activity is never left.
        assertEquals(main.getString(R.string.respondent_groups_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("true", selected(LoginFlow.api(host, "method=getrespondentgroups&authtoken=" + settings.getAuthToken()), "g2"));
    }

    private static void drawer(Activity main, DrawerExpandableListAdapter.DrawerMenuItemType type) {
        ExpandableListView menu = main.findViewById(R.id.navigationMenuList);
        // Walks the drawer's top-level groups until one has the wanted type.
        for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
            DrawerExpandableListAdapter.DrawerMenuItem item =
                    (DrawerExpandableListAdapter.DrawerMenuItem) menu.getExpandableListAdapter().getGroup(i);
            if (item.getDrawerMenuItemType() == type) {
                // The packed group position becomes a flat list position for the click, and the
                // group index is passed as the row id.
                menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), i);
                return;
            }
        }
        // Fails the test if the drawer has no entry of that type.
        throw new AssertionError("no drawer entry " + type);
    }
}
