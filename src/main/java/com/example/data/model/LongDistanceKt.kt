/*
 * Treats a request as long-distance exactly when its delivery option equals LongDistance.OPTION.
 */
@file:JvmName("LongDistanceKt")

package com.example.data.model

fun DeliveryRequest.isLongDistance(): Boolean = deliveryOption == LongDistance.OPTION
