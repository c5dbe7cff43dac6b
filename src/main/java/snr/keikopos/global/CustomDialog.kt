/*
 * Builds a themed confirmation dialog on top of Material3 AlertDialog. The DialogType drives two
 * parallel when expressions: one picks the tint shared by the icon and the confirm button, the
 * other picks the icon. buttonCount decides whether the dismiss and back buttons appear next to
 * the confirm button, which is always shown. The body slot is dropped entirely when there is
 * neither a message nor extra content. An outside tap goes to the same onDismiss as the dismiss
 * button.
 */
package snr.keikopos.global

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.automirrored.filled.Help
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.theme.KeikoTheme
import snr.keikopos.theme.orangeMaterial

/** Jenis dialog; menentukan ikon dan warna tombol konfirmasi [CustomDialog]. */
enum class DialogType {
    INFO,
    /**
     * Tinted exactly like INFO with the primary color; only the help icon sets it apart.
     */
    QUESTION,
    /**
     * Takes the fixed orange from the theme package rather than a colorScheme role.
     */
    WARNING,
    CRITICAL
}

/**
 * Dialog konfirmasi. [buttonCount] 1 hanya menampilkan tombol konfirmasi, 2 juga tombol batal
 * ([dismissText] → [onDismiss]), 3 juga tombol kembali ([backText] → [onBack]). Klik di luar dialog
 * juga memanggil [onDismiss]. Isi tambahan
 * ([content]) tampil di bawah [message].
 */
@Composable
fun CustomDialog(
    title: String,
    message: String = "",
    onConfirm: () -> Unit,
    onDismiss: () -> Unit = {},
    confirmText: String = "OK",
    dismissText: String = "Batal",
    onBack: () -> Unit = {},
    backText: String = "Kembali",
    buttonCount: Int = 2,
    type: DialogType = DialogType.INFO,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // One color serves both the icon tint and the confirm button text, so the two always match the
    // type.
    val warna: Color = when (type) {
        DialogType.INFO -> MaterialTheme.colorScheme.primary
        DialogType.QUESTION -> MaterialTheme.colorScheme.primary
        DialogType.WARNING -> orangeMaterial
        DialogType.CRITICAL -> MaterialTheme.colorScheme.error
    }
    val ikon = when (type) {
        DialogType.INFO -> Icons.Default.Info
        DialogType.QUESTION -> Icons.AutoMirrored.Filled.Help
        DialogType.WARNING -> Icons.Default.Warning
        DialogType.CRITICAL -> Icons.Default.Error
    }
    // onDismissRequest gets the same callback as the dismiss button. With buttonCount 1, tapping
    // outside still calls onDismiss even though no dismiss button is shown.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(ikon, contentDescription = null, tint = warna) },
        title = { Text(title, fontWeight = FontWeight.SemiBold) },
        text = if (message.isNotEmpty() || content != null) {
            {
                Column {
                    if (message.isNotEmpty()) Text(message, style = MaterialTheme.typography.bodyMedium)
                    // The spacer appears only when both parts exist, so there is no stray gap when
                    // only one of them is present.
                    if (message.isNotEmpty() && content != null) Spacer(Modifier.height(CommonUiDimens.spacingSm))
                    // content is invoked with this Column as its receiver, so the caller can use
                    // ColumnScope modifiers such as weight or align.
                    content?.invoke(this)
                }
            }
        } else {
            // null removes the text slot itself, instead of rendering an empty column.
            null
        },
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                colors = ButtonDefaults.textButtonColors(contentColor = warna)
            ) { Text(confirmText, fontWeight = FontWeight.SemiBold) }
        },
        dismissButton = if (buttonCount >= 2) {
            {
                // Any buttonCount below 2, including 0 or negative values, shows only the confirm
                // button; any value above 3 behaves like 3.
                Row {
                    // The back button sits to the left of the dismiss button and appears only from
                    // buttonCount 3 upward.
                    if (buttonCount >= 3) TextButton(onClick = onBack) { Text(backText) }
                    TextButton(onClick = onDismiss) { Text(dismissText) }
                }
            }
        } else {
            null
        },
        shape = RoundedCornerShape(CommonUiDimens.cornerLg),
        containerColor = KeikoTheme.extraColors.floatingContainer,
    )
}
