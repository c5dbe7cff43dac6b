package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.global.ToastLevel

// Small helpers that read and write the screen's remembered state and handle the screen's callbacks
// for the table (meja) list, search and form.

private fun getLokasiExpanded(state: MutableState<Boolean>): Boolean = state.value

private fun setLokasiExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Read only, with no setter: whether the screen is wide is decided outside these helpers.
 */
private fun getIsWideScreen(state: State<Boolean>): Boolean = state.value

private fun getToastLevel(state: MutableState<ToastLevel>): ToastLevel = state.value

private fun setToastLevel(state: MutableState<ToastLevel>, level: ToastLevel) {
    state.value = level
}

private fun getListMeja(state: MutableState<List<MejaEntity>>): List<MejaEntity> = state.value

/**
 * The list is swapped as a new value rather than changed in place. Compose state only notices
 * assignment to value, so changing the old list's contents would not redraw the screen.
 */
private fun setListMeja(state: MutableState<List<MejaEntity>>, list: List<MejaEntity>) {
    state.value = list
}

private fun getSearchText(state: MutableState<String>): String = state.value

private fun setSearchText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getUrutKey(state: MutableState<String>): String = state.value

private fun setUrutKey(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getUrutNaik(state: MutableState<Boolean>): Boolean = state.value

private fun setUrutNaik(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getShowForm(state: MutableState<Boolean>): Boolean = state.value

private fun setShowForm(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getEditItem(state: MutableState<MejaEntity?>): MejaEntity? = state.value

private fun setEditItem(state: MutableState<MejaEntity?>, entity: MejaEntity?) {
    state.value = entity
}

private fun getShowDeleteConfirm(state: MutableState<Boolean>): Boolean = state.value

private fun setShowDeleteConfirm(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getDeleteTarget(state: MutableState<MejaEntity?>): MejaEntity? = state.value

private fun setDeleteTarget(state: MutableState<MejaEntity?>, entity: MejaEntity?) {
    state.value = entity
}

private fun getFormNomor(state: MutableState<String>): String = state.value

private fun setFormNomor(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getFormNama(state: MutableState<String>): String = state.value

private fun setFormNama(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getFormKapasitas(state: MutableState<String>): String = state.value

private fun setFormKapasitas(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getFormLokasi(state: MutableState<String>): String = state.value

private fun setFormLokasi(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Each change replaces the whole search text. Any filtering that reads this state sees the latest
 * text on its next read.
 */
private fun onSearchTextChange(searchText: MutableState<String>, text: String) {
    setSearchText(searchText, text)
}

// Fills the form with the selected table so it can be edited.
private fun onMejaEdit(
    editItem: MutableState<MejaEntity?>,
    formNomor: MutableState<String>,
    formNama: MutableState<String>,
    formKapasitas: MutableState<String>,
    formLokasi: MutableState<String>,
    meja: MejaEntity,
) {
    // The edited item is set before the fields, so a save or delete started from this form acts on
    // the same table the fields were filled from.
    setEditItem(editItem, meja)
    setFormNomor(formNomor, meja.nomor)
    setFormNama(formNama, meja.nama)
    // Capacity is kept as text in the form so the field can hold partial or empty input while
    // typing. For example, a capacity of 4 shows as "4", and turning the text back into a number
    // is left to whoever reads the form.
    setFormKapasitas(formKapasitas, meja.kapasitas.toString())
    setFormLokasi(formLokasi, meja.lokasi)
}

// Marks the edited table for deletion; the confirmation only shows when a table is being edited.
private fun onDeleteRequest(
    editItem: MutableState<MejaEntity?>,
    deleteTarget: MutableState<MejaEntity?>,
    showDeleteConfirm: MutableState<Boolean>,
) {
    // Both the target and the flag are taken from the same edited item, so the dialog is shown
    // only when there is a target to delete. With no item being edited, the target is cleared to
    // null and the dialog stays hidden.
    setDeleteTarget(deleteTarget, getEditItem(editItem))
    setShowDeleteConfirm(showDeleteConfirm, getEditItem(editItem) != null)
}

private fun onFormNomorChange(formNomor: MutableState<String>, text: String) {
    setFormNomor(formNomor, text)
}

private fun onFormNamaChange(formNama: MutableState<String>, text: String) {
    setFormNama(formNama, text)
}

private fun onFormKapasitasChange(formKapasitas: MutableState<String>, text: String) {
    setFormKapasitas(formKapasitas, text)
}

private fun onFormLokasiChange(formLokasi: MutableState<String>, text: String) {
    setFormLokasi(formLokasi, text)
}
