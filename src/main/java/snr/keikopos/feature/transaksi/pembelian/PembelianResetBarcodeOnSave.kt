/*
 * Remembers a suspend callback per viewModel that runs resetBarcodeAfterSave(viewModel), so the
 * same instance survives recompositions.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberPembelianResetBarcodeOnSave(
    viewModel: PembelianViewModel
): suspend () -> Unit {
    return remember(viewModel) {
        suspend { resetBarcodeAfterSave(viewModel) }
    }
}
