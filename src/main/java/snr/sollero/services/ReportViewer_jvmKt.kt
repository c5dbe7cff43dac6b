/*
 * JVM actual values for the report viewer's toolbar icons. Each getter returns a new composable
 * lambda on every access, and that lambda draws a Material default icon tinted white. Each icon
 * carries its own content description for accessibility services.
 */
package snr.sollero.services

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Zoom out uses the minus icon and zoom in uses the plus icon.
 */
internal actual val zoomOutIcon: @Composable (() -> Unit)
    get() = {
        Icon(
            Icons.Default.Remove,
            contentDescription = "Zoom Out",
            tint = Color.White
        )
    }

internal actual val zoomInIcon: @Composable (() -> Unit)
    get() = {
        Icon(
            Icons.Default.Add,
            contentDescription = "Zoom In",
            tint = Color.White
        )
    }

/**
 * Icons.Default is the filled icon set.
 */
internal actual val printIcon: @Composable (() -> Unit)
    get() = {
        Icon(
            Icons.Default.Print,
            contentDescription = "Cetak",
            tint = Color.White
        )
    }

internal actual val saveIcon: @Composable (() -> Unit)
    get() = {
        Icon(
            Icons.Default.Save,
            contentDescription = "Simpan PDF",
            tint = Color.White
        )
    }

internal actual val closeIcon: @Composable (() -> Unit)
    get() = {
        Icon(
            Icons.Default.Close,
            contentDescription = "Tutup",
            tint = Color.White
        )
    }
