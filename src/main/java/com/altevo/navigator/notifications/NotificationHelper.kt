package com.altevo.navigator.notifications

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/** Preferences of the notifications (pending and notified ones). */
fun getPreferences(context: Context): SharedPreferences =
    context.getSharedPreferences("notifications", Context.MODE_PRIVATE)

/** The app's own settings (data set, ...). */
fun getAppPreferences(context: Context): SharedPreferences =
    PreferenceManager.getDefaultSharedPreferences(context)
