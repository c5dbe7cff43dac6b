/*
 * A Double callback that forwards each value and the PembelianViewModel to onTunaiChange.
 */
package snr.keikopos.feature.transaksi.pembelian

class TunaiChangeFunction(
    private val viewModel: PembelianViewModel
) : (Double) -> Unit {
    override fun invoke(tunai: Double) = onTunaiChange(viewModel, tunai)
}
