/*
 * Exposes a suspend save callback as an action, forwarding each invocation.
 */
package snr.keikopos.feature.master

internal class SaveMultiPriceAction(
    private val saveMultiPrice: suspend () -> Unit,
) {
    suspend operator fun invoke() = saveMultiPrice()
}
