/*
 * Maps a menu category string to a Material filled icon by case-insensitive substring match,
 * checking keywords in a fixed order.
 */
package snr.sollero.feature.transaksi.resto

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Coffee
import androidx.compose.material.icons.filled.Cookie
import androidx.compose.material.icons.filled.Fastfood
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Menu
import androidx.compose.ui.graphics.vector.ImageVector

// ============================================================================
// HELPER — resolve icon dari jenis menu
// ============================================================================

fun iconForJenis(jenis: String?): ImageVector = when {
    // A null category gets the Menu icon, while a non-null one that matches no keyword falls back
    // to Fastfood below.
    jenis == null                                   -> Icons.Filled.Menu
    // The first match wins, so a value such as "Paket Makanan" resolves to Fastfood, not
    // Inventory2.
    jenis.contains("Makanan", ignoreCase = true)   -> Icons.Filled.Fastfood
    jenis.contains("Minuman", ignoreCase = true)   -> Icons.Filled.Coffee
    jenis.contains("Snack",   ignoreCase = true)   -> Icons.Filled.Cookie
    jenis.contains("Paket",   ignoreCase = true)   -> Icons.Filled.Inventory2
    else                                            -> Icons.Filled.Fastfood
}
