package snr.keikopos.ui2.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant

/** Tombol utama layar kerja (selebar isinya). [compact] dipertahankan untuk pemanggil baris rapat. */
@Composable
fun ErpButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    leadingIcon: ImageVector? = null,
    tooltip: String? = null,
    @Suppress("UNUSED_PARAMETER") compact: Boolean = false,
) {
    CustomButton(text, onClick, modifier, icon = leadingIcon, enabled = enabled, tooltip = tooltip, fillMaxWidth = false)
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
    CustomButton(
        text, onClick, modifier,
        icon = leadingIcon,
        enabled = enabled,
        tooltip = tooltip,
        fillMaxWidth = false,
        variant = if (isDanger) CustomButtonVariant.Danger else CustomButtonVariant.Neutral,
    )
}
