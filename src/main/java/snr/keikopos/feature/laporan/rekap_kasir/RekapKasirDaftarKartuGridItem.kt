/*
 * Renders one lazy-grid cell by taking items[index] as an RSalesDailyUser and showing it in a
 * RekapUserCard. The print and component callbacks are wrapped with that record and remembered,
 * keyed on the callback and the record, so a new wrapper is built only when one of them changes.
 * pointDari is called again on every composition of the cell.
 */
package snr.keikopos.feature.laporan.rekap_kasir

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import snr.keikopos.models.RSalesDailyUser

internal class RekapKasirDaftarKartuGridItem(
    private val items: List<Any>,
    private val onPrint: (RSalesDailyUser) -> Unit,
    private val voidSummary: String,
    private val pointDari: (RSalesDailyUser) -> Double,
    private val onKomponenClick: (RSalesDailyUser, String) -> Unit
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // Throws ClassCastException if the entry at this index is not an RSalesDailyUser.
        val rekap = items[index] as RSalesDailyUser
        RekapUserCard(
            rekap = rekap,
            onPrint = remember(onPrint, rekap) { RekapKasirDaftarKartu1Cetak(onPrint, rekap) },
            voidSummary = voidSummary,
            pointDari = pointDari(rekap),
            onKomponenClick = remember(onKomponenClick, rekap) { RekapKasirDaftarKartu1Komponen(onKomponenClick, rekap) }
        )
    }
}
