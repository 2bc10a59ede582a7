/*
 * Robolectric tests of the add-number form, run against a freshly set-up activity. The submit
 * helper fills both fields and clicks. It then runs the main looper until the server's reply toast
 * appears, and reads the request count out of that toast. Validation, terms and back tests stay on
 * the main thread. The failure test wraps its click in ConnectionsFail so that the HTTPS request
 * breaks.
 */
package com.mivodex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 9: the add request, its checks, the terms link and back. */
@RunWith(RobolectricTestRunner.class)
public class AddMyNumberPageTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own activity
     * and views.
     */
    final AddMyNumberPage page = Robolectric.buildActivity(AddMyNumberPage.class).setup().get();
    final EditText name = page.findViewById(R.id.addnopg_name);
    final EditText number = page.findViewById(R.id.addnopg_number);
    final Button submit = page.findViewById(R.id.addnopg_submit_button);

    /** Submits the form and returns the number of requests the server says it now holds. */
    int submit(String sentName, String sentNumber) throws InterruptedException {
        name.setText(sentName);
        number.setText(sentNumber);
        submit.performClick();
        // This is checked right after the click, before the looper runs, so it shows that the
        // button stays disabled while the request is in flight.
        assertFalse(submit.isEnabled());
        // The name and number go into the pattern unquoted, so they must hold no regex
        // metacharacters. The tests pass only letters, spaces and digits.
        Pattern reply = Pattern.compile("Request (\\d+) received: " + sentName + ", " + sentNumber);
        MainLooper.runUntil("the server's reply", () -> ShadowToast.getTextOfLatestToast() != null
                && reply.matcher(ShadowToast.getTextOfLatestToast()).matches());
        // After a successful reply, both fields are expected to be reset to a single space.
        assertEquals(" ", name.getText().toString());
        assertEquals(" ", number.getText().toString());
        assertTrue(submit.isEnabled());
        Matcher matcher = reply.matcher(ShadowToast.getTextOfLatestToast());
        // matches() must run before group(), or group() throws IllegalStateException.
        matcher.matches();
        return Integer.parseInt(matcher.group(1));
    }

    @Test
    public void emptyNameOrNumberEachShowTheirOwnErrorAndSendNothing() {
        submit.performClick();
        assertEquals("Please Enter Your Name", name.getError());
        // Only the name is flagged at first, so the number's error appears only once the name is
        // filled.
        assertNull(number.getError());
        name.setText("Asha");
        submit.performClick();
        assertEquals("Please Enter Your Number", number.getError());
        // No toast at all shows that no request went out.
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(submit.isEnabled());
    }

    @Test
    public void nameAndNumberSendOneAddRequestThatTheServerKeeps() throws Exception {
        int held = submit("Test Person", "5550001");
        // The second reply must be one higher than the first. For example, 41 then 42 shows that
        // the server kept the first request.
        assertEquals(held + 1, submit("Other Person", "5550002"));
    }

    @Test
    public void failedRequestSaysSoAndKeepsTheInput() throws Exception {
        name.setText("Test Person");
        number.setText("5550001");
        try (ConnectionsFail offline = new ConnectionsFail()) {
            submit.performClick();
            // The re-enabled button marks the end of the failed request. Closing ConnectionsFail
            // afterwards restores the normal socket factory.
            MainLooper.runUntil("the request to end", submit::isEnabled);
        }
        assertEquals("Request failed...Please try again!", ShadowToast.getTextOfLatestToast());
        assertEquals("Test Person", name.getText().toString());
        assertEquals("5550001", number.getText().toString());
    }

    @Test
    public void termsOpenThePrivacyPolicy() {
        page.findViewById(R.id.tandc).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://server.example/tbuddy/privacy_policy.html", intent.getDataString());
    }

    @Test
    public void backButtonAndKeyOpenTrendingNowPage() {
        page.findViewById(R.id.addnopg_back_to_home).performClick();
        assertEquals(TrendingNowPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
        // A second activity is used because the first is already finishing, so the back key gets
        // its own test.
        AddMyNumberPage other = Robolectric.buildActivity(AddMyNumberPage.class).setup().get();
        other.onBackPressed();
        assertEquals(TrendingNowPage.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());
    }
}
