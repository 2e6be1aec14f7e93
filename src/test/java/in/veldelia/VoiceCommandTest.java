/*
 * Speaks phrases to HomeActivity by answering each speech-recognizer launch with a result intent,
 * then checks what each phrase did: the fragment opened, trip rows written, SMS and SOS rows at
 * the test server, the saved language, and the reply that textToSpeech speaks and a toast shows.
 * After a refused phrase the activity starts the recognizer again, so answer() without a mic click
 * takes that pending launch. A denied permission, a cancelled result or an empty result must leave
 * the trip screen in place.
 */
package in.veldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.RecognizerIntent;

import androidx.fragment.app.Fragment;

import in.veldelia.ssa.AttandanceFragment;
import in.veldelia.ssa.DriverProfileFragment;
import in.veldelia.ssa.HomeActivity;
import in.veldelia.ssa.SOSFragment;
import in.veldelia.ssa.TripFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Gujarati resources apply to every test, so each phrase comes from the gu string arrays and
 * replies are compared with Gujarati strings.
 */
@Config(qualifiers = "gu")
public class VoiceCommandTest extends AppTestBase {
    private HomeActivity home;

    @Test
    public void phrasesRunTheTripOpenScreensSendSosAndSwitchLanguage() {
        useLocalHour(12);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.0225);
        here.setLongitude(72.5714);
        // This position must appear in the SMS text of the SOS below.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        start();

        say(R.array.morning_trip_start_1);
        // A start phrase both records trip 1 and opens the attendance screen.
        assertTrue(home.currentFragment() instanceof AttandanceFragment);
        Cursor trips = MainApplication.getDatabaseAdapter().getAllTrip();
        assertEquals(1, trips.getCount());
        trips.moveToFirst();
        assertEquals(List.of("1", "1", "1"), List.of(trips.getString(trips.getColumnIndex("type")),
                trips.getString(trips.getColumnIndex("status")), trips.getString(trips.getColumnIndex("trip_type"))));
        trips.close();

        say(R.array.profile_intent);
        assertTrue(home.currentFragment() instanceof DriverProfileFragment);

        say(R.array.sos_accident);
        Fragment sos = home.currentFragment();
        assertTrue(sos instanceof SOSFragment && sos.getArguments().getBoolean("Accident"));
        // SOS sending finishes later, so this waits for exactly one SMS row and one SOS row.
        idleUntil(() -> server.rows("sms").size() == 1 && server.rows("sos").size() == 1);
        assertEquals("919800000101", server.rows("sms").get(0).get("GSM"));
        assertTrue(server.rows("sms").get(0).get("SMSText").endsWith("Latitude : 23.0225 ,  Longitude : 72.5714 ,  Reason : Accident"));
        assertEquals(List.of("2", "301"), List.of(server.rows("sos").get(0).get("action"), server.rows("sos").get(0).get("uid")));

        // Switching to English stores en, starts a new HomeActivity and finishes the current one.
        say(R.array.change_lang_gu_to_en);
        assertEquals("en", app.getSharedPreferences(app.getString(R.string.driver_preference), 0).getString("language", null));
        assertEquals("en", MainApplication.getLang());
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void refusedPhrasesAreSpokenShownAndTheMicListensAgain() {
        useLocalHour(12);
        start();

        // Ending before any start is refused; the refusal is spoken, shown as a toast, and the mic
        // opens again.
        say(R.array.morning_trip_end_1);
        assertReply(home.getString(R.string.toast_error_end_trip));
        // Answered into the reopened listener, the attendance phrase gets the same refusal and the
        // trip screen stays.
        answer(R.array.attendance_intent);
        assertReply(home.getString(R.string.toast_error_end_trip));
        assertTrue(home.currentFragment() instanceof TripFragment);

        answer(R.array.profile_intent);
        // From the profile screen a start phrase is refused with a hint to open attendance first,
        // and no trip row is written.
        say(R.array.morning_trip_start_1);
        assertReply(home.getString(R.string.toast_warn_attendance_to_trip));
        assertTrue(home.currentFragment() instanceof DriverProfileFragment);
        assertEquals(0, MainApplication.getDatabaseAdapter().getAllTrip().getCount());

        answer("abracadabra");
        // The not-found reply is any entry of voice_command_not_found, so it is read back and
        // checked for membership.
        String reply = shadowOf(home.textToSpeech).getLastSpokenText();
        assertTrue(Arrays.asList(home.getResources().getStringArray(R.array.voice_command_not_found)).contains(reply));
        assertReply(reply);
    }

    @Test
    public void micDeniedForGoodAndEmptyRecognitionLeaveHomeAsIs() {
        home = startHome().get();
        home.findViewById(R.id.ripple_background_view_mic).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), Arrays.asList(asked.requestedPermissions));
        home.onRequestPermissionsResult(HomeActivity.REQUEST_PERMISSION_CODE, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial the permission is not asked again: the last request is still the same
        // object.
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
        assertEquals("Need permissions", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home.findViewById(R.id.ripple_background_view_mic).performClick();
        Intent listen = shadowOf(home).getNextStartedActivityForResult().intent;
        // A cancelled recognizer result must not change the screen; the next click starts a new
        // listener.
        shadowOf(home).receiveResult(listen, Activity.RESULT_CANCELED, new Intent());
        home.findViewById(R.id.ripple_background_view_mic).performClick();
        answer(new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>()));
        assertTrue(home.currentFragment() instanceof TripFragment);
    }

    private void start() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home = startHome().get();
    }

    private void say(int phrases) {
        home.findViewById(R.id.ripple_background_view_mic).performClick();
        answer(phrases);
    }

    private void answer(int phrases) {
        // Uses the first phrase of the array.
        answer(home.getResources().getStringArray(phrases)[0]);
    }

    private void answer(String phrase) {
        answer(new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(phrase))));
    }

    private void answer(Intent heard) {
        // Takes the next for-result launch, so each answer must follow exactly one recognizer
        // start.
        Intent listen = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        shadowOf(home).receiveResult(listen, Activity.RESULT_OK, heard);
        // Idles so that the handling of the result, including any fragment change, has run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertReply(String text) {
        assertEquals(text, shadowOf(home.textToSpeech).getLastSpokenText());
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        // Peeks rather than takes, which leaves the reopened listener for the next answer call.
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(home).peekNextStartedActivityForResult().intent.getAction());
    }
}
