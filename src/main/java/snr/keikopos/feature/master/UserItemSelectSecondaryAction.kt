/*
 * Behaves the same as UserItemSelectAction: the chosen user is applied to the form first, and the
 * list dialog closes only when the screen is not wide.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import snr.keikopos.models.UsersModel

internal class UserItemSelectSecondaryAction(
    private val terapkanUserKeForm: (UsersModel) -> Unit,
    private val item: UsersModel,
    private val isWideScreen: State<Boolean>,
    private val showListDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        terapkanUserKeForm(item)
        if (!isWideScreen.value) showListDialog.value = false
    }
}
