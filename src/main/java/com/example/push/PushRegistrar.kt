/*
 * The device's registration for push messages. For now it answers the language that
 * notifications are written in: the app language the view model stores.
 */
package com.example.push

import android.content.Context
import com.example.data.model.UserPrivacySettings
import com.example.ui.viewmodel.DeliveryViewModel

object PushRegistrar {

    /** The app language ("fr", "ar", "en"), readable without the view model. */
    fun language(context: Context): String =
        context.getSharedPreferences(DeliveryViewModel.PREFS, Context.MODE_PRIVATE)
            .getString(DeliveryViewModel.KEY_LANGUAGE, null) ?: UserPrivacySettings().language
}
