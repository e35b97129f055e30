package unnamed;

import androidx.fragment.app.Fragment;

import com.altevo.navigator.search.SearchCenterAddressFragment;

/**
 * 0: after the engines restarted, the search fragment shows its results again from the new
 * search engine.
 */
public final class FragmentTask implements Runnable {
    public final Fragment fragment;
    public final int type;

    public FragmentTask(Fragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (this.type) {
            default:
                if (this.fragment instanceof SearchCenterAddressFragment && this.fragment.isAdded()) {
                    ((SearchCenterAddressFragment) this.fragment).updateAdapter(true);
                }
                return;
        }
    }
}
