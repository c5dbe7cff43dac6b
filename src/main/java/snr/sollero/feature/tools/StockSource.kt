/*
 * Lists the places stock can be held. Each place pairs a short display label with a Material icon
 * for Compose UI.
 */
package snr.sollero.feature.tools

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.BatchPrediction
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Style
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The label and icon are fixed for each constant.
 */
enum class StockSource(val label: String, val icon: ImageVector) {
    UNIT   ("BarangUnit",  Icons.Default.Inventory),
    VARIAN ("BarangVarian", Icons.Default.Style),
    BATCH  ("BatchStock",   Icons.Default.BatchPrediction),
    /**
     * GLOBAL's label, Induk, differs from its constant name, so UI text should use label rather
     * than name.
     */
    GLOBAL ("Induk",        Icons.Default.AccountBalance)
}
