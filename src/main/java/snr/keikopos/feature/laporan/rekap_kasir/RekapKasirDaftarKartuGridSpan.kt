/*
 * Adapts a span function that takes an item into the index-based form a lazy grid calls, by
 * looking up items[index] and running span with the given scope as receiver.
 */
package snr.keikopos.feature.laporan.rekap_kasir

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class RekapKasirDaftarKartuGridSpan(
    private val span: LazyGridItemSpanScope.(Any) -> GridItemSpan,
    private val items: List<Any>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        scope.span(items[index])
}
