/*
 * Builds the traffic-license screen. It first refreshes every region in the TrafficContinents
 * singleton with the licensed countries, expiry text and day count that Otis reports, then lists
 * one row per region with its expiry status. Rows are carried as "name<TAB>expiry" strings,
 * sorted, and split again in the adapter's getView, which colours the status green or dark red.
 * The buy-license button is wired up only when the flavor lacks unlimited traffic and has a
 * billing provider.
 */
package com.altevo.navigator.otis;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

import java.util.TimeZone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.BuyLicenseClickListener;

public class OtisLicensesFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_otis_license, container, false);

        ListView lv = view.findViewById(R.id.licenses_listview);

        // UPDATE EXPIRATION DATES

        ArrayList<TrafficContinents.ContinentInfo> continents = TrafficContinents.getInstance().continents;

        // re-read continents and countries
        for(TrafficContinents.ContinentInfo continent : continents)
            continent.countries.clear();

        // Otis may return null for countries or expiry; the country list then stays empty, and
        // daysLeft stays -1 when the expiry is missing or unparsable.
        for(TrafficContinents.ContinentInfo continent : continents)
        {
            String expiry    = Otis.getLicenseExpiry(continent.key);
            String countries = Otis.getLicensedCountries(continent.key);

            if(countries != null) {
                for(String country : countries.split(","))
                    continent.countries.add(country);
            }

            continent.licenseExpiry = expiry;
            continent.daysLeft = -1;

            if(expiry == null)
                continue;

            Date expiryDate;
            try {
                // The getInstance call above constructs the singleton, which sets the static
                // dateFormat and today, so that call must come first.
                expiryDate = TrafficContinents.dateFormat.parse(expiry);
                if(expiryDate == null)
                    continue;
            } catch (ParseException e) {
                continue;
            }

            long today = TrafficContinents.today.getTimeInMillis();
            // Counts whole days by integer division of epoch milliseconds: for example, 950400000
            // and 86400000 give 11 - 1 = 10, and a past expiry gives a negative count.
            continent.daysLeft = expiryDate.getTime()/86400000L - today/86400000L;
        }

        List<String> mobileArray = new ArrayList<>();

        // A null licenseExpiry becomes the text "null", and an empty one leaves a trailing tab.
        for(TrafficContinents.ContinentInfo continent : continents)
            mobileArray.add(continent.name + "\t" + continent.licenseExpiry);

        if(mobileArray.isEmpty())
            mobileArray.add(getString(R.string.otis_no_licenses));

        // Sorting compares the whole string, so rows are ordered by region name first.
        Collections.sort(mobileArray);

        // Reads only the leading date, since SimpleDateFormat.parse ignores the trailing time in
        // the stored "yyyy-MM-dd hh:mm:ss" text; output is also date only, in UTC.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        final Calendar today   = Calendar.getInstance();
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        today.set(Calendar.HOUR, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        ListAdapter adapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, mobileArray)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);

                TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                TextView text2 = (TextView) view.findViewById(android.R.id.text2);

                String s = getItem(position);

                // get license name and expiration date
                String[] parts = s.split("\t");
                String countryName = parts[0];

                // String.split drops trailing empty strings, so an empty expiry ("name\t") yields
                // one part and lands here.
                if (parts.length == 1) {
                    text1.setText(countryName);
                    text2.setText(getString(R.string.otis_not_licensed));
                    text2.setTextColor(Color.rgb(128, 0, 0));// set item color
                    return view;
                }

                // date convert
                Date expiryDate = null;
                try {
                    expiryDate = dateFormat.parse(parts[1]);
                } catch (ParseException e) {
                    // unparsable date is shown as not licensed
                }
                // Stays 0 when there is no date; it is read only when expiryDate is set.
                long daysLeft = 0;

                if(expiryDate != null) {
                    daysLeft = expiryDate.getTime()/86400000L - today.getTimeInMillis()/86400000L;
                }

                text1.setText(countryName);

                // Unlimited-traffic flavors always show the won't-expire text, whatever the stored
                // date.
                if(Flavors.hasUnlimitedTraffic(getContext())) {
                    text2.setTextColor(Color.rgb(0, 128, 0));// set item color
                    text2.setText(getString(R.string.otis_wont_expire));
                }
                // licensed
                else {
                    if(expiryDate != null) {
                        // An expiry today counts as 0 days left and still shows green; only a
                        // negative count shows as expired.
                        if (daysLeft >= 0) {
                            text2.setTextColor(Color.rgb(0, 128, 0));// set item color
                            text2.setText(getString(R.string.otis_will_expire) + " " + dateFormat.format(expiryDate) + " (" + daysLeft + " " + getString(R.string.otis_days) + ")");
                        } else {
                            text2.setTextColor(Color.rgb(128, 0, 0));// set item color
                            text2.setText(getString(R.string.otis_expired) + " " + dateFormat.format(expiryDate));
                        }
                    }
                    else {
                        text2.setTextColor(Color.rgb(128, 0, 0));// set item color
                        text2.setText(getString(R.string.otis_not_licensed));
                    }
                }
                return view;
             }
        };

        lv.setAdapter(adapter);


        Button upgradeButton = (Button) view.findViewById(R.id.buy_license_button);
        // Without a billing provider, or with unlimited traffic, the button is set to GONE and
        // takes no space.
        if( !Flavors.hasUnlimitedTraffic(getContext()) &&
            Flavors.getBillingProvider(getContext()) != Flavors.BillingProviders.NONE )
        {
            upgradeButton.setOnClickListener(new BuyLicenseClickListener());
        } else
            upgradeButton.setVisibility(View.GONE);


        // Keeps the fragment instance across configuration changes.
        this.setRetainInstance(true);

        return view;
    }
}
