package snr.keikopos.feature.transaksi.returjual

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Ikon pencarian untuk kolom cari pada modal retur jual
internal val searchIcon1: @Composable () -> Unit = {
    Icon(Icons.Default.Search, null)
}

/**
 * Same search icon as searchIcon1, kept as a separate instance for the second search field in the
 * return-sale modals.
 */
internal val searchIcon2: @Composable () -> Unit = {
    Icon(Icons.Default.Search, null)
}
