/*
 * Backs the Chart of Accounts screen with one Compose-observable state object that holds raw
 * category, group, header and account lists plus a flattened, search-filtered display list.
 * loadData fetches all four tables and rebuilds that list through buildGroupedList, and
 * onSearchChanged rebuilds it from the stored lists without fetching again. Account save and
 * delete also create or remove linked EDC and Biaya records, then report success, warning or
 * failure through the toast fields and reload. All coroutines run on the main dispatcher in a
 * scope that lives until dispose is called.
 */
package snr.keikopos.feature.akuntansi.coa

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.AkunCategoryEntity
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.shared.repository.BiayaRepository
import snr.keikopos.shared.repository.CoARepository
import snr.keikopos.shared.repository.EDCRepository
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * ViewModel untuk Chart of Accounts screen
 */

class CoAViewModel(
    private val repositorySwitcher: RepositorySwitcher
) {
    /**
     * Repositories are read once from the switcher at construction, so later changes to the
     * switcher do not affect this instance.
     */
    private val coARepository = repositorySwitcher.coARepository
    private val edcRepository = repositorySwitcher.eDCRepository
    private val biayaRepository = repositorySwitcher.biayaRepository

    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and Dispatchers.Main keeps
     * every state write on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Every update replaces the whole value through copy, so a change to any field is visible to
     * Compose readers of state.
     */
    var state by mutableStateOf(CoAState())
        private set

    /**
     * Only loadData installs this handler. Any exception from the four fetches ends up here and
     * clears isLoading, so the screen does not stay in its loading state.
     */
    private val loadErrorHandler = CoroutineExceptionHandler { _, e ->
        state = state.copy(
            isLoading = false,
            toastMessage = "Gagal memuat: ${e.message}",
            toastLevel = snr.keikopos.global.ToastLevel.Danger
        )
    }

    /**
     * Loading starts as soon as the view model is constructed, before any UI calls.
     */
    init {
        loadData()
    }

    /**
     * Each table is read with first(), so the result is one snapshot and later flow emissions are
     * ignored. searchQuery is read after the fetches finish, so a query typed during loading is
     * still applied.
     */
    fun loadData() {
        scope.launch(loadErrorHandler) {
            state = state.copy(isLoading = true)

            // Fetch all raw data (1 call per table)
            val categories = coARepository.getAllCategories().first()
            val groups = coARepository.getAllGroups().first()
            val headers = coARepository.getAllHeaders().first()
            val allAkun = coARepository.getAllAkun().first()

            // Process grouped list with current search query
            val groupedItems = buildGroupedList(
                categories, groups, headers, allAkun,
                state.searchQuery
            )

            // The raw lists are kept so that onSearchChanged can filter again without touching the
            // repositories.
            state = state.copy(
                categories = categories,
                groups = groups,
                headers = headers,
                allAkun = allAkun,
                groupedItems = groupedItems,
                isLoading = false
            )
        }
    }

    /**
     * The rebuild runs synchronously on the stored lists. Before the first load finishes those
     * lists are empty, and loadData later applies the saved query. Paging restarts at page 1.
     */
    fun onSearchChanged(query: String) {
        // Simpan search query di state agar loadData() bisa menggunakannya
        state = state.copy(searchQuery = query, currentPage = 1)

        // Re-build grouped list dengan query baru dan update field groupedItems
        val groupedItems = buildGroupedList(
            state.categories, state.groups, state.headers, state.allAkun, query
        )
        state = state.copy(groupedItems = groupedItems)
    }

    /**
     * Edit mode: the dialog opens prefilled from the clicked account.
     */
    fun onAkunClicked(akun: AkunEntity) {
        state = state.copy(selectedAkun = akun, isEditing = true, showAkunDialog = true)
    }

    /**
     * Add mode: there is no selected account, so the dialog starts empty.
     */
    fun onAddNew() {
        state = state.copy(selectedAkun = null, isEditing = false, showAkunDialog = true)
    }

    fun onDismissDialog() {
        state = state.copy(showAkunDialog = false, selectedAkun = null, isEditing = false)
    }

    /**
     * The account is saved first, and if that throws nothing else runs. EDC and Biaya linking come
     * after, and each link failure is only recorded. If both links fail, linkError holds the Biaya
     * message, because it is assigned last.
     */
    fun onSaveAkun(entity: AkunEntity) {
        scope.launch {
            state = state.copy(isSaving = true)
            try {
                coARepository.saveAkun(entity)
                var linkError: String? = null

                // Automation: Inject into edcs table if headerId = 111102
                if (entity.headerId == 111102) {
                    try {
                        // kodeAkun serves as both the EDC id and its account number, and the
                        // account name becomes the bank.
                        val edc = snr.keikopos.models.EDCModel(
                            id = entity.kodeAkun,
                            noAccount = entity.kodeAkun,
                            bank = entity.nama
                        )
                        edcRepository.saveEDC(edc)
                    } catch (e: Exception) {
                        println("Error saving EDC: ${e.message}")
                        linkError = "EDC: ${e.message}"
                    }
                }

                // Automation: Inject into biayas table if parent group category is BIAYA (5)
                val currentHeaders = coARepository.getAllHeaders().first()
                val currentGroups = coARepository.getAllGroups().first()
                val biayaGroupIds = currentGroups.filter { it.categoryId == 5 }.map { it.id }.toSet()
                val biayaHeaderIds = currentHeaders.filter { it.groupId in biayaGroupIds }.map { it.id }.toSet()

                // A Biaya failure, like the EDC one, does not undo the save. It is reported as a
                // warning instead of a success toast.
                if (entity.headerId in biayaHeaderIds) {
                    try {
                        val biaya = snr.keikopos.models.BiayaModel(
                            id = entity.kodeAkun,
                            kode = entity.kodeAkun,
                            nama = entity.nama
                        )
                        biayaRepository.saveBiaya(biaya)
                    } catch (e: Exception) {
                        println("Error saving Biaya: ${e.message}")
                        linkError = "Biaya: ${e.message}"
                    }
                }

                // A null linkError produces a Success toast. Any link failure keeps the account
                // saved and produces a Warning that names the failing link.
                state = state.copy(
                    toastMessage = linkError?.let { "Akun disimpan, tetapi sinkronisasi gagal: $it" } ?: "Akun berhasil disimpan",
                    toastLevel = if (linkError == null) snr.keikopos.global.ToastLevel.Success else snr.keikopos.global.ToastLevel.Warning,
                    isSaving = false,
                    showAkunDialog = false
                )
                // The reload runs in its own coroutine, and this coroutine ends without waiting
                // for it.
                loadData()
            } catch (e: Exception) {
                state = state.copy(
                    toastMessage = "Gagal menyimpan: ${e.message}",
                    toastLevel = snr.keikopos.global.ToastLevel.Danger,
                    isSaving = false
                )
            }
        }
    }

    /**
     * The account is read before deletion so that its headerId is still known for the link
     * cleanup. If it is not found, the delete still runs and both cleanups are skipped.
     */
    fun onDeleteAkun(kodeAkun: String) {
        scope.launch {
            try {
                val currentAkun = coARepository.getAkunById(kodeAkun)

                coARepository.deleteAkun(kodeAkun)
                var linkError: String? = null

                // Automation: Remove from edcs if headerId = 111102
                if (currentAkun != null && currentAkun.headerId == 111102) {
                    try {
                        edcRepository.deleteEDC(kodeAkun)
                    } catch (e: Exception) {
                        println("Error deleting EDC: ${e.message}")
                        linkError = "EDC: ${e.message}"
                    }
                }

                // Automation: Remove from biayas if applicable
                if (currentAkun != null) {
                    val currentHeaders = coARepository.getAllHeaders().first()
                    val currentGroups = coARepository.getAllGroups().first()
                    val biayaGroupIds = currentGroups.filter { it.categoryId == 5 }.map { it.id }.toSet()
                    val biayaHeaderIds = currentHeaders.filter { it.groupId in biayaGroupIds }.map { it.id }.toSet()

                    if (currentAkun.headerId in biayaHeaderIds) {
                        try {
                            biayaRepository.deleteBiaya(kodeAkun)
                        } catch (e: Exception) {
                            println("Error deleting Biaya: ${e.message}")
                            linkError = "Biaya: ${e.message}"
                        }
                    }
                }

                // Toast selection follows the same pattern as onSaveAkun.
                state = state.copy(
                    toastMessage = linkError?.let { "Akun dihapus, tetapi sinkronisasi gagal: $it" } ?: "Akun berhasil dihapus",
                    toastLevel = if (linkError == null) snr.keikopos.global.ToastLevel.Success else snr.keikopos.global.ToastLevel.Warning
                )
                loadData()
            } catch (e: Exception) {
                state = state.copy(
                    toastMessage = "Gagal menghapus: ${e.message}",
                    toastLevel = snr.keikopos.global.ToastLevel.Danger
                )
            }
        }
    }

    /**
     * The UI calls this after showing a toast so the same message is not shown again on
     * recomposition.
     */
    fun consumeToast() {
        state = state.copy(toastMessage = null)
    }

    fun updateFocusTarget(target: CoAState.FocusTarget?) {
        state = state.copy(focusTarget = target)
    }

    /**
     * Opens the header dialog in add mode with no header selected.
     */
    fun onAddHeader(groupId: Int) {
        state = state.copy(
            selectedHeader = null,
            isEditingHeader = false,
            showHeaderDialog = true
        )
    }

    fun onEditHeader(header: AkunHeaderEntity) {
        state = state.copy(
            selectedHeader = header,
            isEditingHeader = true,
            showHeaderDialog = true
        )
    }

    fun onDismissHeaderDialog() {
        state = state.copy(showHeaderDialog = false, selectedHeader = null, isEditingHeader = false)
    }

    /**
     * No linked records are involved here. Success closes the dialog and reloads, and failure
     * keeps the dialog open with isSaving cleared.
     */
    fun onSaveHeader(entity: AkunHeaderEntity) {
        scope.launch {
            state = state.copy(isSaving = true)
            try {
                coARepository.saveHeader(entity)
                state = state.copy(
                    toastMessage = "Header berhasil disimpan",
                    toastLevel = snr.keikopos.global.ToastLevel.Success,
                    isSaving = false,
                    showHeaderDialog = false
                )
                loadData()
            } catch (e: Exception) {
                state = state.copy(
                    toastMessage = "Gagal menyimpan: ${e.message}",
                    toastLevel = snr.keikopos.global.ToastLevel.Danger,
                    isSaving = false
                )
            }
        }
    }

    /**
     * The check uses the accounts from the last load and counts only those with isDeleted == 0.
     * For example, 3 such accounts under the header block the delete and put 3 in the warning.
     */
    fun onDeleteHeader(headerId: Int) {
        scope.launch {
            try {
                val allAkunInHeader = state.allAkun.filter { it.headerId == headerId && it.isDeleted == 0 }
                if (allAkunInHeader.isNotEmpty()) {
                    state = state.copy(
                        toastMessage = "Tidak bisa menghapus: masih ada ${allAkunInHeader.size} akun di header ini",
                        toastLevel = snr.keikopos.global.ToastLevel.Warning
                    )
                    return@launch
                }
                coARepository.deleteHeader(headerId)
                state = state.copy(
                    toastMessage = "Header berhasil dihapus",
                    toastLevel = snr.keikopos.global.ToastLevel.Success
                )
                loadData()
            } catch (e: Exception) {
                state = state.copy(
                    toastMessage = "Gagal menghapus: ${e.message}",
                    toastLevel = snr.keikopos.global.ToastLevel.Danger
                )
            }
        }
    }

    /**
     * Flattens the category, group, header and account levels into one list in that order.
     * Categories, groups and headers keep the order of their input lists, and only entries with at
     * least one matching account appear. For example, a category whose only header has no account
     * left after filtering is dropped entirely.
     */
    private fun buildGroupedList(
        categories: List<AkunCategoryEntity>,
        groups: List<AkunGroupEntity>,
        headers: List<AkunHeaderEntity>,
        allAkun: List<AkunEntity>,
        searchQuery: String
    ): List<CoAGroupedItem> {
        val result = mutableListOf<CoAGroupedItem>()

        // 1. Filter raw list by search query FIRST — satu sumber kebenaran
        val filteredAkun = if (searchQuery.isBlank()) {
            allAkun
        } else {
            val q = searchQuery.lowercase()
            allAkun.filter { it.nama.lowercase().contains(q) || it.kodeAkun.lowercase().contains(q) }
        }

        // 2. Index filtered akun by headerId
        val akunByHeader = filteredAkun.groupBy { it.headerId }

        // 3. Build hierarchy — hanya tampilkan elemen yang memiliki akun
        categories.forEach { category ->
            val categoryGroups = groups.filter { it.categoryId == category.id }

            // A category is emitted only if some header under one of its groups has a filtered
            // account.
            val hasContent = categoryGroups.any { group ->
                val groupHeaders = headers.filter { it.groupId == group.id }
                groupHeaders.any { header -> akunByHeader.containsKey(header.id) }
            }

            if (!hasContent) return@forEach

            result.add(CoAGroupedItem.CategoryHeader(category))

            categoryGroups.forEach { group ->
                val groupHeaders = headers.filter { it.groupId == group.id }

                val groupHasContent = groupHeaders.any { header -> akunByHeader.containsKey(header.id) }

                // Groups inside a shown category are pruned by the same test.
                if (!groupHasContent) return@forEach

                result.add(CoAGroupedItem.GroupHeader(group))

                groupHeaders.forEach { header ->
                    val headerAkun = akunByHeader[header.id] ?: return@forEach

                    result.add(CoAGroupedItem.HeaderItem(header))

                    // kodeAkun is compared as a String, so "10" sorts before "9".
                    headerAkun.sortedBy { it.kodeAkun }.forEach { akun ->
                        result.add(CoAGroupedItem.AkunItem(akun))
                    }
                }
            }
        }

        return result
    }

    /**
     * After cancellation, launches on this scope are cancelled before their bodies run, so no
     * further loads or saves take effect.
     */
    fun dispose() {
        scope.cancel()
    }
}
