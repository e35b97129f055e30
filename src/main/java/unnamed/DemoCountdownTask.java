/*
 * Fills the demo-version screen when run: it sets the message, animates the days-left counter
 * downward and wires the buttons to DemoActionListener. Each counter step is a ViewUpdateRunnable
 * of type 0, posted with a growing delay. Whether the buttons offer a purchase depends on a
 * configured URL or the showBuyButton flag.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.utils.DemoVersionActivity;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

public final class DemoCountdownTask implements Runnable {
	public final DemoVersionActivity activity;
	public final String message;
	public final boolean useCommercial;
	public final boolean showWarning;
	public final int minDays;
	public final boolean showBuyButton;
	public final int buyTextResId;

	public DemoCountdownTask(DemoVersionActivity activity, String message, boolean useCommercial, boolean showWarning, int minDays, boolean showBuyButton, int buyTextResId) {
		this.activity = activity;
		this.message = message;
		this.useCommercial = useCommercial;
		this.showWarning = showWarning;
		this.minDays = minDays;
		this.showBuyButton = showBuyButton;
		this.buyTextResId = buyTextResId;
	}

	@Override
	public final void run() {
		DemoVersionActivity owner = this.activity;
		String message = this.message;
		boolean useCommercial = this.useCommercial;
		boolean showWarning = this.showWarning;
		final int minDays = this.minDays;
		boolean showBuyButton = this.showBuyButton;
		int buyTextResId = this.buyTextResId;
		// Nothing is touched once the activity is finishing or destroyed.
		if (!owner.isFinishing() && !owner.isDestroyed()) {
			owner.demoText.setText(message);
			// useCommercial picks which of the two application counters is shown.
			int daysCount = useCommercial ? NavigatorApplication.instance.proDemoDaysLeft : NavigatorApplication.instance.ttDemoDaysLeft;
			if (useCommercial) {
				if (!showWarning) {
					// The warning appears only for the commercial counter and only when
					// showWarning is false.
					owner.registrationInfoWarning.setVisibility(View.VISIBLE);
				}
			}

			// update the countdown switcher with an appropriate animation
			owner.daysCountSwitch.setCurrentText(Integer.toString(daysCount));

			// setCurrentText shows the starting value without animation; the fades set here apply
			// to the later setText calls made by each step.
			Animation out = AnimationUtils.loadAnimation(owner, android.R.anim.fade_out);
			owner.daysCountSwitch.setOutAnimation(out);
			Animation in = AnimationUtils.loadAnimation(owner, android.R.anim.fade_in);
			owner.daysCountSwitch.setInAnimation(in);
			int timeCoef = 1;
			// One step is posted per value from daysCount down to max(minDays, 0), the nth at n ×
			// 175 ms. For example, daysCount 3 and minDays 1 post 3, 2 and 1 at 175, 350 and 525
			// ms. No step is posted when daysCount is below that floor. new Handler() binds to the
			// calling thread's Looper.
			for (int i = daysCount; i >= Math.max(minDays, 0); i--) {
				new Handler().postDelayed(new ViewUpdateRunnable(i, 0, owner), timeCoef * 175L);
				timeCoef++;
			}

			String purchaseUrl = Flavors.getConfigValue(
				owner, //activity
				"demo_eshop_url", //id
				null); //default
			// When a purchase URL is configured or a purchase button has been requested,
			// set the button text to "Buy".
			// Otherwise, set it to "OK" (continue in the demo).
			if (((purchaseUrl != null) && !purchaseUrl.isEmpty()) || showBuyButton) {
				owner.positiveButton.setText(R.string.buy);
				owner.positiveButton.setOnClickListener(new DemoActionListener(owner, 0));
				// The negative button stays hidden unless a text resource other than -1 is given.
				if (buyTextResId != -1) {
					owner.negativeButton.setText(buyTextResId);
					owner.negativeButton.setOnClickListener(new DemoActionListener(owner, 1));
					owner.negativeButton.setVisibility(View.VISIBLE);
				}
			} else {
				owner.positiveButton.setText(android.R.string.ok);
				owner.positiveButton.setOnClickListener(new DemoActionListener(owner, 2));
			}
		}
	}
}
