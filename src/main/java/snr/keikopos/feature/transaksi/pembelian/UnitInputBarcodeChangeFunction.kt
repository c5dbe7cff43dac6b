/*
 * A String callback that hands each barcode text to the view model's onUnitInputBarcodeChange.
 */
package snr.keikopos.feature.transaksi.pembelian

class UnitInputBarcodeChangeFunction(
    private val viewModel: PembelianViewModel
) : (String) -> Unit {
    override fun invoke(barcode: String) = viewModel.onUnitInputBarcodeChange(barcode)
}
