package snr.sollero.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to openAddCustomer with arity 0; the view model is held as receiver, not passed
 * per call.
 */
private class PortraitOpenAddCustomerRef(viewModel: Any) : FunctionReferenceImpl(
    0,
    viewModel,
    // file facade class of the top-level actions, not referable by name from Kotlin
    Class.forName("snr.sollero.feature.transaksi.penjualan.PenjualanActionKt"),
    "openAddCustomer",
    "openAddCustomer(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;)V",
    1
), () -> Unit {
  /**
   * Casting receiver throws when the bound object is not a PenjualanViewModel.
   */
  override fun invoke() {
    openAddCustomer(receiver as PenjualanViewModel)
  }
}
