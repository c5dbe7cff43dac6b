/*
 * Keeps the Stock Opname screen's composable lambdas as object properties, so each one is created
 * once and the same instance is reused on every recomposition.
 */
package snr.keikopos.feature.transaksi.stock_opname

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import snr.keikopos.feature.help.HelpButton

/**
 * topBarActions runs with RowScope as its receiver, so HelpButton is placed in the top bar's row.
 */
internal object ComposableSingletonsStockOpnameScreenKt {
    /** Aksi top bar: tombol bantuan Stock Opname. */
    val topBarActions: @Composable RowScope.() -> Unit = {
        HelpButton("Stock Opname")
    }

    /** Ikon cari berukuran 18dp. */
    val searchIconSmall: @Composable () -> Unit = {
        Icon(Icons.Default.Search, null, Modifier.size(18.dp))
    }

    /** Ikon cari ukuran bawaan. */
    val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, null)
    }
}
