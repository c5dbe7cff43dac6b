/*
 * Wraps the shared CustomButton and CustomIconButton as workspace buttons whose tone comes from
 * ErpButtonVariant. The text buttons always wrap their content width and turn the tone into a
 * CustomButtonVariant. The icon button instead turns the tone into a tint taken from the Material
 * colour scheme.
 */
package snr.keikopos.ui2.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.DesktopMetrics

/**
 * Tombol utama layar kerja (selebar isinya); [variant] memberi warnanya (utama, netral, merusak).
 * [compact] dipertahankan untuk pemanggil baris rapat.
 */
@Composable
fun ErpButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    leadingIcon: ImageVector? = null,
    tooltip: String? = null,
    @Suppress("UNUSED_PARAMETER") compact: Boolean = false,
    variant: ErpButtonVariant = ErpButtonVariant.PRIMARY,
) {
    // SECONDARY maps to the Neutral variant, and the compact flag has no effect on the result.
    val warna = when (variant) {
        ErpButtonVariant.PRIMARY -> CustomButtonVariant.Primary
        ErpButtonVariant.SECONDARY -> CustomButtonVariant.Neutral
        ErpButtonVariant.DANGER -> CustomButtonVariant.Danger
    }
    CustomButton(text, onClick, modifier, icon = leadingIcon, enabled = enabled, tooltip = tooltip, fillMaxWidth = false, variant = warna)
}

/** Tombol sekunder (netral); [isDanger] untuk aksi yang merusak. */
@Composable
fun ErpOutlinedButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    leadingIcon: ImageVector? = null,
    isDanger: Boolean = false,
    tooltip: String? = null,
    @Suppress("UNUSED_PARAMETER") compact: Boolean = false,
) {
    // This makes the same call as ErpButton, except that only Neutral or Danger can result, so
    // this button has no primary form.
    CustomButton(
        text, onClick, modifier,
        icon = leadingIcon,
        enabled = enabled,
        tooltip = tooltip,
        fillMaxWidth = false,
        variant = if (isDanger) CustomButtonVariant.Danger else CustomButtonVariant.Neutral,
    )
}

/** Tombol ikon layar kerja; [variant] memberi warnanya (utama, netral, merusak). */
@Composable
fun ErpIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: ErpButtonVariant = ErpButtonVariant.SECONDARY,
    enabled: Boolean = true,
    tooltip: String? = null,
) {
    // The default here is SECONDARY, unlike ErpButton, so an icon button with no variant set is
    // tinted onSurfaceVariant. Its size comes from the shared control height, with 4dp padding.
    val warna = when (variant) {
        ErpButtonVariant.PRIMARY -> MaterialTheme.colorScheme.primary
        ErpButtonVariant.SECONDARY -> MaterialTheme.colorScheme.onSurfaceVariant
        ErpButtonVariant.DANGER -> MaterialTheme.colorScheme.error
    }
    CustomIconButton(icon, onClick, modifier, contentDescription, tint = warna, size = DesktopMetrics.ctlH, padding = 4.dp, enabled = enabled, tooltip = tooltip)
}
