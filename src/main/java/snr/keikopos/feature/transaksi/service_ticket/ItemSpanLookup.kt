/*
 * Wraps a per-item grid span function so a lazy grid can ask for spans by index.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class ItemSpanLookup(
    private val items: List<Any?>,
    private val span: LazyGridItemSpanScope.(Any?) -> GridItemSpan
) : LazyGridItemSpanScope.(Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // An index outside items throws from the list lookup.
        return scope.span(items[index])
    }
}
