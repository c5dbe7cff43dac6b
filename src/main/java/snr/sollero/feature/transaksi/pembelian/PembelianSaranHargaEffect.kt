/*
 * Calls bukaSheetHargaDariSaran only when state.saranHargaKode is non-null. A null code leaves the
 * view model untouched.
 */
package snr.sollero.feature.transaksi.pembelian

private suspend fun pembelianSaranHargaEffect(
    state: PembelianState,
    viewModel: PembelianViewModel
) {
    val saranHargaKode = state.saranHargaKode
    if (saranHargaKode != null) {
        bukaSheetHargaDariSaran(viewModel)
    }
}
