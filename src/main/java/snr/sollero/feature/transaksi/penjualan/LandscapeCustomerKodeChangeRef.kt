package snr.sollero.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to onCustomerKodeChange with arity 1; the view model is the bound receiver, so
 * only the kode string is passed at call time.
 */
private class LandscapeCustomerKodeChangeRef(viewModel: Any) : FunctionReferenceImpl(
    1,
    viewModel,
    // file facade class of the top-level actions, not referable by name from Kotlin
    Class.forName("snr.sollero.feature.transaksi.penjualan.PenjualanActionKt"),
    "onCustomerKodeChange",
    "onCustomerKodeChange(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;Ljava/lang/String;)V",
    1
), (String) -> Unit {
  /**
   * The receiver cast fails with ClassCastException if the constructor was given anything but a
   * PenjualanViewModel.
   */
  override fun invoke(kode: String) {
    onCustomerKodeChange(receiver as PenjualanViewModel, kode)
  }
}
