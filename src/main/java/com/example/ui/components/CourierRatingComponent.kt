/*
 * Renders a courier rating card in one of two modes, chosen only by initialRating: an interactive
 * form (stars, quick-feedback chips, a comment field and a submit button) when it is exactly 0, or
 * a read-only summary of initialRating and initialReview for any other value. The form keeps three
 * pieces of remembered state: the selected star count, the comment text and the toggled chip
 * labels. On submit, these are merged into a single review string and handed to onSubmit with the
 * rating. All visible text comes from per-language maps and lists picked by lang, with English
 * used for any code other than "fr" or "ar". The card never switches to the summary on its own.
 * The caller must recompose it with the new rating for that to happen.
 */
package com.example.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Reusable Rating Component for rating and reviewing couriers.
 * Supports animated star selection, quick feedback chips, Arabic characters,
 * and localized descriptions.
 */
@Composable
fun CourierRatingComponent(
    driverName: String?,
    driverVehicle: String?,
    initialRating: Int,
    initialReview: String?,
    lang: String, // "en", "fr", "ar"
    onSubmit: (Int, String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Current dynamic values in UI text editing
    var ratingInput by remember { mutableStateOf(if (initialRating > 0) initialRating else 0) }
    // The comment field always starts empty, because initialReview is read only by the summary
    // branch and never prefills it. The rating above starts at 0 for any non-positive
    // initialRating, and since the form only appears when initialRating is 0, it always opens with
    // no stars. All three states use remember, so they survive recomposition but reset if the card
    // leaves the composition.
    var reviewTextInput by remember { mutableStateOf("") }
    
    // Quick Feedback Chips (toggled states)
    val selectedChips = remember { mutableStateListOf<String>() }
    
    // Localized components text
    val labels = when (lang) {
        "fr" -> mapOf(
            "title" to "Évaluez votre expérience de livraison",
            "subtitle" to "Vos commentaires nous aident à maintenir des normes de livraison élevées en Algérie.",
            "prompt" to "Comment s'est passée votre livraison avec %s?",
            "comment_label" to "Commentaires & Retours Optionnels",
            "comment_placeholder" to "Rédigez votre retour ici (ex: manipulation soignée, très rapide)...",
            "submit_btn" to "Soumettre mon évaluation",
            "thank_you" to "Évaluation envoyée avec succès !",
            "already_feedback" to "Merci de nous aider à maintenir notre réseau de coursiers Parcelio de haute qualité !",
            "your_rating" to "Votre note",
            "your_comment" to "Vos commentaires",
            "vehicle_car" to "Voiture",
            "vehicle_moto" to "Moto",
            "vehicle_van" to "Fourgon",
            "vehicle_mini_truck" to "Mini-camion",
            "characters" to "caractères"
        )
        "ar" -> mapOf(
            "title" to "تقييم تجربة التوصيل الخاصة بك",
            "subtitle" to "تساعدنا ملاحظاتك في الحفاظ على أعلى معايير التوصيل في الجزائر.",
            "prompt" to "كيف كانت تجربتك مع %s؟",
            "comment_label" to "تعليقات وملاحظات اختيارية",
            "comment_placeholder" to "اكتب تعليقك هنا (مثلاً: تعامل راقٍ، سريع جداً)...",
            "submit_btn" to "إرسال التقييم",
            "thank_you" to "تم إرسال التقييم بنجاح!",
            "already_feedback" to "شكراً لك على مساعدتنا في الحفاظ على شبكة بارسيليو بأعلى مستويات الجودة!",
            "your_rating" to "تقييمك",
            "your_comment" to "تعليقك الخاص",
            "vehicle_car" to "سيارة",
            "vehicle_moto" to "دراجة نارية",
            "vehicle_van" to "شاحنة صغيرة",
            "vehicle_mini_truck" to "شاحنة مصغّرة",
            "characters" to "حرف"
        )
        else -> mapOf(
            "title" to "Rate your delivery experience",
            "subtitle" to "Your feedback helps us maintain top courier standards in Algeria.",
            "prompt" to "How was your delivery with %s?",
            "comment_label" to "Optional Feedback & Comments",
            "comment_placeholder" to "Write your experience here (e.g., careful handling, very quick)...",
            "submit_btn" to "Submit Delivery Feedback",
            "thank_you" to "Feedback Submitted!",
            "already_feedback" to "Thank you for helping us keep the Parcelio courier network high quality!",
            "your_rating" to "Your Rating",
            "your_comment" to "Your Review Comments",
            "vehicle_car" to "Car",
            "vehicle_moto" to "Motorcycle",
            "vehicle_van" to "Van",
            "vehicle_mini_truck" to "Mini-truck",
            "characters" to "characters"
        )
    }

    // Chip list based on language
    val quickFeedbackChips = when (lang) {
        "fr" -> listOf(
            "⚡ Très Rapide",
            "🤝 Très Courtois",
            "📦 Colis Impeccable",
            "📍 Adresse Parfaite",
            "💬 Bonne Communication"
        )
        "ar" -> listOf(
            "⚡ سريع للغاية",
            "🤝 ودود ومحترم",
            "📦 شحنة سليمة",
            "📍 موقع دقيق",
            "💬 تواصل ممتاز"
        )
        else -> listOf(
            "⚡ Super Fast",
            "🤝 Very Friendly",
            "📦 Safe & Sound",
            "📍 Spot-on Location",
            "💬 Easy Comm"
        )
    }
    
    // Descriptive status based on star rating
    val ratingDescriptions = mapOf(
        0 to ("" to ""),
        1 to ("😡" to { if (lang == "fr") "Terrible" else if (lang == "ar") "سيء جداً" else "Terrible" }()),
        2 to ("😟" to { if (lang == "fr") "Mauvais" else if (lang == "ar") "سيء" else "Disappointing" }()),
        3 to ("😐" to { if (lang == "fr") "Acceptable" else if (lang == "ar") "مقبول" else "Satisfactory" }()),
        4 to ("🙂" to { if (lang == "fr") "Très Bien" else if (lang == "ar") "جيد جداً" else "Great Experience" }()),
        5 to ("😍" to { if (lang == "fr") "Excellent !" else if (lang == "ar") "ممتاز ورائع !" else "Exceptional Rider !" }())
    )

    // The caller's modifier comes first in the chain, so any size or padding it sets is applied
    // before fillMaxWidth and the test tag that UI tests use to find the card.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .testTag("courier_rating_card"),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        border = CardDefaults.outlinedCardBorder(false)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // CARD HEADER: Courier avatar icon, name, and vehicle
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Circular Avatar Placeholder
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primaryContainer),
                    contentAlignment = Alignment.Center
                ) {
                    // Display initials or icon
                    val initials = if (!driverName.isNullOrBlank()) {
                        // This takes the first character of each space-separated word, skips empty
                        // pieces left by repeated spaces, keeps at most two and uppercases them.
                        // For example, "amine ben salah" becomes "AB" and "  sara" becomes "S".
                        // The isNullOrBlank contract lets driverName be used as non-null here.
                        driverName.split(" ").mapNotNull { it.firstOrNull() }.take(2).joinToString("").uppercase()
                    } else {
                        "🏍️" // Default motorcycle icon
                    }
                    Text(
                        text = initials,
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                
                Spacer(modifier = Modifier.width(12.dp))
                
                // weight(1f) gives the name and vehicle column whatever width remains after the
                // 48dp avatar and the 12dp spacer.
                Column(modifier = Modifier.weight(1f)) {
                    // Only a null name gets the fixed fallback. A blank but non-null name renders
                    // as blank text here, while the avatar shows the emoji.
                    Text(
                        text = driverName ?: "Courier Parcelio",
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Matching is exact and case-sensitive against English keys, so null,
                        // "Motorcycle", "car" or any unknown value all fall to the motorcycle
                        // emoji.
                        val vehicleEmoji = when (driverVehicle) {
                            "Car" -> "🚗"
                            "Van" -> "🚚"
                            "Mini-truck" -> "🛻"
                            else -> "🏍️"
                        }
                        // This uses the same exact-match rule as the emoji, so the two always
                        // agree. Every labels map defines all four vehicle keys, so the elvis
                        // fallbacks only take effect if a key is removed from a map.
                        val vehicleName = when (driverVehicle) {
                            "Car" -> labels["vehicle_car"] ?: "Car"
                            "Van" -> labels["vehicle_van"] ?: "Van"
                            "Mini-truck" -> labels["vehicle_mini_truck"] ?: "Mini-truck"
                            else -> labels["vehicle_moto"] ?: "Motorcycle"
                        }
                        Text(
                            text = "$vehicleEmoji $vehicleName",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
            
            Spacer(modifier = Modifier.height(14.dp))
            
            // STAR SELECTION OR DISPLAY
            if (initialRating == 0) {
                // User hasn't rated yet! Show active rating block
                val formattedPrompt = String.format(labels["prompt"] ?: "Delivery review", driverName ?: "Courier")
                // The prompt above fills the label's single %s with driverName, or "Courier" when
                // it is null, so a blank name leaves a gap in the sentence. Any non-zero
                // initialRating, including a negative one, skips this whole form and shows the
                // summary instead.
                Text(
                    text = formattedPrompt,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    modifier = Modifier.testTag("rating_prompt")
                )
                // Every labels map defines "subtitle", so the empty fallback only matters if the
                // key is dropped.
                Text(
                    text = labels["subtitle"] ?: "",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                    modifier = Modifier.padding(top = 2.dp)
                )
                
                Spacer(modifier = Modifier.height(14.dp))
                
                // Interactive Star rows
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The stars sit centred by the enclosing column, with 10dp between icons.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The loop always runs exactly five times in the same order. That keeps
                        // each star's animateFloatAsState call at a stable position in the
                        // composition, so every star keeps its own animation state across
                        // recompositions.
                        for (i in 1..5) {
                            // Stars up to and including the selection are highlighted. For
                            // example, with ratingInput 3, stars 1, 2 and 3 are active and stars 4
                            // and 5 are not.
                            val isActive = i <= ratingInput
                            
                            // Only the star equal to ratingInput grows to 1.25x; all others return
                            // to 1.0x. The spring with damping 0.5 overshoots before settling.
                            // Tapping star 4 after star 2 therefore makes star 4 bounce up while
                            // star 2 springs back down.
                            val scaleFactor by animateFloatAsState(
                                targetValue = if (i == ratingInput) 1.25f else 1.0f,
                                animationSpec = spring(dampingRatio = 0.5f)
                            )
                            
                            // The click sets the rating to this star's index, with the ripple
                            // turned off via indication = null and a remembered interaction source
                            // per star. Because the only setter assigns a value from 1 to 5, the
                            // rating can never return to 0 once a star has been tapped.
                            Icon(
                                imageVector = Icons.Default.Star,
                                contentDescription = "$i Stars",
                                tint = if (isActive) {
                                    // The same gold tint is reused for the summary stars, so both
                                    // modes show filled stars identically.
                                    Color(0xFFFFC107) // Brilliant gold
                                } else {
                                    // Unselected stars use a 0.6-alpha grey here, slightly
                                    // stronger than the 0.4 used in the summary.
                                    Color.LightGray.copy(alpha = 0.6f)
                                },
                                modifier = Modifier
                                    .size(38.dp)
                                    .scale(scaleFactor)
                                    .clickable(
                                        interactionSource = remember { MutableInteractionSource() },
                                        indication = null,
                                        onClick = { ratingInput = i }
                                    )
                                    .testTag("rating_star_$i")
                            )
                        }
                    }
                    
                    Spacer(modifier = Modifier.height(8.dp))
                    
                    // Current descriptive badge
                    val (emoji, descText) = ratingDescriptions[ratingInput] ?: ("" to "")
                    // The badge is looked up from ratingDescriptions, whose labels are built by
                    // immediately invoked lambdas on each recomposition. The entry for 0 is never
                    // shown, because a zero rating takes the "tap stars" hint branch instead.
                    if (ratingInput > 0) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // The emoji and the localized description come as a pair from the same
                            // map entry, so they always match the current star count.
                            Text(text = emoji, fontSize = 20.sp)
                            Spacer(modifier = Modifier.width(6.dp))
                            // The test tag lets UI tests read the live description as the rating
                            // changes.
                            Text(
                                text = descText,
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.ExtraBold,
                                fontSize = 13.sp,
                                modifier = Modifier.testTag("rating_live_description")
                            )
                        }
                    } else {
                        // Default prompt if no stars touched
                        Text(
                            text = if (lang == "ar") "اضغط على النجوم للتقييم" else if (lang == "fr") "Touchez les étoiles pour évaluer" else "Tap stars to rate",
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                
                Spacer(modifier = Modifier.height(16.dp))
                
                // CUSTOM FEEDBACK CHIPS (if any rating is selected)
                if (ratingInput > 0) {
                    // The chip section appears on the first star tap and then stays visible,
                    // because ratingInput cannot go back to 0.
                    Column(modifier = Modifier.fillMaxWidth()) {
                        Text(
                            text = if (lang == "ar") "ملاحظات سريعة:" else if (lang == "fr") "Retours rapides :" else "Quick feedback:",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontWeight = FontWeight.Bold,
                            fontSize = 11.sp
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                        
                        // Feedback chips in rows of three
                        Column(
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // chunked(3) lays the five chips out as one row of three followed by a
                            // row of two. Adding or removing chips reflows automatically.
                            quickFeedbackChips.chunked(3).forEach { rowChips ->
                                Row(
                                    verticalAlignment = Alignment.Top,
                                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    rowChips.forEach { chipLabel ->
                                        val isSelected = selectedChips.contains(chipLabel)
                                        // clip comes before background so the fill is rounded.
                                        // clickable comes before padding so the whole padded chip,
                                        // not just its text, responds to taps.
                                        Box(
                                            modifier = Modifier
                                                .clip(RoundedCornerShape(8.dp))
                                                .background(
                                                    if (isSelected) {
                                                        MaterialTheme.colorScheme.primaryContainer
                                                    } else {
                                                        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
                                                    }
                                                )
                                                .clickable {
                                                    // isSelected was captured during this composition,
                                                    // so each tap flips the current state. Because
                                                    // selectedChips is a snapshot list, the change
                                                    // recomposes the chip with its new colours.
                                                    if (isSelected) {
                                                        selectedChips.remove(chipLabel)
                                                    } else {
                                                        // New chips are appended, so the list keeps tap
                                                        // order, and that order is carried into the
                                                        // submitted text. Deselecting and reselecting a chip
                                                        // moves it to the end.
                                                        selectedChips.add(chipLabel)
                                                    }
                                                }
                                                .padding(horizontal = 10.dp, vertical = 6.dp)
                                                .testTag("feedback_chip_$chipLabel"),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            // The text colour pairs with the container colour
                                            // chosen above, so selected and unselected chips each
                                            // keep readable contrast.
                                            Text(
                                                text = chipLabel,
                                                fontSize = 10.sp,
                                                fontWeight = FontWeight.Bold,
                                                color = if (isSelected) {
                                                    MaterialTheme.colorScheme.onPrimaryContainer
                                                } else {
                                                    MaterialTheme.colorScheme.onSurfaceVariant
                                                }
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                    
                    // This spacer exists only while the chip section is shown, so the comment
                    // field moves down once a star is picked.
                    Spacer(modifier = Modifier.height(12.dp))
                }
                    
                // Text Feedback OutlinedTextField
                OutlinedTextField(
                    value = reviewTextInput,
                    onValueChange = {
                        if (it.length <= 150) reviewTextInput = it // Max 150 characters
                    },
                    label = { Text(labels["comment_label"] ?: "Feedback") },
                    placeholder = {
                        Text(
                            labels["comment_placeholder"] ?: "",
                            fontSize = 11.sp
                        )
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("rating_comment_input"),
                    shape = RoundedCornerShape(10.dp),
                    textStyle = TextStyle(fontSize = 13.sp),
                    maxLines = 3,
                    supportingText = {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top
                        ) {
                            // The counter shows reviewTextInput.length, which counts UTF-16 code
                            // units, so an emoji typed into the comment may count as two. An edit
                            // that would push the text past 150 is dropped entirely rather than
                            // truncated, so pasting a long block leaves the field unchanged.
                            Text(
                                text = "${reviewTextInput.length}/150 ${labels["characters"]}",
                                fontSize = 9.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = MaterialTheme.colorScheme.primary,
                        unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant
                    )
                )
                
                // This spacer separates the comment field's supporting counter from the submit
                // button.
                Spacer(modifier = Modifier.height(10.dp))
                
                // Submit Button
                Button(
                    onClick = {
                        if (ratingInput > 0) {
                            // Assemble final text comment by combining chips + custom input
                            val finalChipsCombine = selectedChips.toList()
                            // Trimming means a comment made only of spaces counts as empty when
                            // choosing how to combine the text below.
                            val customText = reviewTextInput.trim()
                            
                            // Chip labels are joined with ", " and placed before the comment, with
                            // a period between the two. For example, chips "⚡ Super Fast" and "📦
                            // Safe & Sound" plus the comment "late" give "⚡ Super Fast, 📦 Safe &
                            // Sound. late". The chip text is stored in whatever language the card
                            // was shown in.
                            val finalReviewText = when {
                                finalChipsCombine.isNotEmpty() && customText.isNotEmpty() -> {
                                    "${finalChipsCombine.joinToString(", ")}. $customText"
                                }
                                // When there are chips but no comment, the joined chip labels are
                                // sent without a trailing period.
                                finalChipsCombine.isNotEmpty() -> {
                                    finalChipsCombine.joinToString(", ")
                                }
                                else -> {
                                    // With no chips and an empty trimmed comment, an empty string
                                    // is passed to onSubmit together with the rating.
                                    customText
                                }
                            }
                            
                            // This runs only with a rating of 1 to 5. The button is also disabled
                            // at 0, so the check guards the callback twice. After this call the
                            // form stays on screen until the caller passes a non-zero
                            // initialRating back in.
                            onSubmit(ratingInput, finalReviewText)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .testTag("submit_rating_button"),
                    shape = RoundedCornerShape(12.dp),
                    enabled = ratingInput > 0,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary
                    )
                ) {
                    // Every labels map defines "submit_btn", so the English fallback only shows if
                    // that key is missing.
                    Text(
                        text = labels["submit_btn"] ?: "Submit Review",
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp
                    )
                }
            } else {
                // ALREADY RATED! Show summary of feedback
                Spacer(modifier = Modifier.height(10.dp))
                
                // The summary sits in a nested card tinted with a faint 0.04-alpha wash of the
                // primary colour.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.04f)
                    )
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(12.dp)
                    ) {
                        // "Thank you" Title with Check icon
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // The check icon and the title text next to it share the same green,
                            // so they read as one confirmation.
                            Icon(
                                imageVector = Icons.Default.CheckCircle,
                                contentDescription = "Completed Feedback",
                                tint = Color(0xFF2E7D32),
                                modifier = Modifier.size(20.dp)
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = labels["thank_you"] ?: "Feedback Submitted!",
                                color = Color(0xFF2E7D32),
                                fontWeight = FontWeight.Bold,
                                fontSize = 13.sp
                            )
                        }
                        Spacer(modifier = Modifier.height(10.dp))
                        
                        // Displays frozen star rating
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // The key is interpolated directly into the template. Every labels map
                            // defines it, so the text never reads "null".
                            Text(
                                text = "${labels["your_rating"]}: ",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontWeight = FontWeight.Bold,
                                fontSize = 12.sp
                            )
                            // Static star representations
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(2.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                for (i in 1..5) {
                                    // Stars up to initialRating are gold. For example, 4 shows
                                    // four gold and one grey, any value above 5 shows all five
                                    // gold, and a negative value shows none.
                                    val starActive = i <= initialRating
                                    Icon(
                                        imageVector = Icons.Default.Star,
                                        contentDescription = "$i star representation",
                                        tint = if (starActive) {
                                            Color(0xFFFFC107)
                                        } else {
                                            // Inactive summary stars use a lighter 0.4 alpha than
                                            // the form's 0.6, so the frozen rating looks more
                                            // muted.
                                            Color.LightGray.copy(alpha = 0.4f)
                                        },
                                        modifier = Modifier.size(16.dp)
                                    )
                                }
                            }
                        }
                        
                        // Display written feedback if provided
                        if (!initialReview.isNullOrBlank()) {
                            // The comment block is skipped for null or blank reviews, so a rating
                            // submitted with an empty text shows only the stars.
                            Spacer(modifier = Modifier.height(6.dp))
                            Text(
                                text = "${labels["your_comment"]}:",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontWeight = FontWeight.SemiBold,
                                fontSize = 11.sp
                            )
                            // The stored review is shown as-is inside literal quotation marks,
                            // with no trimming or truncation. The test tag lets UI tests read it.
                            Text(
                                text = "\"$initialReview\"",
                                color = MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.bodyMedium,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium,
                                modifier = Modifier
                                    .padding(top = 2.dp)
                                    .testTag("submitted_review_comment")
                            )
                        }
                        
                        Spacer(modifier = Modifier.height(10.dp))
                        
                        // A half-transparent divider separates the personal feedback from the
                        // closing note below.
                        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
                        
                        Spacer(modifier = Modifier.height(8.dp))
                        
                        // The closing thank-you note is centred across the card's full width.
                        Text(
                            text = labels["already_feedback"] ?: "",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 11.sp,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            }
        }
    }
}
