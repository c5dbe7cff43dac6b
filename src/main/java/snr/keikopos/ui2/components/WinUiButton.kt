package snr.keikopos.ui2.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant

/**
 * Tombol baris aksi panel detail. [isPrimary] memberi warna utama; [primaryShortcut] (mis. "Enter")
 * tampil sebagai petunjuk tombol pintas pada tooltip.
 */
@Composable
fun WinUiButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isPrimary: Boolean = false,
    primaryShortcut: String? = null,
    enabled: Boolean = true,
) {
    CustomButton(
        text = text,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        tooltip = primaryShortcut?.let { "$text ($it)" },
        fillMaxWidth = false,
        variant = if (isPrimary) CustomButtonVariant.Primary else CustomButtonVariant.Neutral,
    )
}
