/*
 * Shows the car-screen beta warning. It is a message template with a fixed title and text and one
 * action, whose label comes from a string resource and whose clicks go to a new
 * BetaWarningClickListener.
 */
package com.altevo.navigator.auto;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Template;

import com.altevo.navigator_pro_truck.R;

/**
 * A warning screen about the BETA state of the app.
 */

class BetaWarningScreen extends Screen {
	@NonNull
	@Override
	public final Template onGetTemplate() {
		// The message and title are literal English text rather than string resources, so they
		// stay the same in every locale.
		return new MessageTemplate.Builder("BETA: Serious stability and functionality bugs and issues may occur. Be careful while driving.")
				.addAction(new Action.Builder()
						.setTitle(getCarContext().getString(R.string.info_permissions_button))
						.setOnClickListener(new BetaWarningClickListener())
						.build())
				.setTitle("BETA Notice")
				.build();
	}

	protected BetaWarningScreen(CarContext carContext) {
		super(carContext);
	}
}
