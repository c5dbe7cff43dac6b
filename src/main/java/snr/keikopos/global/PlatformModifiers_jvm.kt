package snr.keikopos.global

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import java.awt.Cursor

/**
 * JVM implementation of the expected hover icon, which always shows the standard AWT default arrow
 * cursor.
 */
actual fun Modifier.platformHoverIcon(): Modifier =
    pointerHoverIcon(PointerIcon(Cursor(Cursor.DEFAULT_CURSOR)))
