package snr.keikopos.feature.sections

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Maps a grid index to the span of the item at that position.
private class TransaksiMenuGridSpan(private val span: (LazyGridItemSpanScope, TransaksiMenuItem) -> GridItemSpan, private val items: List<TransaksiMenuItem>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The span lambda receives the item at the index together with the grid scope, letting one
     * item span several columns.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
