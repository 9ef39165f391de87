/*
 * Confirms that the layouts hold each view id the app's classes look up, with the type they cast
 * to, and that the preference screens hold each key their activities find. The final test opens
 * every screen and dialog and ends by checking that no crash was recorded. assertViews takes pairs
 * of an id and a class, and assertKeys takes string ids whose values are preference keys. Both put
 * the failing layout or key in the assertion message. The last test runs with the WifiDevice
 * shadow so the spots list fills.
 */
package com.bratenor.wefi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.bratenor.wefi1.dialog.ApPrefDialog;

import stubs.WifiDevice;

/**
 * The layouts hold the views their classes look up, with the types they cast to, and the
 * preference screens hold every key their activities find.
 */
@RunWith(AppRunner.class)
public class ResourcesTest {

    /**
     * idAndType alternates ids and classes, so it needs an even length; for example
     * (R.id.TextViewStatus, TextView.class) checks that the view with that id is a TextView.
     */
    private static void assertViews(int layout, Object... idAndType) {
        // Inflating with a null parent returns the layout's own root, and findViewById on it
        // searches the whole tree.
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
        for (int i = 0; i < idAndType.length; i += 2) {
            View v = root.findViewById((Integer) idAndType[i]);
            // isInstance is false for null, so a missing id fails the same way as a wrong type;
            // the message gives the layout and id in hex, the form of the generated R values.
            assertTrue("layout " + Integer.toHexString(layout) + " id " + Integer.toHexString((Integer) idAndType[i]),
                    ((Class<?>) idAndType[i + 1]).isInstance(v));
        }
    }

    @Test
    public void layoutsInflateWithTheViewsTheirClassesLookUp() throws Exception {
        AppRunner.startedApp();
        // Custom views such as SpotImageView, MappingEditLayout and MappingNewLayout are checked
        // by their own class, so a layout that uses another class for the id fails.
        assertViews(R.layout.landpage, R.id.LandPageLayout, View.class, R.id.ImageViewAutoCon, ImageView.class,
                R.id.ImageViewSignal, ImageView.class, R.id.ImageViewMovie, ImageView.class, R.id.ImageViewVer, ImageView.class,
                R.id.ImageViewOpen, ImageView.class, R.id.ImageViewCap, ImageView.class, R.id.ImageViewLock, ImageView.class,
                R.id.TextViewStatus, TextView.class, R.id.ServerStatus, TextView.class, R.id.TextViewAP, TextView.class,
                R.id.TextViewVer, TextView.class, R.id.TextViewGray, TextView.class, R.id.TextViewCap, TextView.class,
                R.id.TextViewLock, TextView.class, R.id.TextViewScanRes, TextView.class,
                R.id.ButtonFindWiFi, ImageButton.class, R.id.ButtonAction, ImageButton.class, R.id.ButtonToggle, ImageButton.class,
                R.id.ButtonSpotsView, ImageButton.class, R.id.ButtonHelp, ImageButton.class, R.id.ButtonSpotHelp, ImageButton.class,
                R.id.ImageSpotIcon, SpotImageView.class, R.id.UserMappingEdit, MappingEditLayout.class,
                R.id.UserMappingNew, MappingNewLayout.class);
        assertViews(R.layout.legenddlg, R.id.TextViewVer, TextView.class, R.id.TextViewGray, TextView.class,
                R.id.TextViewCap, TextView.class, R.id.TextViewLock, TextView.class, R.id.ButtonOK, Button.class);
        assertViews(R.layout.spotslist, R.id.ListViewSpots, ListView.class, R.id.ButtonAutoCon, ToggleButton.class,
                R.id.ButtonWifi, ToggleButton.class);
        assertViews(R.layout.findwifi, R.id.findWifiWaitingImage, ImageView.class, R.id.webkit, WebView.class);
        assertViews(R.layout.mapping_edit, R.id.userMappingPlaceAndCategory, TextView.class,
                R.id.userMappingAddressStreet, TextView.class, R.id.userMappingAddressRest, TextView.class,
                R.id.mappingEditButton, Button.class);
        assertViews(R.layout.mapping_new, R.id.ButtonUserMappingRestaurant, ImageButton.class,
                R.id.ButtonUserMappingHotel, ImageButton.class, R.id.ButtonUserMappingPrivate, ImageButton.class,
                R.id.ButtonUserMappingOther, ImageButton.class, R.id.LinkUserMappingDismiss, TextView.class);
        // View.class accepts any view, so for password_fields only its presence is checked.
        assertViews(R.layout.ap_pref_dialog, R.id.password_fields, View.class, R.id.ap_pref_password, EditText.class,
                R.id.ap_pref_show_password, CheckBox.class, R.id.ap_pref_favorite, CheckBox.class,
                R.id.ap_pref_blocked, CheckBox.class);
        assertViews(R.layout.turnwifionalaert, R.id.RadioButtonAlways, RadioButton.class,
                R.id.RadioButtonYes, RadioButton.class, R.id.RadioButtonNever, RadioButton.class,
                R.id.ButtonOK, Button.class, R.id.ButtonCancel, Button.class);
    }

    @SuppressWarnings("deprecation")
    private static void assertKeys(Class<? extends PreferenceActivity> screen, int... keys) {
        // Only create() is called, so every key must already be findable once the activity is
        // created.
        PreferenceActivity a = Robolectric.buildActivity(screen).create().get();
        for (int key : keys)
            assertNotNull(a.getString(key), a.findPreference(a.getString(key)));
    }

    @Test
    public void preferenceScreensHoldTheKeysTheirActivitiesFind() throws Exception {
        AppRunner.startedApp();
        // A key renamed in the strings but not in a screen's XML, or the other way round, fails
        // here.
        assertKeys(PrefsView.class, R.string.con_notif_checkbox, R.string.standby, R.string.signout_fb_key,
                R.string.inet_notif, R.string.wifi_on_startup, R.string.wefi_on_startup, R.string.sound_checkbox);
        assertKeys(HiddenSettings.class, R.string.wefi_ver, R.string.server_data, R.string.files_list,
                R.string.send_log, R.string.log_level, R.string.prefCrossLogLevelKey, R.string.erase_and_restart,
                R.string.con_server_url, R.string.con_server_port, R.string.social_server_url,
                R.string.google_analytics_ua, R.string.crash_rep, R.string.show_server_status, R.string.web_debug);
    }

    /**
     * The launcher the manifest names opens the main screen under the EULA; each other screen and
     * dialog opens, and nothing the app caught was reported as a crash (a missing resource would be).
     */
    @Test
    @Config(shadows = WifiDevice.class)
    public void everyScreenAndDialogOpens() throws Exception {
        // Opening the launcher resolves the activity the manifest names, which must be WeFiApp
        // showing the landing layout.
        Activity main = AppRunner.openLauncher();
        assertTrue(main instanceof WeFiApp);
        assertNotNull(main.findViewById(R.id.LandPageLayout));
        // The EULA comes first, with eulaText as its message, and is accepted so the later screens
        // open with the engine started.
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.eulaText), shadowOf(eula).getMessage().toString());
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A click on the version text opens the legend dialog.
        main.findViewById(R.id.TextViewVer).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LegendDlg);

        // Each screen is opened from the main activity and must be an instance of the class in its
        // Intent.
        for (Class<?> screen : new Class<?>[] { FindWifiActivity.class, UserMappingActivity.class, PrefsView.class,
                HiddenSettings.class, FilesListActivity.class })
            assertTrue(screen.isInstance(AppRunner.open(new Intent(main, screen))));

        Activity spots = AppRunner.open(new Intent(main, SpotsListView.class));
        ListView list = spots.findViewById(R.id.ListViewSpots);
        // Waits for more than four spots in the adapter, which the scans from the WifiDevice
        // shadow fill.
        AppRunner.until("spots listed", () -> list.getAdapter().getCount() > 4);
        // Clicks rows from the first onward until one opens the access point preference dialog; a
        // row that opens no dialog leaves the latest dialog as it was, so the loop moves on. The
        // index is also passed as the row id.
        for (int i = 0; !(ShadowDialog.getLatestDialog() instanceof ApPrefDialog); i++)
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // An empty result means no crash was recorded while every screen and dialog opened.
        assertEquals("", WeFi.App().getAllCrashReports(true));
    }
}
