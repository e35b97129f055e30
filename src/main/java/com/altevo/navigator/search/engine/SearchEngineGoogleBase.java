/*
 * Shared Google Places machinery for the Google engines. A static PlacesClient and autocomplete
 * session token are created by the first constructor and used by findPredictions and
 * fetchPlaceDetails, so an engine must be constructed before those static methods run.
 * findPredictions builds a bias rectangle around the current position, waits for predictions and
 * turns each one into an Address carrying the place id in its extras. When details are requested
 * it calls fetchPlaceDetails for each prediction, which waits again for coordinates, name and
 * address and writes a formatted distance. Both block on Tasks.await, which must not run on the
 * main thread.
 */
package com.altevo.navigator.search.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.analytics.Headquarters;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapViewCache;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import unnamed.MultiActionRunnable;

public abstract class SearchEngineGoogleBase extends SearchEngineBase
{
	public static PlacesClient placesClient;
	public static AutocompleteSessionToken sessionToken;

	//-------------------------------------------------------------------------
	// static methods

	public static boolean fetchPlaceDetails(Context g, Address pa)
	{
		// The place id comes from the "id" extra that findPredictions stores; without one nothing
		// is fetched and false is returned.
		final String placeId = pa.getExtras().getString("id");
		boolean ret = false;

		if (placeId != null)
		{
			FetchPlaceRequest request = FetchPlaceRequest.newInstance(placeId,
					Arrays.asList(Place.Field.LOCATION, Place.Field.DISPLAY_NAME, Place.Field.FORMATTED_ADDRESS));

			Task<FetchPlaceResponse> placeTask = placesClient.fetchPlace(request);
			Headquarters.logEvent("mpfc_google_search_place_details");

			try
			{
				// Waits up to 10 seconds. A timeout, interruption or failed task returns false and
				// leaves the address unchanged.
				Tasks.await(placeTask, 10, TimeUnit.SECONDS);
			}
			catch (ExecutionException | InterruptedException | TimeoutException ignored)
			{
				return false;
			}

			if (placeTask.isSuccessful())
			{
				FetchPlaceResponse response = placeTask.getResult();
				if (response != null)
				{
					Place place = response.getPlace();

					LatLng latLng = place.getLocation();
					if (latLng != null)
					{
						String distanceUnit = "";
						Location l = getLocationOrDefault(g);

						float[] res = new float[1];
						Location.distanceBetween(latLng.latitude, latLng.longitude, l.getLatitude(), l.getLongitude(), res);
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(g);

						// The unit-system setting counts as metric when it is "1" or unset.
						boolean useMetric = prefs.getString(g.getString(R.string.cfg_app_unitsystem), "1").equals("1");
						if (useMetric)
							distanceUnit = "km";
						else
							distanceUnit = "mls";

						String distance = "";
						// res[0] is in metres. Dividing by 1000 gives kilometres, and for imperial
						// units a further division by 1.609 gives miles, so despite its name the
						// variable holds km or miles. Example: 12345 m gives 12.345, shown as
						// "12.3 km", or 7.67 after the mile division, shown as "7.67 mls".
						float distanceMeters = res[0] / 1000;
						if (!useMetric)
							distanceMeters /= 1.609f;

						// Precision drops as distance grows: whole units from 100, one decimal
						// from 10, otherwise two decimals, always with a US decimal point.
						if (distanceMeters >= 100)
							distance = String.format(Locale.US, "%d %s", (int)distanceMeters, distanceUnit);
						else if (distanceMeters >= 10)
							distance = String.format(Locale.US, "%.1f %s", (distanceMeters), distanceUnit);
						else
							distance = String.format(Locale.US, "%.2f %s", (distanceMeters), distanceUnit);

						pa.setLatitude(latLng.latitude);
						pa.setLongitude(latLng.longitude);
						pa.setAddressLine(0, place.getDisplayName());
						pa.setAddressLine(1, place.getFormattedAddress());
						// The feature name carries the distance text, while the extras keep the
						// numeric value in the same km or mile units.
						pa.setFeatureName(distance);

						ret = true;

						Bundle b = pa.getExtras();
						if (b == null)
							b = new Bundle();

						b.putFloat("distance", distanceMeters);
						pa.setExtras(b);
					}
				}
			}
		}

		return ret;
	}

	public static Location getLocationOrDefault(Context g)
	{
		Location loc = GPS2.getInstance(g).getLastLocation();
		// A missing fix or a NaN coordinate fails these checks and falls back to the scaled map
		// center.
		if (loc == null || !(loc.getLatitude() >= -180) || !(loc.getLatitude() <= 180) || !(loc.getLongitude() >= -180) || !(loc.getLongitude() <= 180))
		{
			loc = new Location("AlteVo");
			loc.setLatitude(MapViewCache.centerLatitude / 3600000.0f);
			loc.setLongitude(MapViewCache.centerLongitude / 3600000.0f);
		}

		return loc;
	}

	public static ArrayList findPredictions(Context g, String searchText, boolean getDetails)
	{
		Location loc = getLocationOrDefault(g);

		ArrayList addresses = new ArrayList();

		// bias box around the current position
		double radius = 1000;
		double latRadius = 0.004489606695188839;

		// The half-height of the box is fixed in degrees, while the half-width grows with
		// 1/cos(latitude) so the box keeps its ground width. At latitude 0, 1000 / 222736.66 gives
		// about 0.0044896, equal to latRadius. At latitude 60, cos is 0.5 and the half-width
		// doubles to about 0.00898.
		double lngRadius = radius / (Math.cos(Math.toRadians(loc.getLatitude())) * 222736.66);
		LatLng mSouthwest = new LatLng(loc.getLatitude() - latRadius, loc.getLongitude() - lngRadius);
		LatLng mNortheast = new LatLng(loc.getLatitude() + latRadius, loc.getLongitude() + lngRadius);

		RectangularBounds mRectangularBounds = RectangularBounds.newInstance(new LatLngBounds(mSouthwest, mNortheast));

		// The shared session token groups these requests into one autocomplete session.
		FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
				.setLocationBias(mRectangularBounds)
				.setSessionToken(sessionToken)
				.setQuery(searchText)
				.build();

		Task<FindAutocompletePredictionsResponse> predictionTask = placesClient.findAutocompletePredictions(request);
		Headquarters.logEvent("mpfc_google_search_new_predictions_request");

		try
		{
			// Waits up to 30 seconds. On failure, the exception goes to a runnable on the map
			// activity's UI thread when that activity exists, and an empty list is returned.
			Tasks.await(predictionTask, 30, TimeUnit.SECONDS);
		}
		catch (ExecutionException | InterruptedException | TimeoutException e)
		{
			Activity activity = MapActivity.instance;
			if (activity != null)
				activity.runOnUiThread(new MultiActionRunnable(7, activity, e));
			return addresses;
		}

		if (predictionTask.isSuccessful())
		{
			FindAutocompletePredictionsResponse response = predictionTask.getResult();
			if (response != null)
			{
				for (AutocompletePrediction prediction : response.getAutocompletePredictions())
				{
					Address a = new Address(Locale.getDefault());

					Bundle b = new Bundle();
					b.putString("id", prediction.getPlaceId());
					a.setExtras(b);

					if (getDetails)
					{
						// With details requested, a prediction whose place lookup fails is dropped
						// rather than returned without coordinates.
						if (!fetchPlaceDetails(g, a))
							continue;
					}
					else
					{
						// Without details, the address has zero coordinates and only the
						// prediction's primary and secondary text.
						a.setLatitude(0);
						a.setLongitude(0);
						a.setAddressLine(0, prediction.getPrimaryText(null).toString());
						a.setAddressLine(1, prediction.getSecondaryText(null).toString());
						a.setFeatureName("");
					}

					fillAddressLines(a, "", "", "", Type.NORMAL);
					addresses.add(a);
				}
			}
		}

		return addresses;
	}

	//-------------------------------------------------------------------------

	@Override
	public final Flavors.SearchEngineStatus getStatus(Context context)
	{
		// Availability comes from Flavors for the given context rather than from a fixed value.
		return Flavors.getGoogleSearchEngineStatus(context);
	}

	@Override
	public final String getName()
	{
		return "Google";
	}

	@Override
	public final boolean isOfflineCapable()
	{
		return false;
	}

	//-------------------------------------------------------------------------

	public SearchEngineGoogleBase(SearchEngineLoogle parent)
	{
		super(parent);

		// Client and token are static, so only the first engine constructed creates them and later
		// engines share them.
		if (placesClient == null)
		{
			placesClient = Places.createClient(NavigatorApplication.instance.getApplicationContext());
			Headquarters.logEvent("mpfc_google_search_new_places_client");
		}

		if (sessionToken == null)
		{
			sessionToken = AutocompleteSessionToken.newInstance();
			Headquarters.logEvent("mpfc_google_search_new_session");
		}
	}
}
