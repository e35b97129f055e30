package unnamed;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.utils.DataPathSelector;
import com.altevo.navigator.utils.Storage;
import com.altevo.navigator_pro_truck.R;

import java.io.File;

/**
 * The type selects the action: 6 takes the storage chosen in the initial setup (owner is the
 * setup fragment, argument its storage preference); 7 and 9 open the storage choice (owner is the
 * fragment, argument the DataPathSelector).
 */
public final class ImportSummaryHolder implements DataPathSelector.OnOkListener, Preference.OnPreferenceClickListener {
	public final int type;
	public final Object owner;
	public final Object argument;

	public ImportSummaryHolder(int type, Object owner, Object argument) {
		this.type = type;
		this.owner = owner;
		this.argument = argument;
	}

	@Override
	public final void onPathSelected(String path, Storage.Type storageType) {
		switch (this.type) {
			case 6: {
				Fragment fragment = (Fragment) this.owner;
				Preference preference = (Preference) this.argument;
				NavigatorApplication.instance.getInstallation().setRootDir(new File(path));
				if (preference != null)
					preference.setSummary(storageType == Storage.Type.INTERNAL ? fragment.getString(R.string.internal_storage) : fragment.getString(R.string.external_card));
				return;
			}
			default:
				return;
		}
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		switch (this.type) {
			case 7:
			case 9:
				((DataPathSelector) this.argument).showDirectoryDialog(((Fragment) this.owner).getContext());
				return true;
			default:
				return false;
		}
	}
}
