/*
 * Lets the user type a coordinate pair and act on it. onCreateView builds a text field and a
 * button, and assigns input. Both the keyboard search action and the button call search().
 * search() turns the text into a (longitude, latitude) pair through the stateless static parse().
 * If parsing fails it shows a toast; otherwise it opens a dialog whose items are handled by
 * CoordinatesActionListener. search() reads input, so it works only after onCreateView has run.
 */
package com.altevo.navigator.search;

import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.altevo.navigator_pro_truck.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The COORDS tab of the search menu: the user types a latitude and a longitude (decimal degrees,
 * or degrees, minutes and seconds, with N/S/E/W or a sign), then picks what to do with the place.
 */
public class SearchCenterCoordinatesFragment extends Fragment {
    /**
     * Assigned only in onCreateView; it stays null until the view has been created.
     */
    public EditText input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, so a display density of 2.0 gives 32 px of padding on every
        // side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        input = new EditText(getContext());
        input.setHint(R.string.search_coordinates_hint);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener((v, actionId, event) -> {
            // The event is null for plain IME actions, so the Enter key check guards against null.
            // Returning true consumes the action, so the keyboard does not handle it again.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                search();
                return true;
            }
            return false;
        });
        layout.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button button = new Button(getContext());
        button.setText(R.string.search);
        button.setOnClickListener(v -> search());
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /** Reads the typed coordinates and offers the result actions for them. */
    public void search() {
        // A null result covers every rejected input: no text, no two values, more than three
        // numbers in one value, or a value out of range.
        Pair<Integer, Integer> coordinates = parse(input.getText().toString());
        if (coordinates == null) {
            Toast.makeText(getContext(), R.string.search_result_no_coordinate, Toast.LENGTH_LONG).show();
            return;
        }
        // The pair holds longitude first, so second (the latitude) is printed first. For example,
        // 180271800 / 3600000 gives 50.075500 for the latitude.
        String title = String.format(Locale.US, "%.6f, %.6f", coordinates.second / 3600000.0, coordinates.first / 3600000.0);
        new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setItems(R.array.result_coords_actions_names, new CoordinatesActionListener(this, coordinates, title))
                .show();
    }

    /**
     * Matches one number with an optional sign and a point or comma decimal, so "31,8" is read as
     * a single number.
     */
    private static final Pattern NUMBER = Pattern.compile("[+-]?\\d+(?:[.,]\\d+)?");

    /**
     * Parses "lat, lon" as Pair(longitude, latitude) in 1/3,600,000 of a degree, or null. Accepts
     * "50.0755, 14.4378", "50.0755 14.4378", "50 4 31.8 N 14 26 16 E", "N50°4.53' E14°26.27'" and
     * the like; E or W on the first value means longitude first.
     */
    public static Pair<Integer, Integer> parse(String text) {
        if (text == null) return null;
        String s = text.trim();
        if (s.isEmpty()) return null;
        String[] parts;
        // The separators are tried in order: ";" or "/", then a comma followed by whitespace, then
        // hemisphere letters, then exactly two whitespace-separated tokens, then a bare comma.
        // This order lets "50,07, 14,43" split at ", " and keep its decimal commas.
        if (s.contains(";") || s.contains("/")) {
            parts = s.split("\\s*[;/]\\s*");
        } else if (s.matches(".*,\\s+.*")) {
            parts = s.split(",\\s+", 2);
        } else if (s.matches(".*[NSEWnsew].*")) {
            // a leading letter starts each value, otherwise a letter ends it
            parts = Character.isLetter(s.charAt(0)) ? s.split("\\s*(?=[NSEWnsew])(?!^)") : s.split("(?<=[NSEWnsew])\\s*");
        } else if (s.split("\\s+").length == 2) {
            parts = s.split("\\s+");
        } else {
            // "50.0755,14.4378" splits here. "50 4 31.8 14 26 16" also ends up here, gives one
            // part, and is rejected below.
            parts = s.split(",");
        }
        java.util.ArrayList<String> values = new java.util.ArrayList<>();
        for (String part : parts) if (!part.trim().isEmpty()) values.add(part.trim());
        // Exactly two non-empty values are required; a third value or a missing one gives null.
        if (values.size() != 2) return null;
        double[] v = new double[2];
        char[] h = new char[2];
        for (int i = 0; i < 2; i++) {
            String part = values.get(i);
            char first = Character.toUpperCase(part.charAt(0));
            char last = Character.toUpperCase(part.charAt(part.length() - 1));
            // The hemisphere letter is taken from the first character, else the last, else 0 for
            // none.
            h[i] = "NSEW".indexOf(first) >= 0 ? first : "NSEW".indexOf(last) >= 0 ? last : 0;
            Matcher m = NUMBER.matcher(part);
            double value = 0;
            int n = 0;
            boolean negative = false;
            // The first number is degrees, the second minutes and the third seconds; a fourth
            // number returns null. For example, "50 4 31.8 N" gives 50 + 4/60 + 31.8/3600 =
            // 50.0755.
            while (m.find()) {
                String number = m.group().replace(',', '.');
                // Only the first number's sign counts; minutes and seconds are added as absolute
                // values.
                if (n == 0) negative = number.startsWith("-");
                double d = Math.abs(Double.parseDouble(number));
                if (n == 0) value = d;
                else if (n == 1) value += d / 60.0;
                else if (n == 2) value += d / 3600.0;
                else return null;
                n++;
            }
            if (n == 0) return null;
            // A minus sign and S or W negate the value only once, so "-50 S" stays at -50.
            if (negative || h[i] == 'S' || h[i] == 'W') value = -value;
            v[i] = value;
        }
        double lat = v[0], lon = v[1];
        // An E/W letter on the first value, or an N/S letter on the second, means longitude came
        // first. So "E14 N50" gives lat 50, lon 14.
        if (h[0] == 'E' || h[0] == 'W' || h[1] == 'N' || h[1] == 'S') {
            lat = v[1];
            lon = v[0];
        }
        // The range is checked after the swap. The largest value, 180 * 3600000 = 648000000, still
        // fits in an int.
        if (lat < -90 || lat > 90 || lon < -180 || lon > 180) return null;
        return new Pair<>((int) Math.round(lon * 3600000.0), (int) Math.round(lat * 3600000.0));
    }
}
