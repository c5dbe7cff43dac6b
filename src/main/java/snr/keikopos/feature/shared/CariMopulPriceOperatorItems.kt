/*
 * Renders one operator chip in a lazy list of operator names. The chip whose name equals
 * selectedOperator is a filled primary button, and its click builds a deactivate action. Every
 * other name gets an outlined button bordered in a color picked from the name, and its click
 * builds an activate action for that operator. Both actions receive the coroutine scope, the
 * repository and the shared state holders (refresh flag, type and operator lists, search text,
 * selected type, price list, selected index), so the filter change is carried out by those actions
 * rather than here.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.models.MoPulPricelistModel
import snr.keikopos.shared.repository.MopulPrepaidRepository

internal class CariMopulPriceOperatorItems(
    private val items: List<String>,
    private val scope: CoroutineScope,
    private val mopulRepo: MopulPrepaidRepository,
    private val selectedOperator: MutableState<String?>,
    private val isRefreshing: MutableState<Boolean>,
    private val tipeList: MutableState<List<String>>,
    private val searchInput: MutableState<String>,
    private val selectedTipe: MutableState<String?>,
    private val operatorList: MutableState<List<String>>,
    private val mopulList: MutableState<List<MoPulPricelistModel>>,
    private val selectedIndex: MutableIntState
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, it: Int) {
        val operator = items[it]
        // The color is computed on every call but is used only by the outlined branch.
        val backgroundColor = pickColorForKey(operator)

        // Matching is by string equality, so while selectedOperator is null every chip is
        // outlined.
        if (selectedOperator.value == operator) {
            // selected operator: filled button that clears the filter
            CustomButton(
                text = operator,
                onClick = remember(scope, mopulRepo) {
                    // The action is keyed only on scope and mopulRepo. The state holders it
                    // captures stay as first passed until one of those keys changes.
                    DeactivateOperatorFilterAction(selectedOperator, scope, mopulRepo, isRefreshing, tipeList, searchInput, selectedTipe, operatorList, mopulList, selectedIndex)
                },
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                contentDescription = "Nonaktifkan filter operator $operator",
            )
        } else {
            // not selected: outlined button that selects this operator
            CustomOutlinedButton(
                text = operator,
                onClick = remember(operator, scope, mopulRepo) {
                    // The operator is also a key, so a slot that recomposes with a different name
                    // rebuilds the action for that name.
                    ActivateOperatorFilterAction(operator, selectedOperator, scope, mopulRepo, isRefreshing, tipeList, searchInput, selectedTipe, operatorList, mopulList, selectedIndex)
                },
                borderColor = backgroundColor
            )
        }
    }
}
