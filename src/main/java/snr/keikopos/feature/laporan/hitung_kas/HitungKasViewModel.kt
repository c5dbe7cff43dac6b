/*
 * Runs a cash-count screen where the cashier types how many notes or coins of each denomination
 * they hold, sums them, and saves the result as today's modal or setoran for the selected user in
 * the local daily-user repository. On creation it loads the active users and limits the choice to
 * the logged-in user unless the session role has "Editing" or "Users" permission, then reads
 * today's record for the selected user. Re-setting a modal that is already set goes through
 * checkAuthorization. That method either runs the action at once or opens a password dialog and
 * keeps the action pending until confirmAuth succeeds. All repository work runs in a
 * Main-dispatcher coroutine scope that writes Compose state.
 */
package snr.keikopos.feature.laporan.hitung_kas

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.hardware.ReceiptService
import snr.keikopos.models.toEntity
import snr.keikopos.shared.repository.DailyUserRepository
import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.UserRepository

class HitungKasViewModel(
    private val sessionManager: SessionManager,
    private val repositorySwitcher: RepositorySwitcher
) {
    /**
     * Uses the Main dispatcher so that the Compose state written inside launched coroutines is
     * changed on the UI thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private val dailyUserRepository = repositorySwitcher.localDailyUserRepository
    private val userRepository = repositorySwitcher.userRepository
    private val hakAksesRepository = repositorySwitcher.hakAksesRepository
    private val receiptService = ReceiptService()

    /**
     * The count is kept as the text the user typed, and total treats empty or unparsable text as
     * zero. For example, count "3" on the 50_000 row gives 150000.0.
     */
    data class Denomination(val value: Double, val label: String, var count: String = "") {
        val total: Double get() = (count.toDoubleOrNull() ?: 0.0) * value
    }

    /**
     * The rows run from the largest value to the smallest, and onCountChange addresses them by
     * this index. Each label is already formatted for display and printing.
     */
    var denominations by mutableStateOf(
        listOf(
            Denomination(100_000.0, "100.000"),
            Denomination(50_000.0, "50.000"),
            Denomination(20_000.0, "20.000"),
            Denomination(10_000.0, "10.000"),
            Denomination(5_000.0, "5.000"),
            Denomination(2_000.0, "2.000"),
            Denomination(1_000.0, "1.000"),
            Denomination(500.0, "500"),
            Denomination(200.0, "200"),
            Denomination(100.0, "100"),
        )
    )

    var isLoading by mutableStateOf(false)

    /**
     * The Boolean is true for error messages and false for success messages.
     */
    var message by mutableStateOf<Pair<String, Boolean>?>(null) // Pair<Message, IsError>

    /**
     * Held as text and filled from the stored Double with toString, so a stored 100000 shows as
     * "100000.0".
     */
    var modal by mutableStateOf("0")
    var currentSetoran by mutableDoubleStateOf(0.0)
    /**
     * True only when today's stored modal is above zero. It decides whether requestSetModal asks
     * for authorization and whether setModal uses grandTotal or the modal text.
     */
    var isModalSet by mutableStateOf(false)
    var recordExists by mutableStateOf(false)

    var users by mutableStateOf<List<UserEntity>>(emptyList())

    var selectedUser by mutableStateOf<UserEntity?>(null)

    var canChangeUser by mutableStateOf(false)

    var authState by mutableStateOf(AuthState())

    private var authAction: (() -> Unit)? = null

    init {
        loadUsers()
    }

    private fun loadUsers() {
        scope.launch {
            val currentUserId = sessionManager.getUserId()
            val hak = sessionManager.currentHakAkses
            // A null role means the user list cannot be changed.
            canChangeUser = hak?.let { it.hasPermission("Editing") || it.hasPermission("Users") } ?: false

            val allActiveUsers = userRepository.getActiveUsers()
            if (canChangeUser) {
                users = allActiveUsers.map { it.toEntity() }
                // Falls back to the first active user when the logged-in user is not in the list,
                // and gives null when the list is empty.
                selectedUser = users.find { it.userId == currentUserId } ?: users.firstOrNull()
            } else {
                // If the logged-in user is not active, users is empty and selectedUser is null, so
                // the fetch, save and print methods return early.
                val currentUser = allActiveUsers.find { it.userId == currentUserId }?.toEntity()
                users = listOfNotNull(currentUser)
                selectedUser = currentUser
            }
            // Called only after selectedUser is assigned, because the fetch reads it.
            fetchDailyUserData()
        }
    }

    fun fetchDailyUserData() {
        val userId = selectedUser?.userId ?: return
        val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        // Builds a yyyy-MM-dd string in the system time zone, with month and day zero-padded, so
        // month 3 becomes "03".
        val dateStr = "${now.year}-${now.month.number.toString().padStart(2, '0')}-${now.day.toString().padStart(2, '0')}"

        scope.launch {
            isLoading = true
            val dailyUsers = dailyUserRepository.getDailyUsers(dateStr)
            val currentUserData = dailyUsers.find { it.userId == userId }
            // When there is no record, every field is reset so values from a previously selected
            // user do not stay on screen.
            if (currentUserData != null) {
                modal = (currentUserData.modal ?: 0.0).toString()
                currentSetoran = currentUserData.setoran ?: 0.0
                isModalSet = (currentUserData.modal ?: 0.0) > 0
                recordExists = true
            } else {
                modal = "0"
                currentSetoran = 0.0
                isModalSet = false
                recordExists = false
            }
            isLoading = false
        }
    }

    fun onUserAuthSelected(user: UserEntity) {
        authState = authState.copy(selectedAuthUser = user)
    }

    /**
     * Recomputed from the current rows on every read and never cached.
     */
    val grandTotal get() = denominations.fold(0.0) { acc, it -> acc + it.total }

    fun onCountChange(index: Int, newValue: String) {
        val newList = denominations.toMutableList()
        // Non-digit characters are stripped, so "1a2" becomes "12". The whole list is replaced so
        // Compose sees a new value, and the index must be inside the list.
        newList[index] = newList[index].copy(count = newValue.filter { it.isDigit() })
        denominations = newList
    }

    fun onAuthPasswordChange(password: String) {
        authState = authState.copy(authPasswordInput = password)
    }

    fun closeAuth() {
        authState = authState.copy(isAuthVisible = false, authPasswordInput = "", authErrorMessage = null)
    }

    fun confirmAuth() {
        val user = authState.selectedAuthUser ?: run {
            authState = authState.copy(authErrorMessage = "Pilih user terlebih dahulu")
            return
        }
        // Compares the stored password with the input as plain strings.
        if (user.password == authState.authPasswordInput) {
            closeAuth()
            // The pending action runs once after the dialog closes and is then cleared, so a later
            // confirm cannot repeat it.
            authAction?.invoke()
            authAction = null
        } else {
            authState = authState.copy(authErrorMessage = "Password salah")
        }
    }

    private fun checkAuthorization(action: () -> Unit) {
        val currentHakAkses = sessionManager.currentHakAkses
        // When the current role has "Editing", the action runs immediately with no dialog.
        if (currentHakAkses != null && currentHakAkses.hasPermission("Editing")) {
            action()
        } else {
            scope.launch {
                val allUsers = userRepository.getActiveUsers()
                val allHakAkses = hakAksesRepository.getAllHakAkses()
                // Roles are matched to users through their level field, so any active user at a
                // level whose role has "Editing" may approve.
                val authorizedLevels = allHakAkses.filter { it.toEntity().hasPermission("Editing") }.map { it.level }
                val authorizedUsers = allUsers.filter { it.level in authorizedLevels }.map { it.toEntity() }
                // Stored before the dialog is shown. A second request replaces an earlier pending
                // action.
                authAction = action
                authState = authState.copy(
                    isAuthVisible = true,
                    authUsers = authorizedUsers,
                    selectedAuthUser = authorizedUsers.firstOrNull(),
                    authPasswordInput = "",
                    authErrorMessage = null
                )
            }
        }
    }

    fun requestSetModal(onSuccess: () -> Unit) {
        // The first modal of the day needs no approval, but overwriting an existing one does.
        if (isModalSet) {
            checkAuthorization {
                setModal(onSuccess)
            }
        } else {
            setModal(onSuccess)
        }
    }

    private fun setModal(onSuccess: () -> Unit) {
        val userId = selectedUser?.userId ?: return
        val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        val dateStrIso = "${now.year}-${now.month.number.toString().padStart(2, '0')}-${now.day.toString().padStart(2, '0')}"
        val datePart = dateStrIso.replace("-", "")
        // The id is the date as yyyyMMdd followed by the userId, giving one record id per user per
        // day.
        val id = "$datePart$userId"

        // Set before the launch here, unlike in the other methods, so loading shows as soon as the
        // request is made.
        isLoading = true
        scope.launch {
            // With no modal yet, the counted grandTotal becomes the modal. On an approved re-set,
            // the modal text is parsed instead, and zero is used if it is not numeric.
            val modalValue = if (!isModalSet) grandTotal else (modal.toDoubleOrNull() ?: 0.0)
            if (modalValue <= 0) {
                message = "Modal tidak boleh 0" to true
                isLoading = false
                return@launch
            }

            // Passes currentSetoran so that a setoran already recorded is kept.
            val success = dailyUserRepository.postDailyUser(id, dateStrIso, userId, modalValue, currentSetoran)
            isLoading = false
            if (success) {
                message = "Berhasil SET Modal" to false
                modal = modalValue.toString()
                isModalSet = true
                recordExists = true
                // Reloads from the repository so the state matches what was stored.
                fetchDailyUserData()
                onSuccess()
            } else {
                message = "Gagal SET Modal. Pastikan sesi kasir sudah dibuka." to true
            }
        }
    }

    fun setSetoran(onSuccess: () -> Unit) {
        val userId = selectedUser?.userId ?: return
        val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        val dateStrIso = "${now.year}-${now.month.number.toString().padStart(2, '0')}-${now.day.toString().padStart(2, '0')}"

        scope.launch {
            isLoading = true
            // A total of zero is rejected before any repository call.
            if (grandTotal <= 0) {
                message = "Setoran tidak boleh 0" to true
                isLoading = false
                return@launch
            }

            val dailyUsers = dailyUserRepository.getDailyUsers(dateStrIso)
            val currentUserData = dailyUsers.find { it.userId == userId }
            // A setoran needs today's record to exist already, so a modal must be saved first.
            if (currentUserData == null) {
                message = "Gagal Simpan Setoran. Pastikan modal sudah di-SET." to true
                isLoading = false
                return@launch
            }

            // Reuses the existing record id. The modal comes from its text and is null when that
            // text is not numeric.
            val success = dailyUserRepository.postDailyUser(currentUserData.id, dateStrIso, userId, modal.toDoubleOrNull(), grandTotal)
            isLoading = false
            if (success) {
                message = "Berhasil Simpan Setoran" to false
                currentSetoran = grandTotal
                fetchDailyUserData()
                onSuccess()
            } else {
                message = "Gagal Simpan Setoran. Pastikan sesi kasir sudah dibuka." to true
            }
        }
    }

    fun clearMessage() {
        message = null
    }

    fun print() {
        val user = selectedUser ?: return
        // Each row is printed as its label, the raw count text, and the formatted row total.
        val denomData = denominations.map { Triple(it.label, it.count, it.total.formatThousandSeparator()) }
        receiptService.printHitungKas(user.userId, user.userName, denomData, grandTotal.formatThousandSeparator())
    }
}
