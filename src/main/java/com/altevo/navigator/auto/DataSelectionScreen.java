package com.altevo.navigator.auto;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Template;

import com.altevo.navigator.auto.support.ScreenExecutable;
import com.altevo.navigator_pro_truck.R;

import unnamed.SelectionClickListener;

/**
 * Data selection screen to choose between osm and ta maps.
 */
public final class DataSelectionScreen extends Screen {

	/**
	 * Not set by the constructor; it must be assigned from outside before it is used.
	 */
	public ScreenExecutable executable;

	/**
	 * Data selection screen constructor.
	 * @param carCtx android auto context
	 */
	public DataSelectionScreen(CarContext carCtx) {
		super(carCtx);
	}

	/**
	 * Build data selection screen.
	 * @return data selection screen data model
	 */
	@NonNull
	@Override
	public final Template onGetTemplate() {

		// Two choices: index 0 selects OSM data and index 1 the other dataset, matching the
		// SelectionClickListener codes.
		MessageTemplate.Builder blankTemplateBuilder = new MessageTemplate.Builder(getCarContext().getString(R.string.dataset_fullscreen_caption))
			.setLoading(false)
			.setTitle(getCarContext().getString(R.string.app_label))
			.addAction(new Action.Builder()
				.setTitle(getCarContext().getString(R.string.dataset_osm))	// osm data choice
				.setOnClickListener(new SelectionClickListener(this, 0))
				.build())
			.addAction(new Action.Builder()
				.setTitle(getCarContext().getString(R.string.shop_tomtom_maps_title))	// ta data choice
				.setOnClickListener(new SelectionClickListener(this, 1))
				.build());

		return blankTemplateBuilder.build();
	}
}
