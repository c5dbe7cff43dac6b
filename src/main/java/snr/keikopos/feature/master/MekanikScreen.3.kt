package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.focus.FocusRequester
import snr.keikopos.db.entities.MekanikEntity
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.DesktopMetrics

@Composable
private fun MekanikRowActions(viewModel: MekanikViewModel, deleteTargetState: MutableState<MekanikEntity?>, m: MekanikEntity) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        CustomIconButton(
            icon = Icons.Default.Edit,
            onClick = { viewModel.openEdit(m) },
            contentDescription = "Edit mekanik",
            tint = MaterialTheme.colorScheme.secondary,
            size = DesktopMetrics.ctlHSm,
            tooltip = "Buka form edit mekanik ini"
        )
        // Delete only records the target in shared state; nothing is removed here, so whatever
        // reads deleteTargetState decides what happens next, such as a confirmation.
        CustomIconButton(
            icon = Icons.Default.Delete,
            // Marks this mechanic as the pending delete target
            onClick = { deleteTargetState.value = m },
            contentDescription = "Hapus mekanik",
            tint = MaterialTheme.colorScheme.error,
            size = DesktopMetrics.ctlHSm,
            tooltip = "Hapus mekanik ini"
        )
    }
}

/**
 * Kept as a single top-level lambda so the same key function instance is passed on every
 * recomposition.
 */
private val mekanikKey: (MekanikEntity) -> Any = {
    it.id
}

private fun LazyListScope.mekanikListContent(
    sortedMekanikState: MutableState<List<MekanikEntity>>,
    viewModel: MekanikViewModel,
    deleteTargetState: MutableState<MekanikEntity?>,
    emptyContent: @Composable LazyItemScope.() -> Unit
) {
    // The empty placeholder is added as an extra item, and the items call below still runs; with
    // an empty list it adds nothing, so only the placeholder shows.
    if (sortedMekanikState.value.isEmpty()) {
        item(content = emptyContent)
    }
    // Keys come from the mechanic id, so ids must be unique within the list or LazyColumn throws
    // on duplicate keys; stable keys keep row state attached to the same mechanic across re-sorts.
    items(sortedMekanikState.value, key = mekanikKey) { m ->
        MekanikRowActions(viewModel, deleteTargetState, m)
    }
}

/**
 * Field keys passed to update are plain strings and must match the names the view model expects.
 */
private val onNamaChangeInRow: (MekanikViewModel, String) -> Unit = {
    viewModel, it -> viewModel.update("nama", it)
    Unit
}

/**
 * Pressing the keyboard action on the name field moves focus to the tariff field rather than
 * submitting.
 */
private val onNamaDoneInRow: (FocusRequester, KeyboardActionScope) -> Unit = {
    focusTarif, keyboardActions -> focusTarif.requestFocus()
    Unit
}

private val onSpesialisasiChangeInRow: (MekanikViewModel, String) -> Unit = {
    viewModel, it -> viewModel.update("spesialisasi", it)
    Unit
}

/**
 * Picking a specialisation also jumps focus to the tariff field; the selected value is ignored
 * here.
 */
private val onSpesialisasiSelectedInRow: (FocusRequester, String) -> Unit = {
    focusTarif, unused -> focusTarif.requestFocus()
    Unit
}

private val onNamaChange: (MekanikViewModel, String) -> Unit = {
    viewModel, it -> viewModel.update("nama", it)
    Unit
}

private val onNamaDone: (FocusRequester, KeyboardActionScope) -> Unit = {
    focusTarif, keyboardActions -> focusTarif.requestFocus()
    Unit
}

private val onSpesialisasiChange: (MekanikViewModel, String) -> Unit = {
    viewModel, it -> viewModel.update("spesialisasi", it)
    Unit
}

private val onSpesialisasiSelected: (FocusRequester, String) -> Unit = {
    focusTarif, unused -> focusTarif.requestFocus()
    Unit
}

private val onTarifChangeInRow: (MekanikViewModel, String) -> Unit = {
    viewModel, it -> viewModel.update("tarifPerJam", it)
    Unit
}

/**
 * The keyboard action on the tariff field, the last field in this flow, saves the form directly.
 */
private val onTarifDoneInRow: (MekanikViewModel, KeyboardActionScope) -> Unit = {
    viewModel, keyboardActions -> viewModel.save()
    Unit
}

private val onStatusChangeInRow: (MekanikViewModel, String) -> Unit = {
    viewModel, it -> viewModel.update("status", it)
    Unit
}

private val onTarifChange: (MekanikViewModel, String) -> Unit = {
    viewModel, it -> viewModel.update("tarifPerJam", it)
    Unit
}

private val onTarifDone: (MekanikViewModel, KeyboardActionScope) -> Unit = {
    viewModel, keyboardActions -> viewModel.save()
    Unit
}

private val onStatusChange: (MekanikViewModel, String) -> Unit = {
    viewModel, it -> viewModel.update("status", it)
    Unit
}
