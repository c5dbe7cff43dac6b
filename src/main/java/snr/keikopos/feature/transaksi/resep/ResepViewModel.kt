/*
 * Manages prescription records for the UI: it holds a Compose-observable ResepState and runs
 * database work on a background coroutine scope. Selecting a record loads its head and details and
 * opens the detail view, and a status update reloads the list and closes the detail if it shows
 * that record. Both copy methods build a new head with today's next number, status AKTIF and iter
 * raised by one, but only copyResepAsIter also copies the details and saves them. dispose cancels
 * the scope, after which no new launches run.
 */
package snr.keikopos.feature.transaksi.resep

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.nomorResepBerikutnya
import snr.keikopos.db.entities.ResepDetailEntity
import snr.keikopos.db.entities.ResepHeadEntity
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.util.DateTimeUtils

class ResepViewModel {

    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and Dispatchers.Default
     * keeps DAO calls off the UI thread.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * The getter reads DatabaseHelper.database on each access instead of keeping it from
     * construction.
     */
    private val db: KeikoDatabase get() = DatabaseHelper.database

    /**
     * Each change replaces the whole state with a copy, so Compose sees a new value.
     */
    var state by mutableStateOf(ResepState())
        private set

    fun loadResepList() {
        scope.launch {
            try {
                val heads = db.resepHeadDao().selectAll()
                // isLoading is cleared on both success and failure, so a loading indicator cannot
                // stay on.
                state = state.copy(resepList = heads, isLoading = false)
            } catch (e: Exception) {
                println("[ResepVM] Error load list: ${e.message}")
                state = state.copy(isLoading = false)
            }
        }
    }

    fun selectResep(noResep: String) {
        scope.launch {
            try {
                // An unknown number leaves the state unchanged and the detail hidden.
                val head = db.resepHeadDao().selectByNoResep(noResep) ?: return@launch
                val details = db.resepDetailDao().selectByNoResep(noResep)
                state = state.copy(selectedHead = head, selectedDetails = details, showDetail = true)
            } catch (e: Exception) {
                println("[ResepVM] Error load detail: ${e.message}")
                AppErrorLog.lapor("UI", "selectResep", "[ResepVM] Error load detail: ${e.message}", e::class.simpleName)
            }
        }
    }

    fun closeDetail() {
        state = state.copy(showDetail = false, selectedHead = null, selectedDetails = emptyList())
    }

    fun updateStatus(noResep: String, newStatus: String) {
        scope.launch {
            try {
                db.resepHeadDao().updateStatus(noResep, newStatus)
                // loadResepList starts its own coroutine and is not awaited, so the check below
                // can run before the list refreshes.
                loadResepList()
                if (state.showDetail && state.selectedHead?.noResep == noResep) closeDetail()
            } catch (e: Exception) {
                println("[ResepVM] Error update status: ${e.message}")
                AppErrorLog.lapor("UI", "updateStatus", "[ResepVM] Error update status: ${e.message}", e::class.simpleName)
            }
        }
    }

    suspend fun generateEtiket(noResep: String): String? {
        return try {
            val content = EtiketPrinter.generateAllEtiket(noResep)
            // Blank output becomes null, so callers only need a null check.
            content.ifBlank { null }
        } catch (e: Exception) {
            println("[ResepVM] Error generate etiket: ${e.message}")
            null
        }
    }

    suspend fun copyPreviousResep(noResepSebelumnya: String): ResepHeadEntity? {
        return try {
            val head = db.resepHeadDao().selectByNoResep(noResepSebelumnya)
                ?: return null
            val details = db.resepDetailDao().selectByNoResep(noResepSebelumnya)

            // The ISO form with dashes removed gives an eight-digit yyyyMMdd key for
            // nomorResepBerikutnya.
            val today = LocalDate.now().toString().replace("-", "").take(8)
            val newNoResep = db.resepHeadDao().nomorResepBerikutnya(today)
            val newId = UUID.randomUUID().toString()

            // The returned head is not written to the database, and its iter is one higher than
            // the source's, e.g. 2 becomes 3.
            val newHead = head.copy(
                id = newId,
                noResep = newNoResep,
                createdAt = DateTimeUtils.getCurrentDateTimeString(),
                status = "AKTIF",
                iter = head.iter + 1,
                completedAt = null
            )

            newHead
        } catch (e: Exception) {
            println("[ResepVM] Error copy resep: ${e.message}")
            null
        }
    }

    suspend fun loadDetails(noResep: String): List<ResepDetailEntity> {
        return try {
            db.resepDetailDao().selectByNoResep(noResep)
        } catch (e: Exception) {
            println("[ResepVM] Error load details: ${e.message}")
            emptyList()
        }
    }

    fun copyResepAsIter(noResepSebelumnya: String, onResult: (newNoResep: String?) -> Unit = {}) {
        scope.launch {
            try {
                val head = db.resepHeadDao().selectByNoResep(noResepSebelumnya) ?: run { onResult(null); return@launch }
                val details = db.resepDetailDao().selectByNoResep(noResepSebelumnya)
                // A record with no details is not copied, and the caller gets null.
                if (details.isEmpty()) { onResult(null); return@launch }

                val today = LocalDate.now().toString().replace("-", "").take(8)
                val newNoResep = db.resepHeadDao().nomorResepBerikutnya(today)

                val newHead = head.copy(
                    id = UUID.randomUUID().toString(),
                    noResep = newNoResep,
                    createdAt = DateTimeUtils.getCurrentDateTimeString(),
                    status = "AKTIF",
                    iter = head.iter + 1,
                    maxIter = head.maxIter,
                    completedAt = null
                )

                // Each detail gets a fresh id and the new number, and qtyDilayani is carried over
                // unchanged.
                val newDetails = details.map { d ->
                    d.copy(
                        id = UUID.randomUUID().toString(),
                        noResep = newNoResep,
                        qtyDilayani = d.qtyDilayani
                    )
                }

                // The head is saved before the details, so if the detail upsert throws, the new
                // head remains stored while onResult gets null.
                db.resepHeadDao().upsert(newHead)
                db.resepDetailDao().upsert(newDetails)

                loadResepList()
                state = state.copy(selectedHead = newHead, selectedDetails = newDetails, showDetail = true)
                // onResult runs on a Default-dispatcher thread, not the main thread.
                onResult(newNoResep)
            } catch (e: Exception) {
                println("[ResepVM] Error copy resep iter: ${e.message}")
                onResult(null)
            }
        }
    }

    fun filterByStatus(status: String?) {
        // This only stores the filter and neither reloads nor filters the list.
        state = state.copy(filterStatus = status)
    }

    fun dispose() {
        scope.cancel()
    }
}
