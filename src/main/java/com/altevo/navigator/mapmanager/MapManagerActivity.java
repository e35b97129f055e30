/*
 * Runs the map manager flow: a static ApplicationStatus state machine moves from asking for a
 * connection, through an activation and data-set check, to hosting one download, delete or buy
 * fragment. advanceState drives the steps, and checkDataSet ends in onConnectionEstablished, which
 * creates the fragment. Once currentFragment is set, the action button, back press and further
 * advanceState calls are handed to it through MapManagerFragmentInterface. The static fields
 * outlive activity recreation, so onCreate resets only some of them. A Wi-Fi lock is held from
 * onCreate to onDestroy while on Wi-Fi, and a connectivity receiver is registered only between
 * onResume and onPause.
 */
package com.altevo.navigator.mapmanager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.altevo.navigator.Core;
import com.altevo.navigator.DeviceID;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.ProVersion;
import com.altevo.navigator.billing.BillingHelper;
import com.altevo.navigator.billing.BillingManager;
import com.altevo.navigator.preferences.KeyInsertDialogFragment;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.Log;
import com.altevo.utils.log.LogCore;

/**
 *  Map Manager Activity hosts the DownloadFragment, BuyFragmentGP or DeleteFragment for downloading files from server,
 *  buying data from Google Play, or removing downloaded files.
 */
public class MapManagerActivity extends MpfcActivity
{
	/**
	 * Assigned at the start of onCreate; most methods below dereference it.
	 */
	public NavigatorApplication app = null;
	public static final LogCore log = LogCore.create("MapManager");

	/**
	 * Device identifier, obtained once in onCreate.
	 */
	public static String deviceId = null;

	// current state of the map manager
	public static ApplicationStatus status = ApplicationStatus.STATUS_NOT_STARTED;

	/**
	 * Set when the connection has been established.
	 */
	public static boolean connected = false;
	/**
	 * Set once the question about connecting without Wi-Fi has been shown.
	 */
	public static boolean noWifiDialogShown = false;
	public boolean downloadSpeedCameras = false; // start download of speed cameras immediately
	/**
	 * Read by finish, which reports the cancellation to the caller only when this is set.
	 */
	public boolean nodataCancelled = false;	// was the connection question cancelled by the user?
	public ProgressBar progressBar = null;
	public TextView statusText = null;
	public Button actionButton = null;

	/**
	 * Receives connectivity changes.
	 */
	public ConnectionChangeReceiver connectionReceiver = null;

	/**
	 * Static and shared between instances; onDestroy releases it and sets it back to null.
	 */
	public static WifiManager.WifiLock wifiLock = null; // is set to lock wifi

	/**
	 * Must implement MapManagerFragmentInterface; while non-null, advanceState, the action button
	 * and back presses are delegated to it.
	 */
	public Fragment currentFragment = null;
	/**
	 * This flag and fragmentLoading are toggled around the billing wait in startCreateFragment.
	 */
	public boolean fragmentReady;
	public boolean fragmentLoading;

	/**
	 * Set in onCreate for BUY mode; it lets a mobile-data connection through without the no-Wi-Fi
	 * question.
	 */
	public static boolean buyMode = false;
	public static String activationCode = null;

	public static boolean restartRequested = false;

	/**
	 * Keeps a second key check from starting while one is pending; the key-check callbacks clear
	 * it on the main thread.
	 */
	public static boolean dataCheckRunning = false;

	/**
	 * Returns the cached code unless reload is set. It takes the first installation code, or a
	 * fixed fallback when that is empty, strips dashes and keeps ten characters, e.g.
	 * "ABCDE-FGHIJ-KL" becomes "ABCDEFGHIJKL" and then "ABCDEFGHIJ".
	 */
	public static String loadActivationCode(NavigatorApplication app, boolean reload)
	{
		if (reload)
			activationCode = null;
		else if (activationCode != null)
			return activationCode;

		activationCode = app.getInstallation().getActivationCodes()[0];
		if (activationCode == null || activationCode.isEmpty())
			activationCode = ("RUFKPFQWDG");	// some code needed for queries, if nothing is found
		activationCode = activationCode.replaceAll("-", "");
		activationCode = activationCode.substring(0, 10);

		return activationCode;
	}

	/**
	 * Local outcome of the connection check in advanceState, used only to choose the next step.
	 */
	public enum ConnectionStatus
	{
	  CONNECTION_NOT_CONNECTED,
	  CONNECTION_CONNECTED,
	  CONNECTION_CONNECTED_BUT_NOT_APPROVED
	}

	/**
	 * After an e-shop visit, the fragment is dropped and the mode is switched to DOWNLOAD, so the
	 * CONNECTED step below creates a fresh download fragment instead of reusing the old one.
	 */
	public final void onConnectionEstablished()
	{
		connected = true;
		if (status == ApplicationStatus.STATUS_ESHOP_FINISHED)
		{
	        currentFragment = null;
	        getIntent().putExtra(getString(R.string.extra_mode), "DOWNLOAD");
		}

		status = ApplicationStatus.STATUS_CONNECTED;
		advanceState(false);
	}

	/**
	 * A single step of the state machine; it calls itself again when a step can continue without
	 * the user, e.g. WAITING_TO_APPROVE_CONNECTION on Wi-Fi goes to AFTER_CONNECT_INITIALIZATIONS
	 * and then to checkDataSet.
	 */
	public final void advanceState(boolean fromUser)
	{
		if (currentFragment != null)
		{
			((MapManagerFragmentInterface)currentFragment).handleResult(fromUser);
			return;
		}

		// Only a button press moves out of the start states; a press while waiting advances only
		// if a network is fully connected, otherwise the switch below checks again.
		if (fromUser)
		{
			switch (status)
			{
				case STATUS_NOT_STARTED:
				case STATUS_NOT_CONNECTED:
					status = ApplicationStatus.STATUS_WAITING_TO_APPROVE_CONNECTION;
					break;
				case STATUS_WAITING_TO_APPROVE_CONNECTION:
					if (isNetworkConnected())
						status = ApplicationStatus.STATUS_AFTER_CONNECT_INITIALIZATIONS;
					break;
			}
		}
		switch(status)
        {
        	case STATUS_WAITING_TO_APPROVE_CONNECTION:
		    {
				ConnectionStatus cons = ConnectionStatus.CONNECTION_CONNECTED_BUT_NOT_APPROVED;
				// After the question has been shown once, cons stays NOT_APPROVED, so the flow
				// waits for the dialog's answer instead of asking again.
				if (!noWifiDialogShown)
				{
					ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					// Counts a connecting network as present; no manager or no active network
					// leads to the connect prompt.
					if (!(cm == null || cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnectedOrConnecting()))
					{
						int type = cm.getActiveNetworkInfo().getType();
						boolean mobile =      type == ConnectivityManager.TYPE_MOBILE;
						boolean mobileDun =   type == ConnectivityManager.TYPE_MOBILE_DUN;
						boolean mobileHipri = type == ConnectivityManager.TYPE_MOBILE_HIPRI;
						boolean mobileMms =   type == ConnectivityManager.TYPE_MOBILE_MMS;
						boolean mobileSupl =  type == ConnectivityManager.TYPE_MOBILE_SUPL;
						// Any non-mobile type, such as Wi-Fi, or buy mode continues without asking
						// about mobile data.
						if (!(mobile || mobileDun || mobileHipri || mobileMms || mobileSupl) || buyMode)
						{
							cons = ConnectionStatus.CONNECTION_CONNECTED;
						}
						else
						{
							// Set before the dialog is shown so a re-entrant advanceState does not
							// open a second copy.
							noWifiDialogShown = true;
							CommonDlgs.createQuestionDialogByRes(this,
							R.string.map_manager, R.string.text_question_connect_no_wifi, 0, 0, -1,
							new CommonDlgs.onQuestionButton()
							{
								@Override
								public void onResult(boolean result)
								{
									// no option
								}
								@Override
								public void onPositive()
								{
									// Approving mobile data skips straight to the post-connect
									// initializations.
									status = ApplicationStatus.STATUS_AFTER_CONNECT_INITIALIZATIONS;
									advanceState(false);
								}
								@Override
								public void onNegative()
								{
									MapManagerActivity.this.finish();
								}
							}).show();
						}
					}
					else
						cons = ConnectionStatus.CONNECTION_NOT_CONNECTED;
				}

				switch (cons)
				{
					case CONNECTION_NOT_CONNECTED:
						promptConnection(true);
						break;
					case CONNECTION_CONNECTED:
		        	{ // continue, when internet works
						status = ApplicationStatus.STATUS_AFTER_CONNECT_INITIALIZATIONS;
						advanceState(false);
		        	}
					break;
					case CONNECTION_CONNECTED_BUT_NOT_APPROVED:
		        		status = ApplicationStatus.STATUS_WAITING_TO_APPROVE_CONNECTION;
		        	break;
				}
				break;
			}
    		// checkDataSet finishes through onConnectionEstablished, which moves the status on to
    		// CONNECTED.
    		case STATUS_AFTER_CONNECT_INITIALIZATIONS:
				checkDataSet(false);
    			break;
        	case STATUS_CONNECTED:
        	{
        		if (currentFragment == null)
        		{
					String mode = getIntent().getStringExtra(getString(R.string.extra_mode));
					startCreateFragment(mode);
					// For download mode with the speed-camera extra, the fragment is given
					// "speedcamera" as the region to fetch first.
					if (currentFragment != null && mode != null && mode.equals("DOWNLOAD"))
					{
						if (downloadSpeedCameras)
							((DownloadFragment)currentFragment).pendingRegionCode = "speedcamera";
					}
				}
        		break;
        	}
        }
	}

	/**
	 * Maps mode to a fragment and status; any mode other than BUY or DELETE opens the download
	 * fragment. The mode is also the fragment tag, which onCreate uses to find the fragment again
	 * after recreation.
	 */
	public final void startFragment(String mode)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction tr = fragmentManager.beginTransaction();

		MapManagerFragmentInterface mmf = null;
		switch(mode)
		{
        case "BUY":
		currentFragment = new BuyFragmentGP();
        mmf = (MapManagerFragmentInterface)currentFragment;
        status = ApplicationStatus.STATUS_BUYING_DATA;
        break;
        case "DELETE":
		currentFragment = new DeleteFragment();
        mmf = (MapManagerFragmentInterface)currentFragment;
        status = ApplicationStatus.STATUS_REMOVING_DATA;
        break;
        default:
		currentFragment = new DownloadFragment();
        mmf = (MapManagerFragmentInterface)currentFragment;
        status = ApplicationStatus.STATUS_DOWNLOADING_DATA;
        break;
		}

        // initFragment runs before the transaction is committed, so the fragment is prepared
        // before it is attached.
        mmf.initFragment();
        actionButton.setVisibility(View.INVISIBLE);

        tr.replace(R.id.map_manager_root, currentFragment, mode);
        tr.commit();
	}

	/**
	 * Shared flow state; the first four values are the start states that onCreate restarts from.
	 */
	public enum ApplicationStatus
	{
		STATUS_NOT_STARTED,
		STATUS_NOT_CONNECTED,
		STATUS_WAITING_TO_APPROVE_CONNECTION,
		STATUS_AFTER_CONNECT_INITIALIZATIONS,
		STATUS_CONNECTED,
		STATUS_DOWNLOADING_DATA,
		STATUS_REMOVING_DATA,
		STATUS_BUYING_DATA,
		STATUS_ESHOP_FINISHED,
		STATUS_FINISHED
	}

	/**
	 * There are two paths. Once connected with a cached code (and not uiOnly), the purchase
	 * redirect is settled right away. Otherwise the asynchronous key check runs, guarded by
	 * dataCheckRunning.
	 */
	public final void checkDataSet(boolean uiOnly)
	{
		if (dataCheckRunning)
			return;
		if (!uiOnly && connected && activationCode != null)
		{
			// With only the fallback code and no purchases, a download of the unlicensed
			// "earth_ta" data set is switched to buy mode.
			if (activationCode.equals("RUFKPFQWDG") && NavigatorApplication.instance.getBillingHelper().hasPurchases(true) == false)
			{
				if (!app.isDataSetUnset())
	            {
	    			if (app.getDataSet().equals("earth_ta")
	    					&& app.getInstallation().isDataSetLicensed(this, app.getDataSet()) == false
	    					&& getIntent().getStringExtra(getString(R.string.extra_mode)).equals("DOWNLOAD"))
	    			{
	    				getIntent().putExtra(getString(R.string.extra_mode), "BUY");
	    			}
	            }
	        	else
	        	{
	            	if (log != null)
	            		log.debug("missing data set");
				}
			}
            onConnectionEstablished();
            return;
        }

		// Set before checkKey starts and cleared again in both callbacks.
		dataCheckRunning = true;

    	app.checkKey(new NavigatorApplication.ProductActivationCheckFinishedListener()
		{
			@Override
			public void onSuccess(String code, NavigatorApplication.DemoMode demoMode)
			{
				// Compares the returned code with the cached one; a change makes the main-thread
				// step reload the cached code.
				final boolean reload = activationCode != null && !activationCode.equals(code);

				// The rest touches the activity intent and UI, so it is posted to the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						if (reload)
						{
							MapManagerActivity.loadActivationCode(app, true);
						}
						else if (!app.isDataSetUnset())
		    			{
		            		String dataSet = app.getDataSet();
		           			if (!app.isOsmDataSet() && app.getInstallation().isDataSetLicensed(MapManagerActivity.this, dataSet) == false)
		           			{
		           				String mode = getIntent().getStringExtra(getString(R.string.extra_mode));
				    			// Redirects to buy only for a download in an unpaid app without
				    			// purchases, and only outside the two demo modes.
				    			if (mode != null && mode.equals("DOWNLOAD") && !Flavors.isPaidApp(getBaseContext())
				    					&& !app.getBillingHelper().hasPurchases(true))
				    			{
				    				NavigatorApplication.DemoMode demoMode = app.demoMode;
				    				if (!(demoMode == NavigatorApplication.DemoMode.DEMO || demoMode == NavigatorApplication.DemoMode.UNCHECKED_EXPIRATION_DEMO))
				        			{
				    				    getIntent().putExtra(getString(R.string.extra_mode), "BUY");
				        			}
				    			}
		           			}
		    			}
		            	else
		            	{
		            		if (log != null)
		                		log.debug("missing data set");
		            		dataCheckRunning = false;
		        			onConnectionEstablished();
		        		}
		    			// Reached after each branch, so a changed code or an already licensed set
		    			// still continues to fragment creation.
		    			dataCheckRunning = false;
		    			onConnectionEstablished();
					}
				});
			}

			@Override
			public void onFail(Exception reason)
			{
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						dataCheckRunning = false;
					}
				});
			}
		});
	}

	/**
	 * Stricter than the check in advanceState: a network that is still connecting returns false
	 * here.
	 */
	public final boolean isNetworkConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null)
		{
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null)
				if (activeNetwork.isConnected())
					return true;
		}
		return false;
	}

	/**
	 * Ignores null and finishing activities. The loop only checks that mode has a non-whitespace
	 * code point, so "" or "  " creates nothing. The switch still compares the whole untrimmed
	 * string, so " BUY" falls to the default download fragment.
	 */
	public final void startCreateFragment(final String mode)
	{
		if (isFinishing() || isDestroyed())
			return;
		if (mode == null)
			return;
		for (int i = 0; i < mode.length(); i += Character.charCount(mode.codePointAt(i)))
		{
			int c = mode.codePointAt(i);
			if (!Character.isWhitespace(c))
			{
				final BillingHelper bh = NavigatorApplication.instance.getBillingHelper();
				switch (mode)
				{
					case "BUY":
						// Without billing, buy mode cannot work, so the user sees a warning and
						// its button finishes the activity.
						if (bh.billingManager.getStatus() == BillingManager.BillingStatus.NO_BILLING)
				        {
							CommonDlgs.createWarningDialogWithButtons(MapManagerActivity.this, R.string.warning_caption,
								R.string.google_market_not_connected, 0,
						 		(dialog, which) -> finish()).show();
				        	return;
				        }
				        if (bh.billingManager.getStatus() == BillingManager.BillingStatus.INITIALIZED)
				        {
		        			startFragment(mode);
				        }
				        else
				        {
		        			fragmentReady = false;

		        			fragmentLoading = true;
				        	// Polls every 100 ms until billing is INITIALIZED or NO_BILLING, then
				        	// re-enters on the UI thread, which starts the fragment or shows the
				        	// warning. An interrupt ends the wait without re-entering.
				        	Thread fragmentCreation = new Thread(() ->
				        	{
				        		// wait until the billing initialization has finished
				        		while (bh.billingManager.getStatus() != BillingManager.BillingStatus.INITIALIZED
				        				&& bh.billingManager.getStatus() != BillingManager.BillingStatus.NO_BILLING)
				        		{
				        			try
				        			{
				        				Thread.sleep(100);
				        			}
				        			catch (InterruptedException e)
				        			{
				        				return;
				        			}
				        		}
				        		runOnUiThread(() ->
				        		{
				        			fragmentLoading = false;
				        			fragmentReady = true;
				        			startCreateFragment(mode);
				        		});
				        	}, "Navigator MapManagerActivity::startCreateFragment");
				        	fragmentCreation.start();
				        }
						break;
					default:
		        		startFragment(mode);
		        		break;
				}
				// Leaves the loop after the first non-whitespace character, so the fragment is
				// started only once.
				break;
			}
		}
	}

	/**
	 * Before a fragment exists, a press counts as user approval for advanceState.
	 */
	public void actionButtonClicked(View view)
	{
		if (currentFragment != null)
		{
			((MapManagerFragmentInterface)currentFragment).onActionButton();
		}
		else advanceState(true);
	}

	/**
	 * firstRun shows the three-button question: yes opens Wi-Fi settings, cancel marks the
	 * cancellation and finishes, and the third button (USB import) arrives through onResult.
	 * Otherwise it goes straight to Wi-Fi settings.
	 */
	public final void promptConnection(boolean firstRun)
	{
		if (firstRun == true)
		{
			CommonDlgs.createQuestionDialogByRes(this, R.string.map_manager, R.string.text_question_connect_internet, android.R.string.yes, android.R.string.cancel, R.string.button_usb_stick_import,
				new CommonDlgs.onQuestionButton()
			{

				@Override
				public void onResult(boolean result)
				{
					// With a product key already entered, the USB import starts under request code
					// 39. Otherwise a key dialog is shown, and a successful activation that yields
					// a key starts the same import.
					if (PreferenceManager.getDefaultSharedPreferences(MapManagerActivity.this)
							.getBoolean(getString(R.string.cfg_app_product_key_entered), false)
							&& !ProVersion.getProductKey(MapManagerActivity.this).isEmpty())
					{
						startActivityForResult(new Intent(MapManagerActivity.this, NavigatorUsbDataImport.class), 39);
						return;
					}
					final KeyInsertDialogFragment fragment = new KeyInsertDialogFragment();
					fragment.setCancelable(true);
					fragment.setShowsDialog(false);
					fragment.activationListener = new KeyInsertDialogFragment.ActivationFinishedListener()
					{
						@Override
						public void onActivationFinished(boolean success)
						{
							if (!success)
								return;
							if (!ProVersion.getProductKey(MapManagerActivity.this).isEmpty())
							{
								fragment.dismiss();
								startActivityForResult(new Intent(MapManagerActivity.this, NavigatorUsbDataImport.class), 39);
								return;
							}
							CommonDlgs.createWarningDialogWithButtons(MapManagerActivity.this, R.string.warning_caption,
								R.string.text_product_key_without_pro, 0, null).show();
						}
					};
					fragment.show(getSupportFragmentManager(), "dialog");
				}
				@Override
				public void onPositive()
				{
					Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);
				}
				@Override
				public void onNegative()
				{
					nodataCancelled = true;
					finish();
				}

			}).show();
		}
		else
		{
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			startActivity(intent);
		}
	}

	/**
	 * The cancellation result is set only if the caller asked through the no-data extra; the
	 * status becomes FINISHED before the activity closes.
	 */
	@Override
	public final void finish()
	{
		if (nodataCancelled)
		{
			if (getIntent().getBooleanExtra(getString(R.string.extra_downloader_nodata), false))
			{
				Intent intent = new Intent();
				intent.putExtra(getString(R.string.extra_downloader_nodata_cancelled), true);
				setResult(RESULT_OK, intent);
			}
		}
		status = ApplicationStatus.STATUS_FINISHED;
		super.finish();
	}

	/**
	 * Handles only the USB import (request 39) when it returns extras. Success adds a restart flag
	 * and echoes the no-data extra. Failure adds a no-data-failed or failed flag. Both pass the
	 * import's intent on with RESULT_OK and finish.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// result of the USB data import
		if (requestCode == 39 && data != null && data.getExtras() != null)
		{
			if (data.getExtras().getBoolean(getString(R.string.extra_usb_import_finished_successfully), false))
			{
				data.putExtra(getString(R.string.extra_restart), true);
				if (getIntent().getBooleanExtra(getString(R.string.extra_downloader_nodata), false))
				{
					data.putExtra(getString(R.string.extra_downloader_nodata), true);
				}
				setResult(RESULT_OK, data);
				finish();
			}
			else
			{
				if (getIntent().getBooleanExtra(getString(R.string.extra_downloader_nodata), false))
				{
					data.putExtra(getString(R.string.extra_downloader_nodata_failed), true);
				}
				else data.putExtra(getString(R.string.extra_downloader_failed), true);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

    /**
     * The fragment may consume the back press, for example to go back a step inside itself.
     */
    @Override
  	public final void onBackPressed()
  	{
  		if (currentFragment != null && ((MapManagerFragmentInterface)currentFragment).handleBackPressed() == true)
  			return;
  		super.onBackPressed();
  	}

	/**
	 * Order matters: app is set first, the layout is inflated before the views are looked up, and
	 * the flow starts last.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		setTheme(MpfcActivity.getThemeStyle(this));
		super.onCreate(savedInstanceState);

		app = (NavigatorApplication)getApplication();

		// The password dialog appears only on a fresh start, not after recreation.
		boolean needPassword = Core.isOptionEnabled("navigator_map_manager_password");

		if (savedInstanceState == null)
		{
			if (needPassword)
			{
				CommonDlgs.createInputDialogByRes(this, -1, R.string.enterPasswordDlgCaption, "", new CommonDlgs.onInputButton()
				{
					@Override
					public void onInput(String result)
					{
						// The expected password is the first five characters of the first
						// activation code, reversed. For example, a code starting "ABCDE" expects
						// "EDCBA", compared against the upper-cased input.
						String uniqueDeviceCode = app.getInstallation().getActivationCodes()[0].substring(0, 5);
						StringBuilder sb = new StringBuilder(uniqueDeviceCode);
						String uniqueDeviceCodeBackwards = sb.reverse().toString();
						if (!uniqueDeviceCodeBackwards.equals(result.toUpperCase()))
						{
							CommonDlgs.createWarningDialogWithButtons(MapManagerActivity.this, R.string.warning_caption,
								R.string.password_invalid, 0, new CommonDlgs.onOptionButton()
								{
									@Override
									public void onOption()
									{
					            	   finish();
					            }
					        }).show();
				        }
					}
					@Override
					public void onCancel()
					{
						finish();
					}
					@Override
					public void onOption()
					{
						// no option
					}
				}).show();
			}
		}

		// The lock is taken only when the active network is Wi-Fi; the isHeld check keeps it from
		// being acquired twice.
		boolean requestWifiDirect = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (cm != null)
    	{
    		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    		if (activeNetwork != null)
    			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
    				requestWifiDirect = true;
    	}
		if (requestWifiDirect)
		{
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
			if (wifiManager != null)
			{
				wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Navigator Downloader");
				if (wifiLock != null && wifiLock.isHeld() == false)
					wifiLock.acquire();
			}
		}

		// if not connected on wifi, no wifi lock to use
		if (wifiLock == null && !(cm == null || cm.getActiveNetworkInfo() == null || cm.getActiveNetworkInfo().getType() != ConnectivityManager.TYPE_WIFI))
		{
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);	// wifi is used, lock it
			if (wifiManager != null)
			{
				wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Navigator Downloader");
				if (wifiLock != null && wifiLock.isHeld() == false)
					wifiLock.acquire();
			}
		}
    	setContentView(R.layout.activity_mapmanager);

		actionButton = (Button) findViewById(R.id.actionButton);
		actionButton.setText(R.string.button_press_to_connect);
		actionButton.setTextColor(Color.WHITE);
		setBottomInsets(actionButton);

		actionButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				actionButtonClicked(v);
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.initProgressBar);
		statusText = (TextView) findViewById(R.id.initTextView);
		// Static status survives recreation, so it is reset only on a fresh start.
		if (savedInstanceState == null)
		{
			status = ApplicationStatus.STATUS_NOT_STARTED;
		}
		// Cleared on each creation so the mobile-data question can be asked again.
		noWifiDialogShown = false;

		try
		{
			// The static log is set up once per process; later creations only note the restart.
			if (!log.isInitialized())
			{
				LogCore.register(Log.class, "MapManager");
	    		log.init(this, app.getInstallation().getLogPath(), "downloader");
	    		log.info("DOWNLOADER STARTED");
	    		log.info("VERSION: " + NavigatorApplication.getAppVersion(app));
			}
			else log.info("DOWNLOADER ACTIVITY RESTARTED (onCreate)");

			if (deviceId == null)
				deviceId = DeviceID.get(this);

			Bundle extras = getIntent().getExtras();

			if (extras != null)
			{
				downloadSpeedCameras = extras.getBoolean(getString(R.string.extra_download_speedcameras));
			}

			String stringExtra = getIntent().getStringExtra(getString(R.string.extra_mode));

			// A fresh start or a recreation during a start state restarts the flow; later states
			// reattach the existing fragment.
			if (savedInstanceState == null || status == ApplicationStatus.STATUS_NOT_STARTED || status == ApplicationStatus.STATUS_NOT_CONNECTED || status == ApplicationStatus.STATUS_WAITING_TO_APPROVE_CONNECTION || status == ApplicationStatus.STATUS_AFTER_CONNECT_INITIALIZATIONS) // we will ask for network at very start
			{
				// Deleting needs no network, so the delete fragment opens at once.
				if (stringExtra.equals("DELETE"))
				{
					startCreateFragment(stringExtra);
					return;		// we do not ask for connection when deleting
				}

				if (stringExtra.equals("BUY"))
				{
					buyMode = true;
				}
				// From NOT_STARTED this acts as a user press: the status becomes
				// WAITING_TO_APPROVE_CONNECTION and the network is checked immediately.
				advanceState(status == ApplicationStatus.STATUS_NOT_STARTED);
			}
			else
			{
				// Found by the mode tag that startFragment used.
				currentFragment = getSupportFragmentManager().findFragmentByTag(stringExtra);

				actionButton.setVisibility(View.INVISIBLE);
			}
		}
		catch (Exception e)
		{
			if (log != null)
				log.exception(e);
		}

	}

	@Override
	public final void onDestroy()
	{
		// Release and clear the lock here because the static field would otherwise keep it held
		// after the activity is gone.
		if (wifiLock != null)
		{
			wifiLock.release();
			wifiLock = null;
		}
		super.onDestroy();
	}

	@Override
	public final void onPause()
	{
		// The receiver object is kept, so onResume registers the same instance again.
		if (connectionReceiver != null)
			unregisterReceiver(connectionReceiver);

		super.onPause();
	}

	/**
	 * The receiver is created and linked to this activity once per instance; only then is the
	 * no-Wi-Fi flag reset. It listens for connectivity-change broadcasts.
	 */
	@Override
	public final void onResume()
	{
		IntentFilter filter = new IntentFilter();
		if (connectionReceiver == null)
		{
			connectionReceiver = new ConnectionChangeReceiver();
			connectionReceiver.activity = this;
			noWifiDialogShown = false;
		}
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.registerReceiver(connectionReceiver, filter);
		super.onResume();
	}
}
