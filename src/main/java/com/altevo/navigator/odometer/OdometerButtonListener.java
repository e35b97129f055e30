/*
 * Handles the four odometer buttons of OdometersFragment. Each click opens a yes/no question
 * dialog, and only the positive answer acts. Clearing sets one of the two static distances in
 * Odometer to zero. Calculating rescans the journey files in the odometer data directory and
 * replaces one distance with the sum of the matching journeys. Both paths go through saveValues,
 * which writes the static fields and the shared preferences together, and then push the new values
 * back to the fragment through updateOdometers, leaving the other odometer at its current value.
 */
package com.altevo.navigator.odometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.util.ArrayList;

public final class OdometerButtonListener implements View.OnClickListener {

    /**
     * Button codes passed to the constructor; onClick treats any value other than the first three
     * as CALCULATE_PRIVATE_ODOMETER.
     */
    public static final int CLEAR_BUSINESS_ODOMETER = 0;
    public static final int CLEAR_PRIVATE_ODOMETER = 1;
    public static final int CALCULATE_BUSINESS_ODOMETER = 2;
    public static final int CALCULATE_PRIVATE_ODOMETER = 3;


    /**
     * Fixed at construction; it selects which branch of onClick runs for every click.
     */
    public final int buttonId;
    public final OdometersFragment fragment;

    public OdometerButtonListener(OdometersFragment fragment, int button) {
        buttonId = button;
        this.fragment = fragment;
    }

    /**
     * Stores new odometer values and saves them to preferences.
     */
    private void saveValues(float businessValue, float privateValue) {
        // The context is used here only to resolve the preference key strings from resources.
        Context context = fragment.getContext();
        // The static fields are set before writing, so the editor stores exactly the values other
        // code reads from Odometer.
        Odometer.businessDistance = businessValue;
        Odometer.privateDistance = privateValue;
        SharedPreferences.Editor editor = Odometer.instance.preferences.edit();
        editor.putFloat(context.getString(R.string.cfg_odo_business), Odometer.businessDistance);
        editor.putFloat(context.getString(R.string.cfg_odo_private), Odometer.privateDistance);
        // apply() writes in the background, but the static fields already hold the new values, so
        // callers can read them right away.
        editor.apply();
    }

    /**
     * Sums distances of all stored journeys of the selected type and stores the sum as that odometer's value.
     * @param business true for the business odometer, false for the private one
     */
    private void calculateOdometer(boolean business) {
        OdometerData data = Odometer.instance.data;
        ArrayList<Journey> journeys = new ArrayList<>();
        // Every entry in the data directory is examined; names that don't fit the journey pattern
        // are skipped rather than treated as errors.
        File[] files = data.directory.listFiles();
        for (File file : files) {
            String name = file.getName();
            //journey files are named "odometer-<number>-<number>.txt"
            if (!name.startsWith("odometer-") || !name.endsWith(".txt"))
                continue;
            // Strips the 9-character prefix "odometer-" and the 4-character ".txt"; for example
            // "odometer-3-17.txt" leaves "3-17", which splits into "3" and "17".
            String[] parts = name.substring(9, name.length() - 4).split("-");
            // Names with more or fewer dash-separated parts, such as "odometer-5.txt", are
            // ignored.
            if (parts.length != 2)
                continue;
            int first;
            int second;
            // A non-numeric part skips just that file instead of aborting the whole calculation.
            try {
                first = Integer.parseInt(parts[0]);
                second = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                continue;
            }
            // The two parsed numbers select the file for readJourneys; the returned raw list holds
            // Journey objects, hence the cast below.
            ArrayList loaded = data.readJourneys(first, second);
            for (Object item : loaded) {
                Journey journey = (Journey) item;
                // && binds tighter than ||, so this keeps business journeys when business is true
                // and private journeys otherwise; journeys of any other type count toward neither
                // odometer.
                if (business && journey.type == Journey.JourneyType.E_JOURNEY_BUSINESS
                        || !business && journey.type == Journey.JourneyType.E_JOURNEY_PRIVATE) {
                    journeys.add(journey);
                }
            }
        }
        // With no matching journey the sum stays 0, so calculating over an empty or unmatched
        // directory resets that odometer to zero.
        int sum = 0;
        for (Journey journey : journeys) {
            sum += journey.distance;
        }
        // Only the chosen odometer changes; the other is passed back with its current static
        // value.
        if (business) {
            saveValues(sum, Odometer.privateDistance);
        } else {
            saveValues(Odometer.businessDistance, sum);
        }
        // Reads the static fields after saveValues, so the display shows what was just stored.
        fragment.updateOdometers(Odometer.businessDistance, Odometer.privateDistance);
    }

    @Override
    public void onClick(View view) {

        // Each case only shows a question dialog; the change happens in onPositive, while onResult
        // and onNegative leave everything as it was.
        switch (buttonId) {
            case CLEAR_BUSINESS_ODOMETER:
                {//clear business odometer
                    //show question dialog
                    CommonDlgs.createQuestionDialog(fragment.getContext(), R.string.caption_odometer,
                            R.string.text_question_clear_odometer, new CommonDlgs.onQuestionButton() {
                                @Override
                                public void onResult(boolean result) {

                                }

                                @Override
                                public void onPositive() {
                                    // Captured before saveValues; that call keeps privateDistance
                                    // unchanged, so the display receives the same value.
                                    float privateOdo = Odometer.privateDistance;
                                    saveValues(0, privateOdo);
                                    fragment.updateOdometers(Odometer.businessDistance, privateOdo);
                                }

                                @Override
                                public void onNegative() {

                                }
                            }).show();
                }
                break;
            case CLEAR_PRIVATE_ODOMETER:
                {//clear private odometer
                    //show question dialog
                    CommonDlgs.createQuestionDialog(fragment.getContext(), R.string.caption_odometer,
                            R.string.text_question_clear_odometer, new CommonDlgs.onQuestionButton() {
                                @Override
                                public void onResult(boolean result) {

                                }

                                @Override
                                public void onPositive() {
                                    // Same pattern as the business case, with the roles of the two
                                    // odometers swapped.
                                    float businessOdo = Odometer.businessDistance;
                                    saveValues(businessOdo, 0);
                                    fragment.updateOdometers(businessOdo, Odometer.privateDistance);
                                }

                                @Override
                                public void onNegative() {

                                }
                            }).show();
                }
                break;
            case CALCULATE_BUSINESS_ODOMETER:
                {//calculate business odometer
                    //show question dialog
                    CommonDlgs.createQuestionDialog(fragment.getContext(), R.string.caption_odometer,
                            R.string.text_question_calculate_odometer, new CommonDlgs.onQuestionButton() {
                                @Override
                                public void onResult(boolean result) {

                                }

                                @Override
                                public void onPositive() {
                                    // The directory scan runs inside the dialog callback, on the
                                    // thread that delivers the positive answer.
                                    calculateOdometer(true);
                                }

                                @Override
                                public void onNegative() {

                                }
                            }).show();
                }
                break;
            // Covers CALCULATE_PRIVATE_ODOMETER and any other button code.
            default:
                {//calculate private odometer
                //show question dialog
                CommonDlgs.createQuestionDialog(fragment.getContext(), R.string.caption_odometer,
                            R.string.text_question_calculate_odometer, new CommonDlgs.onQuestionButton() {
                                @Override
                                public void onResult(boolean result) {

                                }

                                @Override
                                public void onPositive() {
                                    calculateOdometer(false);
                                }

                                @Override
                                public void onNegative() {

                                }
                            }).show();
                }
                break;
        }
    }
}
