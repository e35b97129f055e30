/*
 * Fills the first-run setup preference screen: app language, default vehicle, search engine, color
 * theme and, on devices without primary external storage, a data directory. Option lists and
 * initial values come from the current application language and the flavor configuration read
 * through Flavors. Each editable preference gets a PreferenceChangeHandler or ImportSummaryHolder
 * told apart by an integer index. getAccentTintedDrawable supplies the vehicle icon tinted with
 * the theme's accent color.
 */
package com.altevo.navigator.preferences;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.utils.DataPathSelector;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator.vehiclesmanager.Vehicles;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.ImportSummaryHolder;
import unnamed.PreferenceChangeHandler;

public class InitialSetupFragment extends PreferenceFragmentCompat {

  @Override
  public void onCreatePreferences(android.os.Bundle savedInstanceState, String rootKey) {
    setPreferencesFromResource(R.xml.pref_initial_setup, rootKey);

    ListPreference appLang = (ListPreference) findPreference(getString(R.string.cfg_app_lang));
    String lang = NavigatorApplication.instance.getCurrentLanguage();
    // An app language of "en" is replaced by the prefs_def_APP_lang string before being selected
    // in the list.
    if (lang.equals("en"))
    {
      lang = getString(R.string.prefs_def_APP_lang);
    }
    appLang.setValue(lang);
    appLang.setOnPreferenceChangeListener(new PreferenceChangeHandler(this, 0));

    // vehicle
    ListPreference listPreference = (ListPreference) findPreference(getString(R.string.pref_vehicle_profiles_header));
    String[] tmp_vehicle_types = Flavors.getStringArrayConfig(getContext(),  "vehicle_types");
    Vehicles.VehicleType[] vehicle_types;
    // Without a vehicle_types flavor entry, all seven vehicle types are offered.
    if (tmp_vehicle_types == null)
    {
      vehicle_types = new Vehicles.VehicleType[] {
          Vehicles.VehicleType.EVtBicycle,
          Vehicles.VehicleType.EVtBus,
          Vehicles.VehicleType.EVtCar,
          Vehicles.VehicleType.EVtMotorcycle,
          Vehicles.VehicleType.EVtMotorhome,
          Vehicles.VehicleType.EVtPedestrian,
          Vehicles.VehicleType.EVtTruck,
      };
    }
    else
    {
      ArrayList<Vehicles.VehicleType> vt = new ArrayList<>();
      for (String i : tmp_vehicle_types)
      {
        // Any unrecognized name, including CAR, maps to EVtCar; for example ["TRUCK", "VAN"]
        // yields EVtTruck then EVtCar.
        vt.add(switch (i) {
          case "BUS" -> Vehicles.VehicleType.EVtBus;
          case "TRUCK" -> Vehicles.VehicleType.EVtTruck;
          case "PEDESTRIAN" -> Vehicles.VehicleType.EVtPedestrian;
          case "MOTORHOME" -> Vehicles.VehicleType.EVtMotorhome;
          case "BICYCLE" -> Vehicles.VehicleType.EVtBicycle;
          case "MOTORCYCLE" -> Vehicles.VehicleType.EVtMotorcycle;
          default -> Vehicles.VehicleType.EVtCar;
        });
      }
      vehicle_types = vt.toArray(new Vehicles.VehicleType[0]);
    }
    String[] tmp_tr = new String[vehicle_types.length];
    for (int tr = 0; tr < vehicle_types.length; tr ++)
      tmp_tr[tr] = getContext().getResources().getStringArray(R.array.vehicle_types)[vehicle_types[tr].ordinal() - 1];
    listPreference.setEntries(tmp_tr);
    tmp_tr = new String[vehicle_types.length];
    for (int tr = 0; tr < vehicle_types.length; tr ++)
      tmp_tr[tr] = Flavors.vehicleTypeToString(vehicle_types[tr]);
    listPreference.setEntryValues(tmp_tr);

    // The selection is the flavor's default vehicle type, set even when the preference is hidden
    // below.
    listPreference.setValue(Flavors.vehicleTypeToString(Flavors.getDefaultVehicleType(getContext())));
    boolean show_vehicle_pref = Flavors.getBooleanConfig(getContext(), "first_vehicle_wizard", true);
    if (!show_vehicle_pref)
    {
      listPreference.setVisible(false);
    }
    // The icon is chosen from the default vehicle type and is null when the fragment has no
    // context.
    Drawable icon = getAccentTintedDrawable(Vehicles.getVehicleIconRes(Flavors.getDefaultVehicleType(getContext())));
    listPreference.setIcon(icon);
    listPreference.setOnPreferenceChangeListener(new PreferenceChangeHandler(this, 1));

    // Search engine
    listPreference = (ListPreference) findPreference(getString(R.string.cfg_current_search_engine));
    // Copied into ArrayLists so entries can be removed; names and ids are removed by value in
    // pairs, which keeps the two lists aligned by index.
    ArrayList<CharSequence> e_names = new ArrayList<>(Arrays.asList(listPreference.getEntries()));
    ArrayList<CharSequence> e_ids = new ArrayList<>(Arrays.asList(listPreference.getEntryValues()));
    if (Flavors.getGoogleSearchEngineStatus(getContext()) == Flavors.SearchEngineStatus.DISABLED)
    {
      e_names.remove(getString(R.string.search_engine_google_autocomplete));
      e_ids.remove(getString(R.string.SEARCH_ENGINE_ID_AUTOCOMPLETE));
      e_names.remove(getString(R.string.search_engine_prefer_google));
      e_ids.remove(getString(R.string.SEARCH_ENGINE_ID_GOOGLE));
    }

    if (Flavors.getHereSearchEngineStatus(getContext()) == Flavors.SearchEngineStatus.DISABLED)
    {
      e_names.remove(getString(R.string.search_engine_here_autocomplete));
      e_ids.remove(getString(R.string.SEARCH_ENGINE_ID_HERE_AUTOCOMPLETE));
      e_names.remove(getString(R.string.search_engine_here));
      e_ids.remove(getString(R.string.SEARCH_ENGINE_ID_HERE));
    }
    else if (!Flavors.isPaidApp(getContext()))
    {
      // tag the HERE search engines as paid
      String paid = getString(R.string.search_engine_paid);
      // In a non-paid app the HERE display names become name + " (" + paid + ")", while ids stay
      // unchanged, so stored values still match.
      String n1 = getString(R.string.search_engine_here_autocomplete) + " (" + paid + ")";
      String n2 = getString(R.string.search_engine_here) + " (" + paid + ")";
      int ix = e_names.indexOf(getString(R.string.search_engine_here_autocomplete));
      if (ix > 0)
        e_names.set(ix, n1);
      ix = e_names.indexOf(getString(R.string.search_engine_here));
      if (ix > 0)
        e_names.set(ix, n2);
    }

    listPreference.setEntries(e_names.toArray(new CharSequence[0]));
    listPreference.setEntryValues(e_ids.toArray(new CharSequence[0]));

    // current search engine
    switch (Flavors.getDefaultSearchEngine(getContext()).ordinal())
    {
      case 1:
        listPreference.setValue("search_engine_mpfc");
        break;
      case 2:
        listPreference.setValue("search_engine_here");
        break;
      case 3:
        listPreference.setValue("search_engine_here_autocomplete");
        break;
      case 4:
        listPreference.setValue("search_engine_google");
        break;
      case 5:
        listPreference.setValue("search_engine_autocomplete");
        break;
      default:
        listPreference.setValue("search_engine_mpfc_old");
        break;
    }

    // App theme
    Preference pref = findPreference(getString(R.string.cfg_app_color_theme));
    // pref may be absent in some flavors
    if (pref != null)
    {
      // Index 2 makes the handler act as the summary provider for the theme entry instead of a
      // change listener.
      pref.setSummaryProvider(new PreferenceChangeHandler(this, 2));
    }

    // SDCard
    if (!NavigatorApplication.instance.hasPrimaryExternalStorage())
    {
        pref = findPreference(getString(R.string.cfg_sdcard));
        // The selector reports through a holder created with index 6, this fragment and the sdcard
        // preference.
        DataPathSelector dataPathSelector = new DataPathSelector(new ImportSummaryHolder(6, this, pref));
        // When selectSingleDirectory returns true no choice is needed and the preference keeps its
        // XML visibility; otherwise it is shown, clicks go to a holder with index 7 wrapping the
        // selector, and the current directory is preselected.
        boolean preselection = dataPathSelector.selectSingleDirectory();
        if (!preselection)
        {
            pref.setVisible(true);
            pref.setOnPreferenceClickListener(new ImportSummaryHolder(7, this, dataPathSelector));
            dataPathSelector.preselectCurrentDirectory();
        }
    }
  }

  /**
   * Returns null when the fragment has no context; otherwise loads the drawable and tints it with
   * colorAccent, resolved with reference resolution so a referenced color yields its final value.
   */
  public final Drawable getAccentTintedDrawable(int resId)
  {
    Context context = getContext();
    if (context == null)
    {
      return null;
    }
    else
    {
      Drawable drawable = AppCompatResources.getDrawable(context, resId);
      TypedValue typedValue = new TypedValue();
      getContext().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
      drawable.setTint(typedValue.data);
      return drawable;
    }
  }


}
