/*
 * Builds the About screen from the fragment_about layout. It fills in a version line (package
 * version name, CPU ABI and available/total memory), the stored key, the app name, licence texts,
 * and a privacy-policy line that is shown or hidden based on a flavor config value. With internet
 * access it starts an asynchronous key check through NavigatorApplication.checkKey. It passes a
 * NewKeyCheckHandler that holds the original key and the key, status and progress views, so the
 * key-check runnables can update them later. Without internet the status shows the no-internet
 * text and the progress bar is hidden at once.
 */
package com.altevo.navigator.preferences;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.altevo.navigator.Core;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator.utils.Format;
import com.altevo.navigator_pro_truck.R;

import unnamed.FabClickListener;

public class AboutFragment extends Fragment
{
    public static long lastKeyCheckTime = 0;
    public static int keyCheckCount = 0;

    public HeaderFragment headerFragment;
    /** Taps on the app name (unnamed.FabClickListener 0). */
    public int nameTapCount;

    public interface AppTestingLevelListener
    {
    }

    @Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate( R.layout.fragment_about, container, false );

		TextView text = view.findViewById( R.id.beta_warning );
		// The beta warning is hidden unconditionally on this screen.
		text.setVisibility( View.GONE );

		TextView ver_text = view.findViewById( R.id.version );
		if (ver_text != null)
		{
			String version = null;
			try
			{
				// This looks up the app's own package. If the lookup throws NameNotFoundException,
				// version stays null and the fallback text below is used.
				PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				version = pInfo.versionName;
			}
			catch (Resources.NotFoundException | PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

			String verText;
			// The final text is the version name (or the label plus the fallback message), a
			// space, the ABI, then "(available/total free)". Either memory figure is replaced by
			// "NA" when getMemoryInfo returns null.
			if (version == null || version.isEmpty())
				verText = "" + getResources().getString(R.string.version_text) + " Unable to retrieve version info";
			else
				verText = version;

			verText += " ";
			verText += Build.CPU_ABI;
			verText += " (";

			ActivityManager.MemoryInfo mi = NavigatorApplication.instance.getMemoryInfo();
			verText += mi != null ? Format.formatSize(false, mi.availMem) : "NA";

			verText += "/";

			mi = NavigatorApplication.instance.getMemoryInfo();
			verText += mi != null ? Format.formatSize(false, mi.totalMem) : "NA";

			verText += " free)";

			ver_text.setText(verText);

			mi = NavigatorApplication.instance.getMemoryInfo();
			// When the system reports low memory, the version text is drawn in opaque red (ARGB
			// 0xFFFF0000).
			if (mi != null && mi.lowMemory)
				ver_text.setTextColor(0xFFFF0000);
		}

		String key = "";
		TextView key_text = (TextView) view.findViewById( R.id.key );
		if( key_text != null )
		{
			// This key is passed to the handler below as the original key. If the key view is
			// absent, the original key stays "".
			key = Core.getKey();
			key_text.setText(key);
		}

		String app_name = "";
		Activity owner = getActivity();
		app_name = getString(R.string.app_name);

		TextView name = view.findViewById( R.id.name );
		TextView aboutMpfc = view.findViewById( R.id.textView3 );
		TextView policyText = view.findViewById( R.id.privacy_policy_textview );
		TextView lic_copyright = view.findViewById( R.id.textView5 );
		TextView lic_email = view.findViewById( R.id.textView5Email );
		TextView lic_link = view.findViewById( R.id.textView5License );
		TextView lic_bitlet = view.findViewById( R.id.textView6 );
		TextView lic_curl = view.findViewById( R.id.textView7 );
		TextView lic_other = view.findViewById( R.id.textView8 );

		String str = "";

		str = getString(R.string.about_mpfc);
		aboutMpfc.setText(str);

		name.setText(app_name);
		// The click handler is built with this fragment and index 0. nameTapCount is the field
		// that counts these taps.
		name.setOnClickListener(new FabClickListener(this, 0));

		String privacy_policy_url = Flavors.getConfigValue(view.getContext(), "privacy_policy_url", null);
		// The policy line is shown only for a non-null, non-empty URL, for example "<privacy
		// policy label>: <url>". Otherwise it is hidden entirely.
		if (privacy_policy_url != null && !privacy_policy_url.isEmpty())
			policyText.setText(view.getContext().getString(R.string.ios_privacy_policy) + ": " + privacy_policy_url);
		else
			policyText.setVisibility(View.GONE);

		str = getString( R.string.about_mpfc_licence_copyright );
		lic_copyright.setText(str);

		str = getString( R.string.about_email_text );
		str += ": " + getString(R.string.about_email_value);
		lic_email.setText(str);

		lic_link.setText( R.string.about_mpfc_licence_link );

		str = getString( R.string.about_bitlet_licence );
		lic_bitlet.setText(str);

		str = getString( R.string.about_curl_licence );
		lic_curl.setText(str);

		str = getString( R.string.about_other_licences );
		lic_other.setText(str);

		// --- NEW KEY CHECK ---
		TextView new_key = (TextView) view.findViewById( R.id.new_key );
		ProgressBar pbar = (ProgressBar) view.findViewById( R.id.progress );

		if (NavigatorApplication.instance.hasInternet())
		{
			// The handler keeps the original key so that KeyCheckSuccessRunnable can tell whether
			// the check produced a different key.
			NewKeyCheckHandler handler = new NewKeyCheckHandler(this, key, key_text, new_key, pbar);
			NavigatorApplication.instance.checkKey(handler);
		}
		else {
			// Without a connection no check is started, so the progress bar has to be hidden here
			// or it would keep showing.
			new_key.setText(getResources().getString(R.string.no_internet));
			pbar.setVisibility(View.GONE);
		}

		return view;
	}

}
