/*
 * Drives a search from the main screen to the results screen under Robolectric, against the local
 * HTTP server that RecallService starts, which answers with matching recall records and serves
 * their pictures. A search sets the two text fields and clicks find, and then Phone.settle() waits
 * for the background work and runs what it posts to the main thread. A Results activity is then
 * built from the intent that the search started, and it needs one more settle before its picture
 * is in place. Matches are read from the static MainActivity.Data_Results. One test points
 * recall.port at a bare socket, to check the exact request line and how a bad answer is handled.
 */
package com.syvemex.urecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import standin.Phone;
import standin.RecallService;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Before
    public void startService() throws Exception {
        // start() runs its setup once per JVM: later calls see the recall.started property and
        // return at once.
        RecallService.start();
    }

    private void find(String title, String desc) throws Exception {
        ((EditText) main.findViewById(R.id.textsearch_title)).setText(title);
        ((EditText) main.findViewById(R.id.textsearch_desc)).setText(desc);
        main.findViewById(R.id.find_button).performClick();
        // The search runs on the AsyncTask pool; without settling, the checks would run before its
        // answer reached the activity.
        Phone.settle();
    }

    /** Searches by title and opens the results screen that the search started. */
    private Results results(String title) throws Exception {
        find(title, "");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Results.class.getName(), started.getComponent().getClassName());
        // Building Results with the started intent hands it the extras that the search put there;
        // the settle after it lets the picture download finish.
        Results results = Robolectric.buildActivity(Results.class, started).setup().get();
        Phone.settle();
        return results;
    }

    private static String text(Results results, int id) {
        return ((TextView) results.findViewById(id)).getText().toString();
    }

    @Test
    public void findShowsWaitDialogAndOpensResultsForMatchingRecalls() throws Exception {
        ((EditText) main.findViewById(R.id.textsearch_title)).setText("Stroller");
        main.findViewById(R.id.find_button).performClick();
        // Read straight after the click, before any background work is let finish, main.pd shows;
        // after settling it no longer does.
        assertTrue(main.pd.isShowing());
        Phone.settle();
        assertFalse(main.pd.isShowing());
        assertEquals(Results.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // "Stroller" matches two records, because the server compares title and description
        // without regard to case.
        assertEquals(2, MainActivity.Data_Results.size());
    }

    @Test
    public void findWithoutTextOrBothDatesAsksForInput() throws Exception {
        Button start = (Button) main.findViewById(R.id.start_date);
        // A start date alone, taken with OK on the picker's default day, and empty texts still
        // count as no input: a search needs some text or both dates.
        start.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        find("", "");
        assertEquals("Input some search text or dates!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void findWithNoMatchToastsAndStays() throws Exception {
        // The server answers an empty array for this text, so the app toasts and opens no results.
        find("lamp", "");
        assertEquals("No Recalls match your search!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void queryCarriesBothDatesAndLowercasedTextAndBadAnswersCloseTheWaitDialog() throws Exception {
        // The old port is kept for later, because the https handler reads recall.port on every
        // connection; changing it sends the app's next request to this socket instead of the
        // server.
        String port = System.getProperty("recall.port");
        // Port 0 takes any free loopback port; a backlog of 1 covers the single request.
        try (ServerSocket service = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("recall.port", String.valueOf(service.getLocalPort()));
            // The 10-second timeout makes accept fail the test instead of hanging if the app never
            // connects.
            service.setSoTimeout(10000);
            ((Button) main.findViewById(R.id.start_date)).setText("2000-11-5");
            ((Button) main.findViewById(R.id.end_date)).setText("2017-3-2");
            ((EditText) main.findViewById(R.id.textsearch_title)).setText("Baby Stroller");
            ((EditText) main.findViewById(R.id.textsearch_desc)).setText("Frame & Wheel");
            main.findViewById(R.id.find_button).performClick();
            try (Socket request = service.accept()) {
                // The expected line has both dates as shown on the buttons, both texts lowercased,
                // spaces as %20 and the ampersand as %26, so the description stays one query
                // parameter.
                assertEquals("GET /RestWebServices/Recall?format=json&RecallDateStart=2000-11-5&RecallDateEnd=2017-3-2"
                                + "&RecallTitle=baby%20stroller&RecallDescription=frame%20%26%20wheel HTTP/1.1",
                        new BufferedReader(new InputStreamReader(request.getInputStream())).readLine());
                // A valid HTTP 200 whose body is an object, not an array: main.pd must stop
                // showing and nothing may open.
                request.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}".getBytes());
            }
            Phone.settle();
            assertFalse(main.pd.isShowing());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // Nothing listens on that port any more.
        main.findViewById(R.id.find_button).performClick();
        Phone.settle();
        // Restoring before the asserts means a failing check can't leave later tests in this JVM
        // on the dead port; start() has set the property by now, so it is not null.
        System.setProperty("recall.port", port);
        assertFalse(main.pd.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(MainActivity.Data_Results.isEmpty());
    }

    @Test
    public void resultsShowTheFirstEntryOfEachFieldAndThePicture() throws Exception {
        Results results = results("baby");
        // Only one record matches "baby", so the position reads 1 of 1 and each list field shows
        // its first entry.
        assertEquals("Recall 1 of 1", text(results, R.id.pos_textView));
        assertEquals("17101", text(results, R.id.RecallNumber));
        // Dates show as a two-digit day, a comma, the short month name and the year.
        assertEquals("02, Mar 2017", text(results, R.id.RecallDate));
        assertEquals("09, Mar 2017", text(results, R.id.LastPublishDate));
        assertEquals("Baby Strollers Recalled Due to Fall Hazard", text(results, R.id.Title));
        assertEquals("Strollco Trek baby strollers", text(results, R.id.Products_Name));
        assertEquals("About 12,000", text(results, R.id.Products_NumberOfUnits));
        assertEquals("Strollco Ltd.", text(results, R.id.Manufacturers_Name));
        // The link text keeps its %20 as served and is not decoded for display.
        assertEquals("https://recalls.example.ca/notice%2017101", text(results, R.id.Inconjunctions_URL));
        assertEquals("Refund", text(results, R.id.RemedyOptions_Option));
        ImageView picture = (ImageView) results.findViewById(R.id.Image_URL);
        // A width of 64 shows that the picture was fetched from the server's picture route and
        // decoded.
        assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void missingFieldsAndEmptyListsShowEmptyText() throws Exception {
        // Missing fields and empty lists both show as empty text, while a list with an entry, such
        // as distributors, still shows it.
        Results results = results("jogging");
        assertEquals("", text(results, R.id.Products_NumberOfUnits));
        assertEquals("", text(results, R.id.Inconjunctions_URL));
        assertEquals("", text(results, R.id.Retailers_Name));
        assertEquals("", text(results, R.id.RemedyOptions_Option));
        assertEquals("Wheels Supply", text(results, R.id.Distributors_Name));

        results = results("heater");
        // With no picture to be had, the view still holds a BitmapDrawable, but its bitmap is
        // null.
        assertNull(((BitmapDrawable) ((ImageView) results.findViewById(R.id.Image_URL)).getDrawable()).getBitmap());
    }

    @Test
    public void nextAndPreviousStopAtTheEnds() throws Exception {
        Results results = results("stroller");
        // Previous on the first record only toasts and keeps the position; next on the last does
        // the same with its own toast.
        results.findViewById(R.id.previous_button).performClick();
        assertEquals("First Recall", ShadowToast.getTextOfLatestToast());
        assertEquals("Recall 1 of 2", text(results, R.id.pos_textView));
        results.findViewById(R.id.next_button).performClick();
        assertEquals("Recall 2 of 2", text(results, R.id.pos_textView));
        assertEquals("18155", text(results, R.id.RecallNumber));
        results.findViewById(R.id.next_button).performClick();
        assertEquals("Last Recall", ShadowToast.getTextOfLatestToast());
        assertEquals("Recall 2 of 2", text(results, R.id.pos_textView));
        results.findViewById(R.id.previous_button).performClick();
        assertEquals("17101", text(results, R.id.RecallNumber));
    }

    @Test
    public void inconjunctionLinkOpensOnlyWhenLongerThanSixCharacters() throws Exception {
        Results results = results("baby");
        results.findViewById(R.id.Inconjunctions_URL).performClick();
        // A link longer than six characters starts a view intent for exactly that text.
        assertEquals(Uri.parse("https://recalls.example.ca/notice%2017101"), shadowOf(results).getNextStartedActivity().getData());

        results = results("blender");
        results.findViewById(R.id.Inconjunctions_URL).performClick();
        // The link of this record is too short to open, so the click starts nothing.
        assertNull(shadowOf(results).getNextStartedActivity());

        // With no scheme installed and resolution checked, the view intent for a longer text can't
        // start; the click still returns without throwing and records nothing.
        MainActivityTest.install();
        ((TextView) results.findViewById(R.id.Inconjunctions_URL)).setText("www.recalls.example");
        results.findViewById(R.id.Inconjunctions_URL).performClick();
        assertNull(shadowOf(results).getNextStartedActivity());
    }

    @Test
    public void resultsMenuPrintsThisRecallAndRateFallsBack() throws Exception {
        Results results = results("stroller");
        // Moving to the second record first shows that print takes the record on screen.
        results.findViewById(R.id.next_button).performClick();
        shadowOf(results).clickMenuItem(R.id.print_menu);
        Intent chooser = shadowOf(results).getNextStartedActivity();
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        String printed = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text opens with that record's number line and closes with a fixed footer and
        // the store link.
        assertTrue(printed.startsWith("Recall Number: 18155\n"));
        assertTrue(printed.endsWith("Created with Product Recall for Android\n\n"
                + "https://play.google.com/store/apps/details?id=com.syvemex.urecall"));

        // Nothing resolves, so rating from the results screen ends at the same toast as on the
        // main screen.
        MainActivityTest.install();
        shadowOf(results).clickMenuItem(R.id.rate_menu);
        assertEquals("Install Google Play App", ShadowToast.getTextOfLatestToast());
    }
}
