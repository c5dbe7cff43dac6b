package snr.keikopos.global

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import java.awt.Cursor

/**
 * Hover icon for the JVM (the only target here, so no expect half), always the standard AWT default arrow
 * cursor.
 */
actual fun Modifier.platformHoverIcon(): Modifier =
    pointerHoverIcon(PointerIcon(Cursor(Cursor.DEFAULT_CURSOR)))
