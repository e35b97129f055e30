/*
 * Array adapter for a spinner whose rows show a name with an optional image looked up through a
 * parallel code array; the drop-down list uses the same rows.
 */
package com.altevo.navigator.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altevo.navigator_pro_truck.R;

import java.util.HashMap;
import java.util.Map;

public class SpinnerAdapter extends ArrayAdapter<String>
{
    /**
     * Parallel to the items: codes[position] belongs to getItem(position), so it must be at least
     * as long as the items.
     */
    public final String[] codes;
    /**
     * Codes missing from this map get no image; the image view is then hidden.
     */
    public static final Map flagByCode = new HashMap<String, Integer>() {{
        put("sound_cs-beat", R.drawable.sound_cs_beat);
    }};

    public SpinnerAdapter(Context context, String[] objects, final String[] codes)
    {
        super(context, R.layout.lv_spinner, objects);
        this.codes = codes;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View spinner = inflater.inflate(R.layout.language_spinner, parent, false);
        final String language = getItem(position);
        final String code = codes[position];
        // An empty name leaves the row as inflated, with neither the image nor the text set.
        if(language.length() > 0){
            ImageView imageView = spinner.findViewById(R.id.language_image);
            if(flagByCode.containsKey(code))
                imageView.setImageResource((Integer)flagByCode.get(code));
            else
                imageView.setVisibility(View.GONE);
            TextView textView = spinner.findViewById(R.id.language_name);
            textView.setText(language);
        }
        return spinner;
    }
}
