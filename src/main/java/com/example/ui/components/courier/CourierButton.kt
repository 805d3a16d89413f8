/*
 * The courier screens' action button: a full-colour button in one of the CourierBtn styles, with an
 * optional leading icon, a taller form when large, and a test tag given by testTag.
 */
package com.example.ui.components.courier

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.theme.Compos

/** Button colours: the brand primary, the "go" green and WhatsApp's green. */
enum class CourierBtn(val color: Color) { Primary(Compos.Primary), Green(Compos.Ok), WhatsApp(Color(0xFF25D366)) }

@Composable
fun CourierButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: CourierBtn = CourierBtn.Primary,
    icon: ImageVector? = null,
    large: Boolean = false,
    enabled: Boolean = true,
    testTag: String? = null,
) {
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier
            .heightIn(min = if (large) 56.dp else 44.dp)
            .let { if (testTag != null) it.testTag(testTag) else it },
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = style.color, contentColor = Color.White),
    ) {
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
        }
        Text(text, fontWeight = FontWeight.Bold)
    }
}
