/*
 * A manoeuvre panel that overrides view setup to inflate its own layout, bind the manoeuvre image
 * and distance text from it, and set a rounded background.
 */
package com.altevo.navigator.map

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.altevo.navigator_pro_truck.R

class ManouvreVectorPanelPIP(context: Context, attrs: AttributeSet) :
    ManouvreVectorPanel(context, attrs) {
    override fun initViews(context: Context) {
        // With attachToRoot true, inflate returns this panel, so the lookups search the whole
        // panel.
        rootView =
            LayoutInflater.from(context).inflate(R.layout.panel_manouvre_pip, this, true)
        manoeuvreImage = rootView.findViewById(R.id.man)
        distanceView = rootView.findViewById<TextView>(R.id.distance)
        rootView.setBackgroundResource(R.drawable.rounded_window_blue)
    }
}
