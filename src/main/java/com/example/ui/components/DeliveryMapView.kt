/*
 * Draws a fixed, stylised city map on a Compose canvas and adds landmark dots, a pickup-to-dropoff
 * route and an optional pulsing rider marker. Each is placed from fractional coordinates scaled to
 * the canvas size. The canvas paints its layers in a fixed order (land, district grid, sea, roads,
 * landmarks, route, rider), so each later layer covers the earlier ones. Text labels and a legend
 * are ordinary composables stacked above the canvas in the same Box. The only moving part is an
 * infinite transition whose two values drive the rider's ring.
 */
package com.example.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.viewmodel.DeliveryViewModel

/**
 * Landmark x and y, like driverX and driverY, are fractions of the canvas, where 0 is the left or
 * top edge and 1 the right or bottom edge, so the default driver position of 0 puts the rider at
 * the top-left corner. pickupName and dropoffName are matched against landmark names to find the
 * ends of the route.
 */
@Composable
fun DeliveryMapView(
    landmarks: List<DeliveryViewModel.Landmark>,
    pickupName: String,
    dropoffName: String,
    driverX: Float = 0f,
    driverY: Float = 0f,
    showRider: Boolean = false,
    vehicleType: String = "Motorcycle",
    modifier: Modifier = Modifier
) {
    // Both animated values come from this one transition with equal 1200 ms linear tweens, so they
    // stay in step: the ring grows while it fades, and both snap back together on each restart.
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    // Runs from 8 to 24 and is drawn at 1.5 times that, so the ring's radius sweeps from 12 to 36
    // pixels.
    val pulseRadius by infiniteTransition.animateFloat(
        initialValue = 8f,
        targetValue = 24f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "pulse"
    )
    // Falls from 0.8 to 0, so the ring is fully transparent at its largest radius just before it
    // restarts small and visible.
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.8f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "pulse_alpha"
    )

    // The height is fixed at 240 dp, and the border uses the same 16 dp rounded shape as the card,
    // so the outline follows its corners.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .height(240.dp)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(16.dp)),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
        )
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // Draw vector map canvas
            val primaryColor = MaterialTheme.colorScheme.primary
            // Theme colours are read here, during composition, because MaterialTheme.colorScheme
            // is a composable getter and cannot be called inside the Canvas draw lambda.
            val secondaryColor = MaterialTheme.colorScheme.secondary
            val onSurfaceColor = MaterialTheme.colorScheme.onSurface
            
            // pulseRadius and pulseAlpha are read inside this draw lambda, so each animation frame
            // redraws the canvas.
            Canvas(modifier = Modifier.fillMaxSize()) {
                // Every position below is a fraction multiplied by these pixel sizes, so the map
                // stretches with the card instead of keeping a fixed aspect ratio.
                val width = size.width
                val height = size.height

                // Map elements
                val landColor = Color(0xFFEDE7DD)      // Land
                val laborColor = Color(0xFFF8F5EF)     // Urban districts
                val parkColor = Color(0xFFC2DBA6)      // Parks/Vegetation
                val waterColor = Color(0xFFA6D2E6)     // Sea
                val roadColor = Color(0xFFF3CC86)      // Streets
                val beachColor = Color(0xFFE9D6AC)     // Coast (Sand)

                // 1. Draw Land (Background)
                drawRect(
                    color = landColor,
                    topLeft = Offset(0f, 0f),
                    size = Size(width, height)
                )

                // 2. Draw districts (urban blocks)
                val cols = 5
                val rows = 4
                val startX = 0.02f
                val endX = 0.98f
                val startY = 0.25f // Land starts below the coast curve
                val endY = 0.99f

                // The grid spans 0.02 to 0.98 across and 0.25 to 0.99 down, which gives cells of
                // 0.192 by 0.185 of the canvas.
                val cellWidth = (endX - startX) / cols
                val cellHeight = (endY - startY) / rows

                // Grid cells drawn as green parks
                val parks = setOf(1 to 1, 3 to 2)

                // Each cell is inset by 0.009 on every side, which leaves a 0.018 gap between
                // neighbours where the land colour shows through. For example, column 0 starts at
                // 0.029 and is 0.174 wide. The parks set is keyed by column then row, so its pairs
                // mean column 1 row 1 and column 3 row 2, and every other cell gets the district
                // colour.
                for (r in 0 until rows) {
                    for (c in 0 until cols) {
                        val x1 = (startX + c * cellWidth + 0.009f) * width
                        val y1 = (startY + r * cellHeight + 0.009f) * height
                        val w = (cellWidth - 0.018f) * width
                        val h = (cellHeight - 0.018f) * height

                        drawRoundRect(
                            color = if (parks.contains(c to r)) parkColor else laborColor,
                            topLeft = Offset(x1, y1),
                            size = Size(w, h),
                            cornerRadius = CornerRadius(6f, 6f)
                        )
                    }
                }

                // 3. Draw Sea (Coast and Bay)
                val coastPath = Path().apply {
                    // The outline runs along the top edge and down the right side to 17% of the
                    // height. It then follows two Bézier curves to 23% down the left side, and
                    // close() joins it back to the origin, so the filled area is the band of sea
                    // above the coastline. The sea is drawn after the grid, so it covers any part
                    // of the top row that the curve reaches.
                    moveTo(0f, 0f)
                    lineTo(width, 0f)
                    lineTo(width, height * 0.17f)
                    cubicTo(
                        width * 0.74f, height * 0.25f,
                        width * 0.60f, height * 0.15f,
                        width * 0.44f, height * 0.21f
                    )
                    cubicTo(
                        width * 0.28f, height * 0.27f,
                        width * 0.12f, height * 0.17f,
                        0f, height * 0.23f
                    )
                    // The same path is stroked after it is filled, so the sand line sits on top of
                    // the sea edge, and the top and side edges of the path get this stroke too.
                    // The roads drawn next come after the grid and the sea, so they paint over
                    // both. The vertical road at half the width runs through the middle of column
                    // 2 (0.404 to 0.596) rather than along a gap.
                    close()
                }
                // Sea Fill
                drawPath(path = coastPath, color = waterColor)
                // Beach outline
                drawPath(
                    path = coastPath,
                    color = beachColor,
                    style = Stroke(width = 7f)
                )

                // 4. Draw Major Roads
                // Horizontal Axis
                drawLine(
                    color = roadColor,
                    start = Offset(0f, height * 0.30f),
                    end = Offset(width, height * 0.24f),
                    strokeWidth = 11f,
                    cap = StrokeCap.Round
                )
                // Vertical Axis
                drawLine(
                    color = roadColor,
                    start = Offset(width * 0.50f, height * 0.25f),
                    end = Offset(width * 0.50f, height.toFloat()),
                    strokeWidth = 9f,
                    cap = StrokeCap.Round
                )
                // Secondary horizontal corridor
                drawLine(
                    color = roadColor,
                    start = Offset(0f, height * 0.66f),
                    end = Offset(width, height * 0.66f),
                    strokeWidth = 9f,
                    cap = StrokeCap.Round
                )

                // 5. Draw Landmarks
                landmarks.forEach { loc ->
                    drawCircle(
                        color = onSurfaceColor.copy(alpha = 0.5f),
                        radius = 6f,
                        center = Offset(loc.x * width, loc.y * height)
                    )
                }

                // 6. Draw path lines linking pickup & dropoff
                val pickup = landmarks.find { it.name == pickupName }
                // find returns the first landmark with a matching name, so duplicate names resolve
                // to the earliest entry. If either name has no match, neither the route nor its
                // markers are drawn.
                val dropoff = landmarks.find { it.name == dropoffName }
                if (pickup != null && dropoff != null) {
                    val px = pickup.x * width
                    val py = pickup.y * height
                    val dx = dropoff.x * width
                    // The dashed line is drawn before the markers so that both markers sit on top
                    // of its ends. The dash effect alternates 20 pixels drawn with 10 pixels
                    // skipped.
                    val dy = dropoff.y * height

                    // Draw trajectory dashed line
                    drawLine(
                        color = primaryColor,
                        start = Offset(px, py),
                        end = Offset(dx, dy),
                        strokeWidth = 8f,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(20f, 10f))
                    )

                    // Draw Markers
                    drawCircle(
                        color = Color(0xFF4CAF50).copy(alpha = 0.3f),
                        radius = 20f,
                        center = Offset(px, py)
                    )
                    // Each end gets a translucent 20-pixel halo first and then an 8-pixel solid
                    // dot over it, so the opaque dot stays visible on top.
                    drawCircle(
                        color = Color(0xFF4CAF50), // Green
                        radius = 8f,
                        center = Offset(px, py)
                    )

                    drawCircle(
                        color = Color(0xFFF44336).copy(alpha = 0.3f),
                        radius = 20f,
                        center = Offset(dx, dy)
                    )
                    drawCircle(
                        color = Color(0xFFF44336), // Red
                        radius = 8f,
                        center = Offset(dx, dy)
                    )
                }

                // 7. Draw Rider Position (driver marker)
                if (showRider) {
                    // The rider is drawn last, so it appears above the route and its markers even
                    // when it sits on one of them.
                    val rx = driverX * width
                    // The white outline uses the same 10-pixel radius as the core. A stroke is
                    // centred on the circle's edge, so this one spans 8.5 to 11.5 pixels and
                    // overlaps the core's rim.
                    val ry = driverY * height

                    // Glow scanning ring
                    drawCircle(
                        color = secondaryColor.copy(alpha = pulseAlpha),
                        radius = pulseRadius * 1.5f,
                        center = Offset(rx, ry)
                    )
                    // Core Marker
                    drawCircle(
                        color = secondaryColor,
                        radius = 10f,
                        center = Offset(rx, ry)
                    )
                    // Border
                    drawCircle(
                        color = Color.White,
                        radius = 10f,
                        center = Offset(rx, ry),
                        style = Stroke(width = 3f)
                    )
                }
            }

            // Labels overlay
            landmarks.forEach { loc ->
                Box(
                    modifier = Modifier
                        .offset(maxWidth * loc.x, maxHeight * loc.y)
                        .padding(horizontal = 4.dp, vertical = 2.dp)
                        .background(
                            MaterialTheme.colorScheme.surface.copy(alpha = 0.8f),
                            RoundedCornerShape(4.dp)
                        )
                        .border(
                            1.dp,
                            MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                            RoundedCornerShape(4.dp)
                        )
                ) {
                    // Label boxes are placed with the same fractions of the box as the dots on
                    // the canvas, so a landmark at x 0.5, y 0.5 gets its label at the centre.
                    // Padding comes before the background in the modifier chain, so
                    // the 4 dp and 2 dp padding sits outside the tinted box.
                    Text(
                        text = loc.name,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier.padding(horizontal = 2.dp)
                    )
                }
            }
            
            // Legend
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.85f))
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The swatches reuse the marker colours and secondaryColor, so the legend matches
                // the drawing. The third entry appears only when the rider is shown and takes its
                // label from vehicleType. The legend is aligned to the bottom of the Box, so it
                // covers the lower strip of the canvas.
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.size(10.dp).background(Color(0xFF4CAF50), RoundedCornerShape(5.dp)))
                    Spacer(modifier = Modifier.width(4.dp))
                    Text("Pickup", fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.width(12.dp))
                    Box(modifier = Modifier.size(10.dp).background(Color(0xFFF44336), RoundedCornerShape(5.dp)))
                    Spacer(modifier = Modifier.width(4.dp))
                    Text("Dropoff", fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    if (showRider) {
                        Spacer(modifier = Modifier.width(12.dp))
                        Box(modifier = Modifier.size(10.dp).background(secondaryColor, RoundedCornerShape(5.dp)))
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(vehicleType, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                }
                // SpaceBetween pushes this caption to the right end of the legend, opposite the
                // group of swatches.
                Text("Algeria Delivery Map", fontSize = 9.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.Medium)
            }
        }
    }
}
