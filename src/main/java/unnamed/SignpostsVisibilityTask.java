package unnamed;

import com.altevo.navigator.RtgNav;

/**
 * Type 1 hands the signpost visibility to the routing (run on a background thread).
 */
public final class SignpostsVisibilityTask implements Runnable {
    public final RtgNav nav;
    public final boolean visible;
    public final int type;

    public SignpostsVisibilityTask(RtgNav nav, boolean visible, int type) {
        this.nav = nav;
        this.visible = visible;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (type) {
            default:
                nav.setSignpostsVisibility(visible);
                return;
        }
    }
}
