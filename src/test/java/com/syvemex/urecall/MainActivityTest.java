/*
 * Checks the app's main search screen under Robolectric: its launcher target and title, the two
 * date pickers and four clear buttons, the info dialog, the rate and share menu items, and the
 * rating prompt that back presses lead to. Each test works on its own MainActivity, already set
 * up, and reads or seeds the default shared preferences where the activity keeps its launch count,
 * first-launch time and never-ask flag. Dialogs are read back through ShadowDialog, and started
 * intents through the activity's shadow. install() decides which intents can resolve, so the rate
 * tests can see each step of the fallback.
 */
package com.syvemex.urecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One day in milliseconds (86,400,000), used to move the stored first-launch time three or
     * four days into the past.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * JUnit makes a new instance for every test method, so each test gets its own activity after
     * create, start and resume.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * This is the store the activity writes on back presses, so tests can read "launch_count" and
     * "date_firstlaunch" or seed them before pressing back.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    private Button button(int id) {
        return (Button) activity.findViewById(id);
    }

    @Test
    public void launcherOpensSearchScreenWithLoadedAd() {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("Product Recall", activity.getSupportActionBar().getTitle());
        assertEquals("Select Date...", button(R.id.start_date).getText().toString());
        assertEquals("Select Date...", button(R.id.end_date).getText().toString());
        // The AdView class on the test classpath extends TextView and sets this text in loadAd, so
        // the text shows that an ad request was loaded during start-up.
        assertEquals("Ad space", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
    }

    @Test
    public void datePickersOpenOnTheirDaysAndClearButtonsWriteTheMarkerBack() {
        button(R.id.start_date).performClick();
        // DatePicker months count from zero, so the month index 10 checked here comes back as 11
        // in the button text after OK, and day 5 is not zero-padded.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2000, picker.getDatePicker().getYear());
        assertEquals(10, picker.getDatePicker().getMonth());
        assertEquals(15, picker.getDatePicker().getDayOfMonth());
        picker.updateDate(2000, 10, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued work lets any callback that the OK click posted update
        // the button before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("2000-11-5", button(R.id.start_date).getText().toString());

        button(R.id.end_date).performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The end picker opens on the current day instead; OK without a change writes that day in
        // the same form, with the month index plus one.
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), picker.getDatePicker().getYear());
        assertEquals(today.get(Calendar.MONTH), picker.getDatePicker().getMonth());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-"
                + today.get(Calendar.DAY_OF_MONTH), button(R.id.end_date).getText().toString());

        button(R.id.clear_button_startdate).performClick();
        button(R.id.clear_button_enddate).performClick();
        assertEquals("Select Date...", button(R.id.start_date).getText().toString());
        assertEquals("Select Date...", button(R.id.end_date).getText().toString());
    }

    @Test
    public void clearButtonsEmptyTheTextFields() {
        EditText title = (EditText) activity.findViewById(R.id.textsearch_title);
        EditText desc = (EditText) activity.findViewById(R.id.textsearch_desc);
        title.setText("stroller");
        desc.setText("wheel");
        // Each clear button empties only its own field; the description keeps its text.
        button(R.id.clear_button_title).performClick();
        assertEquals("", title.getText().toString());
        assertEquals("wheel", desc.getText().toString());
        button(R.id.clear_button_desc).performClick();
        assertEquals("", desc.getText().toString());
    }

    @Test
    public void infoDialogViewsTheCpscPageOrCloses() {
        shadowOf(activity).clickMenuItem(R.id.info_menu);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Recall Information", shadowOf(info).getTitle());
        // The negative button only closes the dialog; a null next started activity shows that no
        // intent was sent.
        info.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(info.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).clickMenuItem(R.id.info_menu);
        info = (AlertDialog) ShadowDialog.getLatestDialog();
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(info.isShowing());
        assertEquals(Uri.parse("https://www.cpsc.gov/About-CPSC"), shadowOf(activity).getNextStartedActivity().getData());
    }

    /** Lets only the intents of the given schemes start, as on a phone with just those apps. */
    static void install(String... schemes) {
        // With activity checking on, Robolectric's startActivity throws ActivityNotFoundException
        // for an intent that no registered activity matches, so install() with no schemes makes
        // every view intent fail.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String scheme : schemes) {
            // Each scheme gets a component named after it that accepts ACTION_VIEW with
            // CATEGORY_DEFAULT, the category an implicit start requires, for that data scheme
            // only. Calls add up: schemes installed earlier in a test stay installed.
            ComponentName app = new ComponentName("app." + scheme, "app." + scheme + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(scheme);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
        }
    }

    @Test
    public void rateFallsBackFromStoreToWebPageToToast() {
        // Nothing resolves, so the menu item ends at the toast and starts nothing.
        install();
        shadowOf(activity).clickMenuItem(R.id.rate_menu);
        assertEquals("Install Google Play App", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With only https resolving, the store-scheme intent fails and the web page opens; once
        // market is installed too, the store intent wins, so the order tried is store, web page,
        // toast.
        install("https");
        shadowOf(activity).clickMenuItem(R.id.rate_menu);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.syvemex.urecall"),
                shadowOf(activity).getNextStartedActivity().getData());

        install("market");
        shadowOf(activity).clickMenuItem(R.id.rate_menu);
        assertEquals(Uri.parse("market://details?id=com.syvemex.urecall"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void shareSendsTheAppLinkThroughAChooser() {
        shadowOf(activity).clickMenuItem(R.id.share_menu);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent travels inside the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.syvemex.urecall",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Resetting ShadowDialog first means getLatestDialog can only return a dialog made by this
     * press; null means that no prompt showed.
     */
    private Dialog pressBack() {
        ShadowDialog.reset();
        activity.onBackPressed();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backLeavesAndCountsUntilThirdPressAfterThreeDays() {
        // The first press stores the first-launch time and a count of 1 and finishes; the second
        // makes the count 2; the third makes it 3, yet no prompt shows because the first launch
        // was just now.
        assertNull(pressBack());
        assertTrue(activity.isFinishing());
        long first = prefs.getLong("date_firstlaunch", 0);
        assertTrue(first > 0);
        assertNull(pressBack());
        assertEquals(2, prefs.getLong("launch_count", 0));
        // Third press, but the three days have not passed.
        assertNull(pressBack());

        // Moving the first launch back exactly three days is enough: the fourth press raises the
        // count to 4 and shows the prompt.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3 * DAY).commit();
        Dialog prompt = pressBack();
        assertTrue(prompt.isShowing());
        assertEquals(4, prefs.getLong("launch_count", 0));
    }

    @Test
    public void remindMeLaterStartsTheCountAgain() {
        // A seeded count of 2 with a first launch four days back means this one press brings the
        // count to 3 and shows the prompt.
        prefs.edit().putLong("launch_count", 2).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
        Dialog prompt = pressBack();
        // Phone.find searches the dialog's views for the visible one showing that text, so the
        // button is clicked by its label.
        Phone.find(prompt.getWindow().getDecorView(), "Remind Me Later").performClick();
        assertFalse(prompt.isShowing());
        assertTrue(activity.isFinishing());
        // A default of -1 makes this fail if the key were removed instead of reset to 0; from 0
        // the next press counts 1 and shows no prompt.
        assertEquals(0, prefs.getLong("launch_count", -1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(pressBack());
    }

    @Test
    public void rateNowOpensTheStoreOrWebPageAndNeverAsksAgain() {
        // Only https resolves, so Rate Now falls back from the store intent to the web page.
        install("https");
        prefs.edit().putLong("launch_count", 2).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
        Dialog prompt = pressBack();
        Phone.find(prompt.getWindow().getDecorView(), "Rate Now").performClick();
        assertFalse(prompt.isShowing());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.syvemex.urecall"),
                shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(prefs.getBoolean("dontshowagain", false));

        // Once "dontshowagain" is set, back presses still raise the count, here to 3, but show no
        // prompt.
        assertNull(pressBack());
        assertEquals(3, prefs.getLong("launch_count", 0));
    }
}
