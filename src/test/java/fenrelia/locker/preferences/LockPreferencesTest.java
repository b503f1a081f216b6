/*
 * Drives the settings activity as a user would, by clicking rows, typing into dialogs and
 * returning picked content. It then checks what lands where: Pref reads the plain settings,
 * CryptoPreferences holds the PIN and mail address, the picked background is a file in the app's
 * files, and the enable-notifications item opens the plugin's store page. click, enter and
 * findSwitch are the shared helpers that stand in for the list's own input.
 */
package fenrelia.locker.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;

import fenrelia.locker.blackHole.Preferences;
import fenrelia.locker.notification.Notification;
import fenrelia.locker.notification.NotificationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockPreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the full lifecycle, so the preference screen exists and is bound when this
     * returns.
     */
    private static Preferences open() {
        return Robolectric.buildActivity(Preferences.class).setup().get();
    }

    /** Clicks the preference's row as the list does. */
    private static void click(PreferenceScreen screen, String key) {
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            Object item = screen.getRootAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                screen.onItemClick(null, null, i, 0);
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Types the text into the preference's dialog and presses OK. */
    private static void enter(Preferences activity, String key, String text) {
        // The click opens the edit dialog; only then do getEditText and getDialog return the live
        // widgets.
        click(activity.getPreferenceScreen(), key);
        EditTextPreference preference = (EditTextPreference) activity.findPreference(key);
        preference.getEditText().setText(text);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the OK button, such as change listeners, before the
        // caller checks the results.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first and stops at the first Switch; returns null if the row holds none.
     */
    private static Switch findSwitch(View view) {
        if (view instanceof Switch)
            return (Switch) view;
        Switch found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            found = findSwitch(((ViewGroup) view).getChildAt(i));
        return found;
    }

    @Test
    public void showsTheLockScreenSettingsAndStoresThemWherePrefReadsThem() {
        Preferences activity = open();
        for (String key : new String[]{"hapticFeedback", "musicWidget", "lockVolumeKey", "torchShortcut", "knockOff",
                Pref.KEY_NEXT_ALARM, Pref.KEY_SHOW_EVENTS, "ClockFormat", "statusBarVisibility", "securitySystemDelay",
                "pin", "recoveryEmail", "LockscreenBackground"})
            assertNotNull(key, activity.findPreference(key));

        // The default read here is false, so a true result means the stored or default value is
        // on.
        assertTrue(Pref.getBoolean(app, Pref.KEY_SHOW_EVENTS, false));
        // A tapped switch row shows the new state in its Switch once the list binds it again
        ListView list = activity.getListView();
        // Finds the row by identity; row then serves as both adapter position and child index, and
        // these match only while the list sits at its top.
        int row = 0;
        while (list.getItemAtPosition(row) != activity.findPreference("hapticFeedback"))
            row++;
        list.performItemClick(list.getChildAt(row), row, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The tap switched the stored value from on to off; the default of true would hide a
        // missing write.
        assertFalse(Pref.getBoolean(app, "hapticFeedback", true));
        // The Switch in the same row must show the new state once the list has bound it again.
        assertFalse(findSwitch(list.getChildAt(row)).isChecked());

        // A list preference keeps a String; Pref reads it as a number
        assertEquals(2, Pref.getInt(app, "ClockFormat", -1));
        ((ListPreference) activity.findPreference("ClockFormat")).setValue("1");
        ((ListPreference) activity.findPreference("securitySystemDelay")).setValue("30");
        // The value is stored as the String "1", and the lines after it show Pref turning such
        // strings into numbers.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("ClockFormat", null));
        assertEquals(1, Pref.getInt(app, "ClockFormat", -1));
        assertEquals(30, Pref.get(app, "securitySystemDelay", 0));
    }

    @Test
    public void pinAndEmailGoToCryptoPreferencesOnly() throws Exception {
        Preferences activity = open();
        enter(activity, "pin", "4821");
        enter(activity, "recoveryEmail", "owner@example.com");
        // A non-numeric PIN is refused, so 4821 remains, as the checks below show.
        enter(activity, "pin", "12a");

        CryptoPreferences crypto = new CryptoPreferences(app);
        assertEquals("4821", crypto.getPin());
        assertEquals("owner@example.com", crypto.getEmail());
        assertTrue(crypto.isEmailSet());

        List<File> files = new ArrayList<>();
        files.add(app.getDataDir());
        // Walks the data directory breadth first by adding children to the list while iterating
        // over it.
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (file.isDirectory()) {
                for (File child : file.listFiles())
                    files.add(child);
            } else {
                // ISO-8859-1 maps every byte to one char, so binary files decode without errors
                // and a plain ASCII match is still found.
                String content = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
                assertFalse(file.getPath(), content.contains("4821") || content.contains("owner@example.com"));
            }
        }
        // More than three entries shows that the walk actually reached files and did not just find
        // an empty tree.
        assertTrue(files.size() > 3);
        String plain = PreferenceManager.getDefaultSharedPreferences(app).getAll().toString();
        assertFalse(plain, plain.contains("4821") || plain.contains("owner@example.com"));

        // An empty PIN removes it
        enter(activity, "pin", "");
        // A fresh instance reads the stored state, so the PIN was removed and not merely hidden in
        // memory.
        assertEquals(null, new CryptoPreferences(app).getPin());
    }

    @Test
    public void pickedBackgroundIsCopiedAndAnnounced() throws Exception {
        Preferences activity = open();
        final List<String> changed = new ArrayList<>();
        // The listener is held in a local variable for the whole method, because shared
        // preferences keep listeners only weakly.
        SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                changed.add(key);
            }
        };
        PreferenceManager.getDefaultSharedPreferences(app).registerOnSharedPreferenceChangeListener(listener);

        click(activity.getPreferenceScreen(), "LockscreenBackground");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // A 20,000-byte pattern of i*7 makes any cut, shift or re-encoding of the copy show up in
        // the byte comparison.
        byte[] picture = new byte[20000];
        for (int i = 0; i < picture.length; i++)
            picture[i] = (byte) (i * 7);
        Uri uri = Uri.parse("content://pictures/42");
        // The resolver returns these bytes for the URI, so the activity reads them as if they were
        // a picked image.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        // The copy is stored in the app's files directory under the preference key.
        File copy = new File(app.getFilesDir(), "LockscreenBackground");
        assertArrayEquals(picture, Files.readAllBytes(copy.toPath()));
        // Listeners learn of the new picture through a change to that key.
        assertTrue(changed.contains("LockscreenBackground"));
        PreferenceManager.getDefaultSharedPreferences(app).unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Test
    public void enableNotificationsItemOpensThePluginStorePage() throws Exception {
        NotificationItem item = NotificationItem.generateEnableNotificationNotification(app);
        // Sending the PendingIntent starts an activity; idling lets the start be recorded.
        item.getPendingIntent().send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("enableNotifications", started.getAction());
        // A null here would mean that no component in the manifest handles the enableNotifications
        // action.
        assertNotNull("declared in the manifest", app.getPackageManager().resolveActivity(started, 0));

        // Opening LockPreferences with that action makes it start the store right away, with no
        // user input.
        LockPreferences activity = Robolectric.buildActivity(LockPreferences.class, started).setup().get();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + Notification.PLUGIN_NOTIFICATION), store.getData());
    }
}
