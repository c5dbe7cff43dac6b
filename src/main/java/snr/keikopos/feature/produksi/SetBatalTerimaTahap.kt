/*
 * Puts result r into batalTerimaTahap, marking that stage as the one chosen for cancelling its
 * acceptance.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionResultEntity

internal class SetBatalTerimaTahap(
    private val r: ProductionResultEntity,
    private val batalTerimaTahap: MutableState<ProductionResultEntity?>
) : () -> Unit {
    override fun invoke() {
        batalTerimaTahap.value = r
    }
}
