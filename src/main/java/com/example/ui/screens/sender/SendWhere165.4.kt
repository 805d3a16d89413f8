/*
 * Renders the announced-trips section from a shared mutable list: a heading with the trip count,
 * then a bordered card for at most the first six trips. Each card shows the route, a round badge
 * holding TripAccentIcon for that trip, and a detail line. The detail line has a vehicle emoji
 * chosen from the lowercased vehicle type, then the type, the courier and an optional note.
 * Reading the state's value during composition makes the section redraw whenever a new list is
 * assigned to it.
 */
package com.example.ui.screens.sender

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.api.PublicAnnouncedTrip

// Compose builders for the announced-trips section of the sender's Where screen
// and the card drawn for each trip.
@Composable
private fun AnnouncedTripsContent(announcedTripsState: MutableState<List<PublicAnnouncedTrip>>) {
    // The outer column stacks the heading and cards 8 dp apart, left-aligned, inside 12 dp of
    // padding.
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The count uses the whole list size, not the six drawn: with 9 trips the heading shows
        // (9) but only six cards appear.
        Text(
            "🛣️ Longs trajets annoncés (${announcedTripsState.value.size})",
            color = Color(0xFF21005D),
            fontSize = Sx.body,
            fontWeight = FontWeight.ExtraBold
        )
                // Liste compacte (texte tronqué à 2 lignes max).
                announcedTripsState.value.take(6).forEach { trip ->
                    val vehIcon = when (trip.vehicleType.lowercase()) {
                        "moto", "motorcycle", "scooter" -> "🏍️"
                        "van" -> "🚐"
                        "pickup", "truck", "mini-truck" -> "🚚"
                        else -> "🚗"
                    }
                    // There is one card per trip. The vehicle match is case-insensitive, so
                    // "Truck" gives the truck emoji, and any unlisted type such as "bus" falls
                    // back to the car.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = sxShapeSmall,
                        color = Color.White,
                        border = BorderStroke(1.dp, Color(0xFFE5DEFA))
                    ) {
                        Column(
                            modifier = Modifier.padding(10.dp),
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Weight 1f lets the route take all the width left after the
                                // badge, so a long route wraps instead of pushing the badge off
                                // the row.
                                Text(
                                    "${trip.fromName} → ${trip.toName}",
                                    modifier = Modifier.weight(1f),
                                    color = Color(0xFF21005D),
                                    fontSize = Sx.body,
                                    fontWeight = FontWeight.Bold
                                )
                                Surface(shape = CircleShape, color = Color(0xFFDCFCE7)) {
                                    TripAccentIcon(trip)
                                }
                            }
                            // A null note adds nothing, while a note "fragile" appends " ·
                            // fragile". A line too long for the card is cut to two lines with an
                            // ellipsis.
                            Text(
                                "$vehIcon ${trip.vehicleType} · ${trip.courierName}${trip.note?.let { " · $it" } ?: ""}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = Sx.small,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2
                            )
                        }
                    }
                }
    }
}
