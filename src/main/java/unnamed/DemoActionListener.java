/*
 * Click handler for the demo-version screen's buttons. Every type wakes the application's waiters
 * and then closes the activity; type 0 first switches the demo mode to START_ESHOP.
 */
package unnamed;

import android.view.View;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.utils.DemoVersionActivity;

public final class DemoActionListener implements View.OnClickListener {
	public final int type;
	public final DemoVersionActivity activity;

	public DemoActionListener(DemoVersionActivity activity, int type) {
		this.type = type;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (this.type) {
			case 0:
				// The mode is set before wakeWaiters, so it is already in place when the waiters
				// resume.
				NavigatorApplication.instance.setDemoMode(NavigatorApplication.DemoMode.START_ESHOP);
				NavigatorApplication.instance.wakeWaiters();
				this.activity.finish();
				return;
			case 1:
				NavigatorApplication.instance.wakeWaiters();
				this.activity.finish();
				return;
			default:
				NavigatorApplication.instance.wakeWaiters();
				this.activity.finish();
				return;
		}
	}
}
