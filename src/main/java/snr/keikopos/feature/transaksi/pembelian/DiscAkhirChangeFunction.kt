/*
 * Adapts a PembelianViewModel into a Double callback that forwards values to onDiscAkhirChange.
 */
package snr.keikopos.feature.transaksi.pembelian

class DiscAkhirChangeFunction(
    private val viewModel: PembelianViewModel
) : (Double) -> Unit {
    override fun invoke(discakhir: Double) = onDiscAkhirChange(viewModel, discakhir)
}
