package unnamed;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;

public final class ActivityContextListener implements OnContextAvailableListener {
    public final ComponentActivity activity;

    public ActivityContextListener(ComponentActivity componentActivity) {
        this.activity = componentActivity;
    }

    /**
     * The activity passed in is ignored. The call goes to the activity captured at construction.
     */
    @Override // androidx.activity.contextaware.OnContextAvailableListener
    public final void a(ComponentActivity componentActivity) {
        this.activity.I();
    }
}
