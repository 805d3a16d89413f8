/*
 * The app's type scale: Material 3's defaults.
 */
package com.example.ui.theme

import androidx.compose.material3.Typography

val typography = Typography()
