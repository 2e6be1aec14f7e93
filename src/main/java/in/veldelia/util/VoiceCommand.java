/*
 * Turns one spoken phrase into a single action in HomeActivity: a trip step on the trip screen, a
 * jump to another screen, a language switch, the SOS screen with a preset flag, or a spoken
 * refusal. executeVoiceCommand passes the phrase through UtilsMethods.allCharacterLowerCase, then
 * walks one long if/else chain and runs the first test that passes. Each test combines the exact
 * class of the current fragment, the enabled state of TripFragment's trip buttons, the stored trip
 * type (101 or 102) and whether the phrase is in a string-array resource. Refusals and unknown
 * phrases are reported the same way: a Toasty toast, the same text spoken through the activity's
 * TextToSpeech with QUEUE_FLUSH, and a call to checkSpeechCompleted with NextExecute.SpeechDialog.
 * The time and date handed to the trip methods are instance fields fixed when the object is built,
 * not read per call.
 */
package in.veldelia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import es.dmoral.toasty.Toasty;

import in.veldelia.R;
import in.veldelia.adapter.SOSAdapter;
import in.veldelia.ssa.AttandanceFragment;
import in.veldelia.ssa.AttandanceHistoryFragment;
import in.veldelia.ssa.CommissionReportFragment;
import in.veldelia.ssa.DriverProfileFragment;
import in.veldelia.ssa.HomeActivity;
import in.veldelia.ssa.LanguageFragment;
import in.veldelia.ssa.RouteOptimizationFragment;
import in.veldelia.ssa.SOSFragment;
import in.veldelia.ssa.TripFragment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class VoiceCommand
{
    /**
     * Log tag for the warning-level line written on every call and the second one written when no
     * command matches.
     */
    public static String TAG = "VoiceCommand";
    public View view;
    LinearLayout lvLeftSide;
    public ApplicationPref appPref;
    SharedPreferences preferences;

    ///voice command trip
    long cTime = System.currentTimeMillis();
    /**
     * cTime and these date fields are set in field-initialiser order when a VoiceCommand is
     * constructed, so aDate can use df and dateobj; every later call on the same instance passes
     * these stored values to the trip methods, not the time the phrase was spoken.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    Date dateobj = new Date();
    String aDate = df.format(dateobj);
    /**
     * status and dtid start at 0 and this class passes them unchanged as the last two arguments of
     * starttrip1, endtrip1, starttrip2 and endtrip2.
     */
    int status = 0;
    int dtid = 0;

    DrawerLayout mDrawerLayout;
    public TextToSpeech textToSpeech;
    FragmentManager fragmentManager;

    /**
     * Public preference key names; executeVoiceCommand itself reads PREF_TRIP_TYPE, the
     * pre_currnt_trip_type resource key and language instead.
     */
    public static final String PREF_START_END_TRIP_TYPE = "START_END_TRIP_TYPE";
    public static final String PREF_TRIP_DATE = "TRIP_DATE";
    public static final String PREF_IS_START_END_TRIP_2_TYPE = "START_END_TRIP_2_TYPE";

    public static final String DURATION_LISTENER = "DURATION_LISTENER";

    /**
     * Stored current-trip-type values that let the attendance screen open; any other value,
     * including the default 0 when the key is missing, gets the end-trip error instead.
     */
    public static final int PREF_START_TRIP_TYPE_1 = 1;
    public static final int PREF_START_TRIP_TYPE_2 = 3;

    SOSAdapter sosAdapter;

    /**
     * Overwritten from SharedPreferences each time an attendance phrase is handled, so between
     * calls it holds the last value read.
     */
    private int currentTripType = 0;


    private SharedPreferences sp;
    /**
     * Runs at most one action per phrase. currentFragment() must return a fragment, because the
     * first test calls getClass() on it before anything else, and the activity's textToSpeech must
     * exist for any branch that speaks.
     */
    public void executeVoiceCommand(HomeActivity homeActivity, String voiceCommand) {

        if (voiceCommand == null || voiceCommand.isEmpty())
            return;

        fragmentManager = homeActivity.getSupportFragmentManager();

        // Every later test uses List.contains, which is exact whole-string equality, so after this
        // step the phrase must equal a resource entry character for character; extra words or
        // punctuation mean no test matches and the phrase ends in commandNotFound.
        voiceCommand=UtilsMethods.allCharacterLowerCase(voiceCommand);

        Log.w(TAG, "executeVoiceCommand: " + voiceCommand);

        // Screens are compared with getClass().equals, so only a fragment whose runtime class is
        // exactly TripFragment, AttandanceFragment and so on counts; a subclass fails every
        // screen-specific test.
        Fragment fragment = homeActivity.currentFragment();
        // The preference instance is fetched again on every call, and only the trip type is read
        // from it here.
        appPref =  ApplicationPref.getInstance(homeActivity);
        // Picks which phrase arrays the trip-screen actions accept: 101 uses the arrays ending in
        // _1 and 102 those ending in _2; an unset key reads as 101.
        int trip_type = appPref.getValue("PREF_TRIP_TYPE", 101);

        // Order is the rule set here: the first true test wins, so the action branches must stay
        // ahead of the refusal branches that test the same phrases. The MainFirstTrip and
        // MainSecondTrip tests ignore trip type. Each start or end action also requires the
        // earlier trip buttons to be disabled. Example: trip_type 101, btnStartTrip1 disabled,
        // btnEndTrip1 enabled, phrase from morning_trip_end_1; the first test fails on the phrase,
        // the second on btnStartTrip1, the third passes and endtrip1 runs.
        if (fragment.getClass().equals(TripFragment.class) && UtilsMethods.isButtonEnable(((TripFragment) fragment).btnMainTripFirst) && Arrays.asList(homeActivity.getResources().getStringArray(R.array.trip_1)).contains(voiceCommand)) {

            ((TripFragment) fragment).MainFirstTrip();

        } else if (fragment.getClass().equals(TripFragment.class) && trip_type == 101 && UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip1) && Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_start_1)).contains(voiceCommand)) {

            ((TripFragment) fragment).starttrip1(cTime, df, dateobj, aDate, status, dtid);

        } else if (fragment.getClass().equals(TripFragment.class) && trip_type == 101 && UtilsMethods.isButtonEnable(((TripFragment) fragment).btnEndTrip1) && !UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip1) && Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_end_1)).contains(voiceCommand)) {

            ((TripFragment) fragment).endtrip1(cTime, df, dateobj, aDate, status, dtid);

        } else if (fragment.getClass().equals(TripFragment.class) && trip_type == 101 && UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip2) && !UtilsMethods.isButtonEnable(((TripFragment) fragment).btnEndTrip1) && !UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip1) && Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_start_1)).contains(voiceCommand)) {

            ((TripFragment) fragment).starttrip2(cTime, df, dateobj, aDate, status, dtid);

        } else if (fragment.getClass().equals(TripFragment.class) && trip_type == 101 && UtilsMethods.isButtonEnable(((TripFragment) fragment).btnEndTrip2) && !UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip1) && !UtilsMethods.isButtonEnable(((TripFragment) fragment).btnEndTrip1) && !UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip2) && Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_end_1)).contains(voiceCommand)) {

            ((TripFragment) fragment).endtrip2(cTime, df, dateobj, aDate, status, dtid);

        } else if (fragment.getClass().equals(TripFragment.class) && UtilsMethods.isButtonEnable(((TripFragment) fragment).btnMainTripSecond) && Arrays.asList(homeActivity.getResources().getStringArray(R.array.trip_2)).contains(voiceCommand)) {

            ((TripFragment) fragment).MainSecondTrip();

        } else if (fragment.getClass().equals(TripFragment.class) && trip_type == 102 && UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip1) && Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_start_2)).contains(voiceCommand)) {

            ((TripFragment) fragment).starttrip1(cTime, df, dateobj, aDate, status, dtid);

        } else if (fragment.getClass().equals(TripFragment.class) && trip_type == 102 && UtilsMethods.isButtonEnable(((TripFragment) fragment).btnEndTrip1) && !UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip1) && Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_end_2)).contains(voiceCommand)) {

            ((TripFragment) fragment).endtrip1(cTime, df, dateobj, aDate, status, dtid);

        } else if (fragment.getClass().equals(TripFragment.class) && trip_type == 102 && UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip2) && !UtilsMethods.isButtonEnable(((TripFragment) fragment).btnEndTrip1) && !UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip1) && Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_start_2)).contains(voiceCommand)) {

            ((TripFragment) fragment).starttrip2(cTime, df, dateobj, aDate, status, dtid);

        } else if (fragment.getClass().equals(TripFragment.class) && UtilsMethods.isButtonEnable(((TripFragment) fragment).btnEndTrip2) && !UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip1) && !UtilsMethods.isButtonEnable(((TripFragment) fragment).btnEndTrip1) && !UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip2) && trip_type == 102 && Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_end_2)).contains(voiceCommand)) {

            ((TripFragment) fragment).endtrip2(cTime, df, dateobj, aDate, status, dtid);

        } else if (Arrays.asList(homeActivity.getResources().getStringArray(R.array.Trip_intent)).contains(voiceCommand)) {

            // Navigation phrases are tested only after all trip-screen actions have failed, and
            // they work from any screen; each opens a new fragment instance through the activity.
            homeActivity.setFragment(new TripFragment());

        } else if (Arrays.asList(homeActivity.getResources().getStringArray(R.array.profile_intent)).contains(voiceCommand)) {

            homeActivity.setFragment(new DriverProfileFragment());

        } else if (Arrays.asList(homeActivity.getResources().getStringArray(R.array.attendance_intent)).contains(voiceCommand)) {

            // The fragment is created before the trip-type check and is dropped if the check
            // fails.
            AttandanceFragment attandanceFragment = new AttandanceFragment();
            sp = homeActivity.getSharedPreferences(
                    homeActivity.getResources().getString(R.string.driver_preference), Context.MODE_PRIVATE);
            // Read fresh on each attendance command; a missing key gives 0, which fails the check
            // below.
            currentTripType = sp.getInt(homeActivity.getResources().getString(
                    R.string.pre_currnt_trip_type), 0);

            if (currentTripType == PREF_START_TRIP_TYPE_1 || currentTripType == PREF_START_TRIP_TYPE_2) {
                homeActivity.setFragment(attandanceFragment);
            } else {
                // Toast, then speech, then checkSpeechCompleted: the three-step report that the
                // refusal branches below repeat.
                Toasty.error(homeActivity, homeActivity.getString(R.string.toast_error_end_trip),
                        Toast.LENGTH_LONG).show();
                // QUEUE_FLUSH discards whatever the engine is still speaking or has queued, so
                // only this message is heard.
                homeActivity.textToSpeech.speak(homeActivity.getString(R.string.toast_error_end_trip), TextToSpeech.QUEUE_FLUSH, null, null);
                // The activity decides what happens once speech ends; every spoken report in this
                // class passes NextExecute.SpeechDialog.
                homeActivity.checkSpeechCompleted(NextExecute.SpeechDialog);
            }

        } else if (Arrays.asList(homeActivity.getResources().getStringArray(R.array.attendance_history_intent)).contains(voiceCommand)) {
            homeActivity.setFragment(new AttandanceHistoryFragment());

        } else if (Arrays.asList(homeActivity.getResources().getStringArray(R.array.route_optimization_intent)).contains(voiceCommand)) {

            homeActivity.setFragment(new RouteOptimizationFragment());

        } else if (Arrays.asList(homeActivity.getResources().getStringArray(R.array.commission_report_intent)).contains(voiceCommand)) {
            homeActivity.setFragment(new CommissionReportFragment());

        } else if (Arrays.asList(homeActivity.getResources().getStringArray(R.array.emergency_intent)).contains(voiceCommand)) {
            // Plain emergency phrases open SOSFragment with no arguments, unlike the sos_ branches
            // further down, which preset a flag.
            homeActivity.setFragment(new SOSFragment());

        } else if (Arrays.asList(homeActivity.getResources().getStringArray(R.array.language_intent)).contains(voiceCommand)) {
            homeActivity.setFragment(new LanguageFragment());

        } else if (Arrays.asList(homeActivity.getResources().getStringArray(R.array.change_language)).contains(voiceCommand)) {

            // The file name comes from the same resource the attendance branch reads.
            preferences = homeActivity.getSharedPreferences(homeActivity.getResources().getString(R.string.driver_preference), Context.MODE_PRIVATE);
            // A missing language value counts as gu, and equalsIgnoreCase also accepts GU. With gu
            // stored, the toggle passes 1, the same argument the change_lang_gu_to_en phrases use;
            // any other stored value passes 0, as the change_lang_en_to_gu phrases do.
            if (preferences.getString("language", "gu").equalsIgnoreCase("gu"))
                homeActivity.voiceCommandChangeLang(1,homeActivity);
            else
                homeActivity.voiceCommandChangeLang(0,homeActivity);

        } else if (Arrays.asList(homeActivity.getResources().getStringArray(R.array.change_lang_en_to_gu)).contains(voiceCommand)){
            // Direction-specific phrases pass a fixed argument without looking at the stored
            // language.
            homeActivity.voiceCommandChangeLang(0,homeActivity);

        } else if (Arrays.asList(homeActivity.getResources().getStringArray(R.array.change_lang_gu_to_en)).contains(voiceCommand)){
            homeActivity.voiceCommandChangeLang(1,homeActivity);

        } else if (Arrays.asList(homeActivity.getResources().getStringArray(R.array.sos_call)).contains(voiceCommand)) {

            // Each sos_ branch builds a fresh SOSFragment whose arguments hold exactly one true
            // boolean, keyed Call, Accident, Puncture or Breakdown; that key is the only
            // difference between the four branches.
            Fragment emergencyFragment = new SOSFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("Call", true);
            emergencyFragment.setArguments(bundle);

            homeActivity.setFragment(emergencyFragment);

        } else if (Arrays.asList(homeActivity.getResources().getStringArray(R.array.sos_accident)).contains(voiceCommand)) {

            Fragment emergencyFragment = new SOSFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("Accident", true);
            emergencyFragment.setArguments(bundle);

            homeActivity.setFragment(emergencyFragment);

        } else if (Arrays.asList(homeActivity.getResources().getStringArray(R.array.sos_puncture)).contains(voiceCommand)) {

            Fragment emergencyFragment = new SOSFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("Puncture", true);
            emergencyFragment.setArguments(bundle);

            homeActivity.setFragment(emergencyFragment);

        } else if (Arrays.asList(homeActivity.getResources().getStringArray(R.array.sos_breakdown)).contains(voiceCommand)) {

            Fragment emergencyFragment = new SOSFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("Breakdown", true);
            emergencyFragment.setArguments(bundle);

            homeActivity.setFragment(emergencyFragment);

        } else if (((fragment.getClass().equals(AttandanceFragment.class)) && (Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_end_1)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_end_1)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_end_2)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_end_2)).contains(voiceCommand)))){

            // On the attendance screen an end-trip phrase is refused with a warning. Start phrases
            // spoken there are caught by the wider screen check further down, which shows the same
            // warning.
            Toasty.warning(homeActivity, homeActivity.getString(R.string.toast_warn_attendance_to_trip),
                    Toast.LENGTH_LONG).show();
            homeActivity.textToSpeech.speak(homeActivity.getString(R.string.toast_warn_attendance_to_trip), TextToSpeech.QUEUE_FLUSH, null, null);
            homeActivity.checkSpeechCompleted(NextExecute.SpeechDialog);

        } else if (fragment.getClass().equals(TripFragment.class) && ((UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip1) || UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip2)) && (Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_end_1)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_end_1)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_end_2)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_end_2)).contains(voiceCommand)))){

            // Reached on the trip screen only after the end-trip actions above failed while
            // btnStartTrip1 or btnStartTrip2 is still enabled. Example: btnStartTrip1 enabled and
            // a morning_trip_end_1 phrase fails endtrip1's test, which needs btnStartTrip1
            // disabled, and lands in the first case with toast_error_end_trip; midday end phrases
            // get toast_error_start_midday_trip.
            if( Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_end_1)).contains(voiceCommand)

                    || Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_end_2)).contains(voiceCommand)) {

                Toasty.error(homeActivity, homeActivity.getString(R.string.toast_error_end_trip),
                        Toast.LENGTH_LONG).show();
                homeActivity.textToSpeech.speak(homeActivity.getString(R.string.toast_error_end_trip), TextToSpeech.QUEUE_FLUSH, null, null);
                homeActivity.checkSpeechCompleted(NextExecute.SpeechDialog);

            } else {

                Toasty.error(homeActivity, homeActivity.getString(R.string.toast_error_start_midday_trip),
                        Toast.LENGTH_LONG).show();
                homeActivity.textToSpeech.speak(homeActivity.getString(R.string.toast_error_start_midday_trip), TextToSpeech.QUEUE_FLUSH, null, null);
                homeActivity.checkSpeechCompleted(NextExecute.SpeechDialog);

            }
        } else if (fragment.getClass().equals(TripFragment.class) && ((UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip1) || UtilsMethods.isButtonEnable(((TripFragment) fragment).btnEndTrip1)) && (Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_start_1)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_end_1)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_start_2)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_end_2)).contains(voiceCommand)))){

            // Midday phrases are refused while btnStartTrip1 or btnEndTrip1 is still enabled. A
            // midday end phrase with a start button enabled never reaches this branch, because the
            // previous test takes it first.
            Toasty.error(homeActivity, homeActivity.getString(R.string.toast_error_start_midday_trip),
                    Toast.LENGTH_LONG).show();
            homeActivity.textToSpeech.speak(homeActivity.getString(R.string.toast_error_start_midday_trip), TextToSpeech.QUEUE_FLUSH, null, null);
            homeActivity.checkSpeechCompleted(NextExecute.SpeechDialog);

        } else if (fragment.getClass().equals(TripFragment.class) && (!UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip1) && !UtilsMethods.isButtonEnable(((TripFragment) fragment).btnEndTrip1)) && (UtilsMethods.isButtonEnable(((TripFragment) fragment).btnEndTrip2) || UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip2)) && (Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_start_1)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_start_2)).contains(voiceCommand))){

            // Morning start phrases get this message once btnStartTrip1 and btnEndTrip1 are both
            // disabled and btnStartTrip2 or btnEndTrip2 is enabled.
            Toasty.error(homeActivity, homeActivity.getString(R.string.morning_trip_finished),
                    Toast.LENGTH_LONG).show();
            homeActivity.textToSpeech.speak(homeActivity.getString(R.string.morning_trip_finished), TextToSpeech.QUEUE_FLUSH, null, null);
            homeActivity.checkSpeechCompleted(NextExecute.SpeechDialog);

        } else if (fragment.getClass().equals(TripFragment.class) && (!UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip1) && (UtilsMethods.isButtonEnable(((TripFragment) fragment).btnEndTrip1) || UtilsMethods.isButtonEnable(((TripFragment) fragment).btnEndTrip2) || UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip2))) && (Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_start_1)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_start_2)).contains(voiceCommand))){

            // After the test above, this branch can only match a morning start phrase while
            // btnStartTrip1 is disabled and btnEndTrip1 is enabled. Example: start1 off, end1 on,
            // start2 off, end2 off fails the previous test on btnEndTrip1 and passes here.
            Toasty.error(homeActivity, homeActivity.getString(R.string.toast_alreay_started_trip),
                    Toast.LENGTH_LONG).show();
            homeActivity.textToSpeech.speak(homeActivity.getString(R.string.toast_alreay_started_trip), TextToSpeech.QUEUE_FLUSH, null, null);
            homeActivity.checkSpeechCompleted(NextExecute.SpeechDialog);

        } else if (fragment.getClass().equals(TripFragment.class) && (!UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip2) && (UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip1) || UtilsMethods.isButtonEnable(((TripFragment) fragment).btnEndTrip1) || UtilsMethods.isButtonEnable(((TripFragment) fragment).btnEndTrip2))) && (Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_start_1)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_start_2)).contains(voiceCommand))){

            // The midday refusal above already takes the cases where btnStartTrip1 or btnEndTrip1
            // is enabled, so this branch matches a midday start phrase only when btnStartTrip1,
            // btnEndTrip1 and btnStartTrip2 are disabled and btnEndTrip2 is enabled.
            Toasty.error(homeActivity, homeActivity.getString(R.string.toast_alreay_started_trip),
                    Toast.LENGTH_LONG).show();
            homeActivity.textToSpeech.speak(homeActivity.getString(R.string.toast_alreay_started_trip), TextToSpeech.QUEUE_FLUSH, null, null);
            homeActivity.checkSpeechCompleted(NextExecute.SpeechDialog);

        } else if

        // trip commands are only handled on the trip screen
        ((fragment.getClass().equals(AttandanceFragment.class) || fragment.getClass().equals(AttandanceHistoryFragment.class) || fragment.getClass().equals(DriverProfileFragment.class) || fragment.getClass().equals(RouteOptimizationFragment.class) || fragment.getClass().equals(CommissionReportFragment.class) || fragment.getClass().equals(SOSFragment.class) || fragment.getClass().equals(LanguageFragment.class)) && (Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_start_1)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_end_1)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_start_2)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_end_2)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_start_1)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_end_1)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_start_2)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_end_2)).contains(voiceCommand))){

            // Uses the same warning as the attendance case above. A screen that is neither
            // TripFragment nor in this list sends trip phrases to commandNotFound instead.
            Toasty.warning(homeActivity, homeActivity.getString(R.string.toast_warn_attendance_to_trip),
                    Toast.LENGTH_LONG).show();
            homeActivity.textToSpeech.speak(homeActivity.getString(R.string.toast_warn_attendance_to_trip), TextToSpeech.QUEUE_FLUSH, null, null);
            homeActivity.checkSpeechCompleted(NextExecute.SpeechDialog);

        } else if (fragment.getClass().equals(TripFragment.class) && (!UtilsMethods.isButtonEnable(((TripFragment) fragment).btnEndTrip2) || !UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip1) || !UtilsMethods.isButtonEnable(((TripFragment) fragment).btnEndTrip1) || !UtilsMethods.isButtonEnable(((TripFragment) fragment).btnStartTrip2)) && (Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_start_1)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_end_1)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_start_2)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.morning_trip_end_2)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_start_1)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_end_1)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_start_2)).contains(voiceCommand)

                || Arrays.asList(homeActivity.getResources().getStringArray(R.array.midday_trip_end_2)).contains(voiceCommand))){

            // Reached on the trip screen when at least one trip button is disabled and no earlier
            // test took the trip phrase. The message depends on trip type; for any value other
            // than 101 or 102 the branch ends with no toast, no speech and no fallback to
            // commandNotFound.
            if(trip_type == 101) {
                Toasty.info(homeActivity, homeActivity.getString(R.string.toast_all_trip_finished_1),
                        Toast.LENGTH_LONG).show();
                homeActivity.textToSpeech.speak(homeActivity.getString(R.string.toast_all_trip_finished_1), TextToSpeech.QUEUE_FLUSH, null, null);
                homeActivity.checkSpeechCompleted(NextExecute.SpeechDialog);
            } else if(trip_type == 102) {
                Toasty.info(homeActivity, homeActivity.getString(R.string.toast_all_trip_finished_2),
                        Toast.LENGTH_LONG).show();
                homeActivity.textToSpeech.speak(homeActivity.getString(R.string.toast_all_trip_finished_2), TextToSpeech.QUEUE_FLUSH, null, null);
                homeActivity.checkSpeechCompleted(NextExecute.SpeechDialog);
            }
        }

        else {

            // Only phrases that failed every test above reach this call.
            commandNotFound(homeActivity, voiceCommand);

        }
    }

    /**
     * Answers an unrecognised phrase with one entry picked at random from voice_command_not_found.
     * The array must hold at least one entry, because Random.nextInt(0) throws
     * IllegalArgumentException; with three entries the index is 0, 1 or 2.
     */
    private void commandNotFound(HomeActivity homeActivity, String voiceCommand)
    {
        String cmdNotFound[]=homeActivity.getResources().getStringArray(R.array.voice_command_not_found);
        String sentanse = cmdNotFound[new Random().nextInt(cmdNotFound.length)];
        // The picked sentence is spoken before the toast is shown, flushing any queued speech, and
        // the same text is then shown as a short toast.
        homeActivity.textToSpeech.speak(sentanse, TextToSpeech.QUEUE_FLUSH, null, null);

        Toasty.error(homeActivity, sentanse, Toast.LENGTH_SHORT).show();
        // Hands the follow-up to the activity with the same SpeechDialog step that the other
        // reports use.
        homeActivity.checkSpeechCompleted(NextExecute.SpeechDialog);
        // Uses the same executeVoiceCommand label as the entry log, so an unmatched phrase appears
        // as two log lines holding the same lowercased text.
        Log.w(TAG, "executeVoiceCommand: "+voiceCommand);
    }

}
