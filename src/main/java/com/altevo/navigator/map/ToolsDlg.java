/*
 * Builds the tools menu as a transparent AlertDialog inside a DialogFragment and routes its button
 * clicks to the host activity. onAttach must run first, since it stores the host as the
 * ToolsDlgListener whose click listener the menu buttons receive. onCreateDialog then decides
 * whether the map purchase button is offered and hides features the billing state or flavor config
 * rules out. It also labels the simulation button by whether a simulation runs, and gives the map
 * manager button a listener holding the download and delete buttons and the screen orientation.
 */
package com.altevo.navigator.map;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.ProVersion;
import com.altevo.navigator.mapmanager.DownloadFragment;
import com.altevo.navigator.navigation.SimulateRoute;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

import unnamed.ToolsMapManagerListener;

public class ToolsDlg extends DialogFragment
{

	/**
	 * Implemented by the host activity; one click listener from it serves all listed menu buttons.
	 */
	public interface ToolsDlgListener {
		View.OnClickListener getClickListener();
		default void onToolsDlgDismissed() {}
	}

	public Boolean   enabledFlag = false;
	public ToolsDlgListener listener;
	public Animation closeAnimation;
	public Animation openAnimation;

	@Override
	public Dialog  onCreateDialog(Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);
		LayoutInflater inflater = requireActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_tools, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);

		Dialog dialog = builder.create ();

		// A transparent window background leaves only the inflated layout's own background
		// visible.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Orientation decides where the buy button's upgrade icon sits, and it is passed on to the
		// map manager listener.
		int orientation = getResources().getConfiguration().orientation;

		ArrayList<AppCompatButton> activeButtons = new ArrayList<> ();
		activeButtons.add ( (AppCompatButton)view.findViewById ( R.id.tools_calculate_route ) );
		activeButtons.add ( (AppCompatButton)view.findViewById ( R.id.tools_simulate_route ) );
		activeButtons.add ( (AppCompatButton)view.findViewById ( R.id.tools_gps_info ) );
		activeButtons.add ( (AppCompatButton)view.findViewById ( R.id.tools_disabled_links ) );
		activeButtons.add ( (AppCompatButton)view.findViewById ( R.id.tools_odometer ) );
		activeButtons.add ( (AppCompatButton)view.findViewById ( R.id.tools_premium ) );
		activeButtons.add ( (AppCompatButton)view.findViewById ( R.id.tools_otis ) );
		activeButtons.add ( (AppCompatButton)view.findViewById ( R.id.tools_hud ) );

		if ( Flavors.getBooleanConfig ( getContext (), "map_purchases", true ) ) {
			boolean purchasePresent = ! Flavors.isPaidApp ( getContext () );

			// Flavor can have purchases but there can be no key
			if ( ! NavigatorApplication.instance.getBillingHelper ().isBillingAvailable () )
				purchasePresent = false;

			// PAID_SUB app: purchase possible while not all continents are purchased
			if ( ! purchasePresent && Flavors.getAppType ( getContext () ) == Flavors.AppType.PAID_SUBSCRIPTION ) {
				// Example: a paid-subscription app keeps the buy button while fewer continents are
				// bought than ProVersion.Continent defines, even if the billing check above
				// cleared the flag.
				int continents = ProVersion.getPurchasedContinents ( getContext () ).size();
				int totalContinents = ProVersion.Continent.values ().length;
				purchasePresent = continents != totalContinents;
			}

			if ( purchasePresent ) {
				AppCompatButton buy_button = ( AppCompatButton )view.findViewById ( R.id.tools_buy_map );
				buy_button.setVisibility ( View.VISIBLE );
				activeButtons.add ( buy_button );

				// if needed, mark to user that we can actually open map manager
				if ( ! NavigatorApplication.instance.getBillingHelper().isPurchased() && DownloadFragment.canDownloadMaps () ) {
					// The icon goes left of the text in landscape and above it in portrait, and
					// only while nothing is purchased and maps can be downloaded.
					if ( orientation == Configuration.ORIENTATION_LANDSCAPE )
						buy_button.setCompoundDrawablesWithIntrinsicBounds ( getContext ().getDrawable ( R.drawable.ic_map_new_upgrade_36dp ), null, null, null );
					else buy_button.setCompoundDrawablesWithIntrinsicBounds ( null, getContext ().getDrawable ( R.drawable.ic_map_new_upgrade_36dp ), null, null );
				}
			}
		}

		// When shown, the buy button is in this list and gets the same listener.
		for ( AppCompatButton button : activeButtons ) {
			button.setOnClickListener ( listener.getClickListener () );
		}

		// buttons for Activity
		ArrayList<Button> buttons = new ArrayList<> ();
		// Download and delete also go to ToolsMapManagerListener below, along with the
		// orientation.
		buttons.add ( (Button)view.findViewById ( R.id.tools_download_map ) );
		buttons.add ( (Button)view.findViewById ( R.id.tools_delete_map ) );
		for ( Button button : buttons ) {
			button.setOnClickListener ( listener.getClickListener() );
		}

		// hide features that are not available
		if ( !NavigatorApplication.instance.getBillingHelper().isHudAvailable (getContext()) ) {
			// The HUD and traffic buttons are removed from the layout with GONE, while the premium
			// button uses INVISIBLE and keeps its space.
			view.findViewById ( R.id.tools_hud ).setVisibility ( View.GONE );
		}

		if ( ! NavigatorApplication.instance.getBillingHelper().isBillingAvailable() || Flavors.isPaidApp ( getContext() ) )
			view.findViewById ( R.id.tools_premium ).setVisibility ( View.INVISIBLE );

		if ( Flavors.getBooleanConfig( getContext(), "hd_traffic", true) == false ) {
			view.findViewById ( R.id.tools_otis ).setVisibility ( View.GONE );
		}

		// The label follows whether SimulateRoute is running when the dialog is built.
		int sim_button_text_id = SimulateRoute.getInstance().isRunning() ? R.string.menu_sim_off : R.string.menu_sim_rtg;
		((Button)view.findViewById( R.id.tools_simulate_route )).setText ( sim_button_text_id );

		closeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.button_close);
		openAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.button_open);

		((Button)view.findViewById( R.id.tools_map_manager )).setOnClickListener ( new ToolsMapManagerListener ( this, buttons, orientation ));

		return dialog;
	}

	@Override
	public void onAttach(Context context) {
		// Runs before onCreateDialog, so listener is set by the time the buttons are wired; a host
		// that is not a ToolsDlgListener fails here.
		super.onAttach(context);

		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the ToolsDlgListener so we can send events to the host
			listener = (ToolsDlgListener) context;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException ( context.toString () + " must implement NoticeDialogListener" );
		}
	}
}
