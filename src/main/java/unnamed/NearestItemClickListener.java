/*
 * Handles picking an action from a nearest-result dialog. which indexes into actions, and the
 * stored list position is resolved to view info through the fragment's Search. The action is then
 * applied to that position, and show-on-map also adds each of the result's links. When no view
 * info exists for the position, only a failure toast appears.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.search.NearestFragment;
import com.altevo.navigator.search.NearestResult;
import com.altevo.navigator.search.Search;
import com.altevo.navigator_pro_truck.R;

public final class NearestItemClickListener implements DialogInterface.OnClickListener {
	public final NearestFragment fragment;
	public final String[] actions;
	public final int position;
	public final NearestResult result;

	public NearestItemClickListener(NearestFragment fragment, String[] actions, int position, NearestResult result) {
		this.fragment = fragment;
		this.actions = actions;
		this.position = position;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// applyAction takes an array of positions, so the single position is wrapped in a
		// one-element array.
		int[] positions = new int[1];
		String action = this.actions[which];
		positions[0] = this.position;
		Search.ViewInfo viewInfo = this.fragment.search.getViewInfo(positions[0]);
		if (viewInfo != null) {
			new MapActivity.ResultCreator(this.fragment.getActivity(), action, viewInfo.x, viewInfo.y, viewInfo.id, 0.0d, this.result.name + ", " + this.result.address, (int[]) null, false);
			// Links are added only for the show-on-map action, only when the result has links, and
			// before applyAction runs.
			if (action.equals(this.fragment.getContext().getString(R.string.app_action_id_show_on_map)) && this.result.links != null) {
				for (int i = 0; i < this.result.links.size(); i++) {
					RtgNav.getInstance().addLink(this.result.links.get(i), false);
				}
			}
			this.fragment.search.applyAction(action, positions);
			return;
		}
		Toast.makeText(this.fragment.getActivity(), this.fragment.getText(R.string.text_failed), Toast.LENGTH_SHORT).show();
	}
}
