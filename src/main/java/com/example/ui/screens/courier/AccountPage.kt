/*
 * Pages of the courier account area, with one enum value per section.
 */
package com.example.ui.screens.courier

internal enum class AccountPage { EARNINGS, CASH_REGISTER, HISTORY, RANKING, REFERRAL, TRIPS, VEHICLE, CERT, LANGUAGE, HELP }
