package unnamed;

import android.view.View;

import com.altevo.navigator.direction_element.DirectionElement;
import com.altevo.navigator.direction_element.SignpostPanel;
import com.altevo.navigator.map.HUD;

/**
 * Type 0 shows (visible) or hides a direction element after its bitmap changed; a shown
 * signpost then rearranges the scout view next to it.
 */
public final class ElementPostRunnable implements Runnable {
    public final DirectionElement element;
    public final boolean visible;
    public final int type;
    public final android.app.Activity activity;

    public ElementPostRunnable(DirectionElement element, boolean visible, int type) {
        this.element = element;
        this.visible = visible;
        this.type = type;
        this.activity = null;
    }

    /** Type 2: a geo link gave no destination (online: whether the search could go online). */
    public ElementPostRunnable(android.app.Activity activity, boolean online, int type) {
        this.element = null;
        this.visible = online;
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (type) {
            case 2:
                com.altevo.navigator.utils.CommonDlgs.createWarningDialogByRes(activity, visible
                        ? com.altevo.navigator_pro_truck.R.string.warning_geo_intent_failed
                        : com.altevo.navigator_pro_truck.R.string.warning_geo_intent_failed_no_internet).show();
                return;
            default:
                // The panels stay hidden while the HUD is shown.
                boolean show = visible && !HUD.hudShown;
                element.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show && element instanceof SignpostPanel && ((SignpostPanel) element).scout != null)
                    ((SignpostPanel) element).adjustLayout();
                element.invalidate();
                return;
        }
    }
}
