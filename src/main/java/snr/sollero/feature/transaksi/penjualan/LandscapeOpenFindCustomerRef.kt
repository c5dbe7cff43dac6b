package snr.sollero.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to openFindCustomer with arity 0; the view model is captured as receiver rather
 * than passed in.
 */
private class LandscapeOpenFindCustomerRef(viewModel: Any) : FunctionReferenceImpl(
    0,
    viewModel,
    // file facade class of the top-level actions, not referable by name from Kotlin
    Class.forName("snr.sollero.feature.transaksi.penjualan.PenjualanActionKt"),
    "openFindCustomer",
    "openFindCustomer(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;)V",
    1
), () -> Unit {
  /**
   * Casting receiver throws when the bound object is not a PenjualanViewModel.
   */
  override fun invoke() {
    openFindCustomer(receiver as PenjualanViewModel)
  }
}
