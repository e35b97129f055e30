/*
 * Builds an alert dialog about professional map data, with a title, a message and an OK button
 * handled by DialogClickHandler with this fragment and code 7.
 */
package com.altevo.navigator.map

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.altevo.navigator_pro_truck.R
import unnamed.DialogClickHandler

class MapDataSelectionHelpTT : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity: FragmentActivity? = getActivity()
        if (activity != null) {
            val builder = AlertDialog.Builder(activity)
            // The sibling free-data dialog uses the same handler with 6, so this number is what
            // distinguishes the two.
            builder.setTitle(R.string.professional_data).setPositiveButton(android.R.string.ok,
                DialogClickHandler(
                    this,
                    7
                )
            ).setMessage(R.string.professional_data_description)
            val alertDialog = builder.create()
            if (alertDialog != null) {
                return alertDialog
            }
        }
        // Reached when getActivity() is null, because the builder needs an activity as its
        // context.
        throw IllegalStateException("Activity cannot be null")
    }
}
