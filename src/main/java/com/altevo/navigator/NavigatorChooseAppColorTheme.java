/*
 * Shows a radio group of day color themes, preselects the one stored under the preference key
 * day_color_theme_id, and on each change stores the new choice and rebuilds the hosting activity
 * so it takes effect. The preferences are fetched in onCreateView and read in onViewCreated, which
 * the fragment lifecycle runs in that order.
 */
package com.altevo.navigator;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.altevo.navigator_pro_truck.R;

public class NavigatorChooseAppColorTheme extends Fragment
{
    public RadioGroup radioGroup;
    public SharedPreferences preferences;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        preferences = PreferenceManager.getDefaultSharedPreferences( getContext() );
        return inflater.inflate(R.layout.fragment_choose_app_color_theme, container, false );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        radioGroup = view.findViewById( R.id.app_color_themes_radiogroup );

        // Any stored value outside the three known ones selects the default button, because the
        // default label shares the first case.
        switch( preferences.getString( "day_color_theme_id", "NavigatorMaterialThemeDay_default" ) )
        {
            case "NavigatorMaterialThemeDay_default":
            default:
                radioGroup.check( R.id.app_color_theme_app_default );
                break;

            case "NavigatorMaterialThemeDay_white":
                radioGroup.check( R.id.app_color_theme_white );
                break;

            case "NavigatorMaterialThemeDay_black":
                // The black theme value is shown by the night button.
                radioGroup.check( R.id.app_color_theme_app_night );
                break;
        }

        // The listener is attached only after the initial check, so preselecting the stored theme
        // does not write it back or recreate the activity.
        radioGroup.setOnCheckedChangeListener( ( group, checkedId ) -> {
            int checkedButtonId = radioGroup.getCheckedRadioButtonId();
            if( checkedButtonId == R.id.app_color_theme_app_default )
                preferences.edit().putString( "day_color_theme_id", "NavigatorMaterialThemeDay_default" ).apply();
            else if( checkedButtonId == R.id.app_color_theme_white )
                preferences.edit().putString( "day_color_theme_id", "NavigatorMaterialThemeDay_white" ).apply();
            else if( checkedButtonId == R.id.app_color_theme_app_night )
                preferences.edit().putString( "day_color_theme_id", "NavigatorMaterialThemeDay_black" ).apply();

            // The preference is written before getThemeStyle runs, so the new theme is the one
            // looked up; recreate then rebuilds the views with it.
            getActivity().setTheme( MpfcActivity.getThemeStyle( getActivity() ) );
            getActivity().recreate();
        });
    }
}
