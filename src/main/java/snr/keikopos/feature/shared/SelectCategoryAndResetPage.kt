/*
 * Selects a category and restarts paging at page 1, rather than keeping the page left from the
 * previous category.
 */
package snr.keikopos.feature.shared

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SelectCategoryAndResetPage(private val tipe: String, private val selectedCategory: MutableState<String>, private val currentPage: MutableIntState) : () -> Unit {
    override fun invoke() {
        selectedCategory.value = tipe
        currentPage.intValue = 1
    }
}

/** Nama yang dipakai chip kategori [CariBarangCategoryItem]. */
internal typealias CategoryTapAction = SelectCategoryAndResetPage
