/*
 * Passes the show-deleted toggle to the view model, which reloads history from page 1.
 */
package snr.keikopos.feature.transaksi.pembelian

@Suppress("FunctionName")
internal fun OnTampilkanYangDihapusChange(viewModel: PembelianViewModel): (Boolean) -> Unit =
    { tampilkan ->
        viewModel.onTampilkanYangDihapusChange(tampilkan)
    }
