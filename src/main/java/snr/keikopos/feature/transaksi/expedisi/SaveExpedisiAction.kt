/*
 * Saves the form's state as an expedisi entity through an upsert, then reloads the list and closes
 * the form dialog.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState
import java.util.UUID
import snr.keikopos.db.dao.ExpedisiDao
import snr.keikopos.db.entities.ExpedisiEntity

internal class SaveExpedisiAction(
    private val dao: ExpedisiDao,
    private val loadData: suspend () -> Unit,
    private val editItem: MutableState<ExpedisiEntity?>,
    private val nama: MutableState<String>,
    private val alamat: MutableState<String>,
    private val telepon: MutableState<String>,
    private val bank: MutableState<String>,
    private val noRekening: MutableState<String>,
    private val namaRekening: MutableState<String>,
    private val keterangan: MutableState<String>,
    private val setShowFormDialog: (Boolean) -> Unit
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // An item under edit keeps its id, so the upsert hits its row; otherwise a random UUID
        // starts a new one.
        val id = editItem.value?.id ?: UUID.randomUUID().toString()
        // Field kosong disimpan sebagai null
        val entity = ExpedisiEntity(
            id,
            nama.value,
            alamat.value.ifBlank { null },
            telepon.value.ifBlank { null },
            null,
            bank.value.ifBlank { null },
            noRekening.value.ifBlank { null },
            namaRekening.value.ifBlank { null },
            keterangan.value.ifBlank { null },
            System.currentTimeMillis(),
            0,
            0,
            editItem.value?.serverId,
            null
        )
        // If the upsert throws, the reload and the closing are skipped and the dialog stays open.
        dao.upsert(entity)
        loadData()
        setShowFormDialog(false)
    }
}
