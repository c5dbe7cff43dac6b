package snr.sollero.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to openFindBarang with arity 0; the same target as InputOpenFindBarangRef.
 */
private class InputSecondOpenFindBarangRef(viewModel: Any) : FunctionReferenceImpl(
    0,
    viewModel,
    // file facade class of the top-level actions, not referable by name from Kotlin
    Class.forName("snr.sollero.feature.transaksi.penjualan.PenjualanActionKt"),
    "openFindBarang",
    "openFindBarang(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;)V",
    1
), () -> Unit {
  /**
   * Casting receiver throws when the bound object is not a PenjualanViewModel.
   */
  override fun invoke() {
    openFindBarang(receiver as PenjualanViewModel)
  }
}
