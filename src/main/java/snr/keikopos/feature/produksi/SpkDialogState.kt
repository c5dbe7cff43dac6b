/*
 * Small setters that each assign one value into a Compose MutableState the caller owns. There is
 * one pair per SPK dialog (kirim, terima, bayar, tutup, cetak). One setter sets the
 * ProductionOrderEntity the dialog acts on, and the other sets a Boolean for whether the dialog is
 * shown. Each is a plain assignment, so any composable reading that state recomposes on the
 * change, and passing null to an item setter clears the target.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

// Pengisi state dialog layar SPK: target SPK dan bendera tampil tiap dialog.

internal fun setKirimItem(state: MutableState<ProductionOrderEntity?>, item: ProductionOrderEntity?) { state.value = item }
internal fun setShowKirimDialog(state: MutableState<Boolean>, show: Boolean) { state.value = show }
internal fun setTerimaItem(state: MutableState<ProductionOrderEntity?>, item: ProductionOrderEntity?) { state.value = item }
internal fun setShowTerimaDialog(state: MutableState<Boolean>, show: Boolean) { state.value = show }
internal fun setBayarItem(state: MutableState<ProductionOrderEntity?>, item: ProductionOrderEntity?) { state.value = item }
internal fun setShowBayarDialog(state: MutableState<Boolean>, show: Boolean) { state.value = show }
internal fun setTutupItem(state: MutableState<ProductionOrderEntity?>, item: ProductionOrderEntity?) { state.value = item }
internal fun setShowTutupDialog(state: MutableState<Boolean>, show: Boolean) { state.value = show }
internal fun setCetakItem(state: MutableState<ProductionOrderEntity?>, item: ProductionOrderEntity?) { state.value = item }
internal fun setShowCetakDialog(state: MutableState<Boolean>, show: Boolean) { state.value = show }
