/*
 * Renders a snackbar whose fill color and icon come from a ToastLevel that the caller passes
 * separately from the SnackbarData. A single text color is derived from the fill and applied to
 * the message, the icon and the action label. The message row is built by the private ToastIsi. An
 * action button appears only when the visuals carry an action label, and it calls performAction on
 * that data.
 */
package snr.keikopos.global

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import snr.keikopos.theme.KeikoTheme
import snr.keikopos.theme.legibleOn
import snr.keikopos.theme.orangeMaterial

/** Tingkat pesan toast; menentukan warna dan ikon [CustomToastSnackbar]. */
enum class ToastLevel {
    Success,
    Info,
    Warning,
    Danger
}

/**
 * Snackbar berwarna sesuai [toastLevel]: hijau berhasil, warna utama info, oranye peringatan,
 * merah bahaya. Tombol aksi tampil bila pesan punya actionLabel.
 */
@Composable
fun CustomToastSnackbar(snackbarData: SnackbarData, toastLevel: ToastLevel) {
    // Success takes its color from the theme's extra colors and Warning from the fixed orange;
    // Info and Danger use colorScheme roles.
    val (warna, ikon) = when (toastLevel) {
        ToastLevel.Success -> KeikoTheme.extraColors.success to Icons.Default.CheckCircle
        ToastLevel.Info -> MaterialTheme.colorScheme.primary to Icons.Default.Info
        ToastLevel.Warning -> orangeMaterial to Icons.Default.Warning
        ToastLevel.Danger -> MaterialTheme.colorScheme.error to Icons.Default.Error
    }
    // The text color is chosen against each level's fill. The action Text sets it explicitly,
    // because TextButton would otherwise apply its own content color.
    val teks = legibleOn(warna)
    // A null label means the snackbar was shown without an action, so no button is built.
    val aksi = snackbarData.visuals.actionLabel
    // contentColor reaches ToastIsi through the local content color, which is how its Icon and
    // Text pick up teks without setting a color themselves.
    Snackbar(
        modifier = Modifier.padding(CommonUiDimens.spacingSm),
        shape = RoundedCornerShape(CommonUiDimens.cornerSm),
        containerColor = warna,
        contentColor = teks,
        action = if (aksi != null) {
            { TextButton(onClick = { snackbarData.performAction() }) { Text(aksi, color = teks) } }
        } else {
            null
        },
    ) {
        // Only the message is shown; the visuals' dismiss-action flag is not rendered by this
        // composable.
        ToastIsi(ikon, snackbarData.visuals.message)
    }
}

@Composable
private fun ToastIsi(ikon: ImageVector, pesan: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)
    ) {
        // The icon has a fixed 20 dp size and a null content description, so accessibility
        // services read only the message text.
        Icon(ikon, contentDescription = null, modifier = Modifier.size(20.dp))
        Text(pesan, style = MaterialTheme.typography.bodyMedium)
    }
}
