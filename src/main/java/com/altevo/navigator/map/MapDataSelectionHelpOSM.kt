/*
 * Builds an alert dialog about free map data, with a title, a message and an OK button handled by
 * DialogClickHandler with this fragment and code 6.
 */
package com.altevo.navigator.map

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.altevo.navigator_pro_truck.R
import unnamed.DialogClickHandler

class MapDataSelectionHelpOSM : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity: FragmentActivity? = getActivity()
        if (activity != null) {
            val builder = AlertDialog.Builder(activity)
            // Only the number passed to DialogClickHandler differs from the sibling help dialog,
            // which passes 7.
            builder.setTitle(R.string.free_data).setPositiveButton(android.R.string.ok,
                DialogClickHandler(
                    this,
                    6
                )
            ).setMessage(R.string.free_data_description)
            val alertDialog = builder.create()
            if (alertDialog != null) {
                return alertDialog
            }
        }
        // Reached when the fragment has no activity, since the builder needs it as context.
        throw IllegalStateException("Activity cannot be null")
    }
}
