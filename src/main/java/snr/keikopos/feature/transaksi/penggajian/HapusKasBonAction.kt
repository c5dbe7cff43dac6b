/*
 * Click handler that puts the row's entity into the shared hapusTarget state; it deletes nothing
 * itself.
 */
package snr.keikopos.feature.transaksi.penggajian

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.KasBonKaryawanEntity

class HapusKasBonAction(
    private val baris: KasBonBaris,
    private val hapusTarget: MutableState<KasBonKaryawanEntity?>
) : () -> Unit {
    override fun invoke() {
        hapusTarget.value = baris.entity
    }
}
