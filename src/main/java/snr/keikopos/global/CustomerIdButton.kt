package snr.keikopos.global

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** Jenis tombol [CustomerIdButton]: utama (terisi) atau sekunder (bergaris). */
enum class ButtonType {
    PRIMARY,
    SECONDARY
}

/** Ukuran tombol [CustomerIdButton]. */
enum class ButtonSize {
    /** Tinggi minimum 44 dp. */
    MEDIUM
}

/**
 * Tombol dengan jenis dan ukuran: PRIMARY memakai [CustomButton], SECONDARY memakai
 * [CustomOutlinedButton]; [leadingIcon] tampil di kiri teks.
 */
@Composable
fun CustomerIdButton(
    text: String,
    onClick: () -> Unit,
    type: ButtonType = ButtonType.PRIMARY,
    size: ButtonSize = ButtonSize.MEDIUM,
    leadingIcon: ImageVector? = null,
    modifier: Modifier = Modifier,
) {
    val tinggi = when (size) {
        ButtonSize.MEDIUM -> 44.dp
    }
    when (type) {
        ButtonType.PRIMARY -> CustomButton(
            text = text,
            onClick = onClick,
            modifier = modifier.heightIn(min = tinggi),
            icon = leadingIcon,
            fillMaxWidth = false,
        )
        ButtonType.SECONDARY -> CustomOutlinedButton(
            text = text,
            onClick = onClick,
            modifier = modifier.heightIn(min = tinggi),
            icon = leadingIcon,
        )
    }
}
