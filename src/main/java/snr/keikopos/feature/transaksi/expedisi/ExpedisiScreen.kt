/*
 * Lists shipping services with their outstanding freight debt, and lets the user add, edit, pay,
 * inspect and delete them from one Compose screen. ExpedisiScreen keeps all UI state in remembered
 * MutableState holders and passes those holders down to the card and item helpers. A helper opens
 * a dialog by writing the chosen entity or id into one of them. Dialogs are drawn after the main
 * Box whenever their holder is set. Each save, payment or delete runs in the screen's coroutine
 * scope and goes through loadData, which re-reads the services and recomputes every balance.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.db.entities.HutangExpedisiEntity
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.feature.transaksi.kas_keluar.PesanLayar
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DialogType
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.toDoubleLocale

/** Cara bayar hutang expedisi. */
private val METODE_BAYAR_EXPEDISI = listOf("TUNAI", "TRANSFER")

/**
 * Plain accessors over the screen's state holders: each reads or writes .value and does nothing
 * else.
 */
internal fun readHutangBalance(s: MutableState<Map<String, Double>>) = s.value
internal fun readShowBayarDialog(s: MutableState<ExpedisiEntity?>) = s.value
internal fun writeShowBayarDialog(s: MutableState<ExpedisiEntity?>, v: ExpedisiEntity?) { s.value = v }
internal fun readMetode(s: MutableState<String>) = s.value
internal fun readNoRef(s: MutableState<String>) = s.value
internal fun readKeteranganBayar(s: MutableState<String>) = s.value

/**
 * Expedisi: master jasa expedisi (nama, alamat, telepon, rekening) dengan hutang ongkirnya, yaitu
 * biaya perolehan HUTANG_EXPEDISI nota pembelian dikurangi pembayarannya. Tiap expedisi bisa diubah,
 * dibayar (tidak boleh kosong atau melebihi hutangnya), dilihat riwayat bayarnya dan dihapus.
 */
@Composable
fun ExpedisiScreen(onBack: () -> Unit) {
    // The database handle and its DAOs are fetched once and kept by remember, so recompositions
    // reuse them.
    val db = remember { DatabaseHelper.database }
    val dao = remember { db.expedisiDao() }
    val hutangDao = remember { db.hutangExpedisiDao() }
    val scope = rememberCoroutineScope()
    val items = remember { mutableStateOf<List<ExpedisiEntity>>(emptyList()) }
    // Outstanding freight per service, keyed by expedisi id. Only loadData fills it; the cards,
    // the total line and the payment dialog read it.
    val hutangBalance = remember { mutableStateOf<Map<String, Double>>(emptyMap()) }
    val isEdit = remember { mutableStateOf(false) }
    val editItem = remember { mutableStateOf<ExpedisiEntity?>(null) }
    val showFormDialog = remember { mutableStateOf(false) }
    // The service being paid. Non-null means the payment dialog is showing, and its value also
    // keys the effect that resets the payment fields.
    val showBayarDialog = remember { mutableStateOf<ExpedisiEntity?>(null) }
    // The service whose payment history is open. Its value keys the effect that loads riwayat.
    val showHistoryItem = remember { mutableStateOf<ExpedisiEntity?>(null) }
    // Id of the service awaiting delete confirmation; non-null shows the warning dialog.
    val showDeleteConfirmId = remember { mutableStateOf<String?>(null) }
    val riwayat = remember { mutableStateOf<List<HutangExpedisiEntity>>(emptyList()) }
    // Fields of the add/edit form, filled by the effect keyed on showFormDialog.
    val nama = remember { mutableStateOf("") }
    val alamat = remember { mutableStateOf("") }
    val telepon = remember { mutableStateOf("") }
    val bank = remember { mutableStateOf("") }
    val noRekening = remember { mutableStateOf("") }
    val namaRekening = remember { mutableStateOf("") }
    val keterangan = remember { mutableStateOf("") }
    // Fields of the payment dialog, reset every time showBayarDialog changes.
    val nominalTeks = remember { mutableStateOf("") }
    val metode = remember { mutableStateOf(METODE_BAYAR_EXPEDISI.first()) }
    val noRef = remember { mutableStateOf("") }
    val keteranganBayar = remember { mutableStateOf("") }
    // Pending toast message and level, shown by PesanLayar at the bottom of the screen; kabari
    // sets both in one call.
    val pesan = remember { mutableStateOf<String?>(null) }
    val tingkat = remember { mutableStateOf(ToastLevel.Success) }
    // Focus targets so that Enter in one form field moves to the next, from Nama down to
    // Keterangan.
    val focusAlamat = remember { FocusRequester() }
    val focusTelepon = remember { FocusRequester() }
    val focusBank = remember { FocusRequester() }
    val focusNoRekening = remember { FocusRequester() }
    val focusNamaRekening = remember { FocusRequester() }
    val focusKeterangan = remember { FocusRequester() }
    val kabari: (String, ToastLevel) -> Unit = { p, t -> pesan.value = p; tingkat.value = t }

    // Reloads the list and the balances. Each balance is the service's sumTagihan minus the sum of
    // jumlah over its recorded payments; for example, 750000 billed with payments of 200000 and
    // 150000 leaves 400000. Two queries run per service, and neither state value is written until
    // all of them have returned.
    val loadData: suspend () -> Unit = {
        val list = dao.selectAllList()
        hutangBalance.value = list.associate { e -> e.id to dao.sumTagihan(e.id) - hutangDao.selectByExpedisi(e.id).sumOf { it.jumlah } }
        items.value = list
    }
    // Initial load when the screen enters composition.
    LaunchedEffect(Unit) { loadData() }
    // Form terisi dari expedisi yang diubah, atau kosong untuk yang baru.
    LaunchedEffect(showFormDialog.value) {
        // Closing the dialog also changes the key; returning here leaves the fields as they are.
        if (!showFormDialog.value) return@LaunchedEffect
        // takeIf guards against a stale editItem: when isEdit is false every field starts blank,
        // even if editItem still holds a service.
        val e = editItem.value.takeIf { isEdit.value }
        nama.value = e?.nama.orEmpty(); alamat.value = e?.alamat.orEmpty(); telepon.value = e?.telepon.orEmpty()
        bank.value = e?.bank.orEmpty(); noRekening.value = e?.noRekening.orEmpty(); namaRekening.value = e?.namaRekening.orEmpty()
        keterangan.value = e?.keterangan.orEmpty()
    }
    // Runs on open and on close, so a new payment never starts with text left from the previous
    // one.
    LaunchedEffect(showBayarDialog.value) {
        nominalTeks.value = ""; metode.value = METODE_BAYAR_EXPEDISI.first(); noRef.value = ""; keteranganBayar.value = ""
        // Nota pembelian di tab lain bisa menambah hutang: saldo dibaca ulang saat dialog dibuka.
        if (showBayarDialog.value != null) loadData()
    }
    // Loads payments for the selected service, or empties the list when the history dialog closes.
    LaunchedEffect(showHistoryItem.value) {
        riwayat.value = showHistoryItem.value?.let { hutangDao.selectByExpedisi(it.id) }.orEmpty()
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CommonTopAppBar(title = "Expedisi", subtitle = "Expedisi & hutang ongkir", onBack = onBack, actions = { HelpButton("Expedisi") })
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Resetting isEdit and editItem before showing the form makes the form effect fill
                // blank fields.
                CustomButton(text = "TAMBAH", onClick = { isEdit.value = false; editItem.value = null; showFormDialog.value = true }, fillMaxWidth = false)
                // Balances are summed as stored, so a negative balance would lower the total.
                Text("Total hutang expedisi: ${formatCurrency(hutangBalance.value.values.sum())}", style = MaterialTheme.typography.labelMedium)
            }
            LazyColumn(Modifier.fillMaxWidth().weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                val list = items.value
                // Index-based items keyed by each service's id, so row state follows its service
                // when the list is reloaded or reordered.
                items(
                    list.size,
                    key = ExpedisiItemsKeyAdapter(list) { (it as ExpedisiEntity).id },
                    contentType = ExpedisiItemsContentTypeAdapter(list, ExpedisiItemsNullKey),
                ) { i -> ExpedisiItemContent(list, hutangBalance, isEdit, editItem, showFormDialog, showBayarDialog, showHistoryItem, showDeleteConfirmId)(this, i) }
            }
        }
        // Drawn last inside the Box so the toast overlays the list at the bottom edge.
        PesanLayar(pesan.value, tingkat.value, { pesan.value = null }, Modifier.align(Alignment.BottomCenter))
    }

    // Confirming with a blank Nama only shows a warning and keeps the dialog open; the other
    // fields may stay empty.
    if (showFormDialog.value) {
        CustomDialog(
            title = if (isEdit.value) "Ubah Expedisi" else "Expedisi Baru",
            onConfirm = {
                if (nama.value.isBlank()) kabari("Nama expedisi harus diisi", ToastLevel.Warning)
                else scope.launch {
                    // SaveExpedisiAction receives the field states, loadData and a setter for
                    // showFormDialog. The success toast runs after it returns, in the same
                    // coroutine.
                    SaveExpedisiAction(dao, loadData, editItem, nama, alamat, telepon, bank, noRekening, namaRekening, keterangan) { showFormDialog.value = it }()
                    kabari("Expedisi ${nama.value} tersimpan", ToastLevel.Success)
                }
            },
            onDismiss = { showFormDialog.value = false },
            confirmText = "SIMPAN",
        ) {
            // Each field's preview key handler moves focus to the next field's requester.
            // Keterangan is the last field and has no handler.
            CustomInput(value = nama.value, onValueChange = { nama.value = it }, label = "Nama", modifier = Modifier.onPreviewKeyEvent(FocusAlamatOnEnter(focusAlamat)))
            CustomInput(value = alamat.value, onValueChange = { alamat.value = it }, label = "Alamat", modifier = Modifier.focusRequester(focusAlamat).onPreviewKeyEvent(FocusTeleponOnEnter(focusTelepon)))
            CustomInput(value = telepon.value, onValueChange = { telepon.value = it }, label = "Telepon", modifier = Modifier.focusRequester(focusTelepon).onPreviewKeyEvent(FocusBankOnEnter(focusBank)))
            CustomInput(value = bank.value, onValueChange = { bank.value = it }, label = "Bank", modifier = Modifier.focusRequester(focusBank).onPreviewKeyEvent(FocusNoRekeningOnEnter(focusNoRekening)))
            CustomInput(value = noRekening.value, onValueChange = { noRekening.value = it }, label = "No. Rekening", modifier = Modifier.focusRequester(focusNoRekening).onPreviewKeyEvent(FocusNamaRekeningOnEnter(focusNamaRekening)))
            CustomInput(value = namaRekening.value, onValueChange = { namaRekening.value = it }, label = "Nama Rekening", modifier = Modifier.focusRequester(focusNamaRekening).onPreviewKeyEvent(FocusKeteranganOnEnter(focusKeterangan)))
            CustomInput(value = keterangan.value, onValueChange = { keterangan.value = it }, label = "Keterangan", modifier = Modifier.focusRequester(focusKeterangan))
        }
    }
    showBayarDialog.value?.let { e ->
        val hutang = hutangBalance.value[e.id] ?: 0.0
        CustomDialog(
            title = "Bayar ${e.nama}",
            message = "Hutang ongkir: ${formatCurrency(hutang)}",
            onConfirm = {
                val nominal = toDoubleLocale(nominalTeks.value)
                when {
                    nominal <= 0.0 -> kabari("Nominal harus lebih dari 0", ToastLevel.Warning)
                    // Overpayment check with a tolerance of 0.005: with hutang 100000, a nominal
                    // of 100000.004 passes and 100000.01 is refused.
                    nominal > hutang + 0.005 -> kabari("Pembayaran melebihi hutang expedisi (${formatCurrency(hutang)})", ToastLevel.Warning)
                    else -> scope.launch {
                        // saveHutangBayar gets the payment fields, the dialog holder and loadData.
                        // e was captured before the launch, so the toast still names the service
                        // after the dialog state changes.
                        saveHutangBayar(hutangDao, nominal, loadData, showBayarDialog, metode, noRef, keteranganBayar)
                        kabari("Pembayaran ${e.nama} tersimpan", ToastLevel.Success)
                    }
                }
            },
            onDismiss = { showBayarDialog.value = null },
            confirmText = "BAYAR",
        ) {
            CustomInput(value = nominalTeks.value, onValueChange = { nominalTeks.value = it }, label = "Nominal")
            CustomExposedDropdown(value = metode.value, label = "Metode", options = METODE_BAYAR_EXPEDISI, onValueChange = { metode.value = it })
            CustomInput(value = noRef.value, onValueChange = { noRef.value = it }, label = "No. Referensi")
            CustomInput(value = keteranganBayar.value, onValueChange = { keteranganBayar.value = it }, label = "Keterangan")
        }
    }
    showHistoryItem.value?.let { e ->
        CustomDialog(title = "Riwayat bayar ${e.nama}", onConfirm = { showHistoryItem.value = null }, onDismiss = { showHistoryItem.value = null }, confirmText = "TUTUP") {
            if (riwayat.value.isEmpty()) Text("Belum ada pembayaran")
            // Each payment reads as date · method · reference · amount; the reference part is left
            // out when noReferensi is null.
            riwayat.value.forEach { b ->
                Text("${formatDateTimeString(b.tanggal)} · ${b.metodeBayar.orEmpty()}" + (b.noReferensi?.let { " · $it" } ?: "") + " · ${formatCurrency(b.jumlah)}")
            }
        }
    }
    if (showDeleteConfirmId.value != null) {
        CustomDialog(
            title = "Hapus expedisi",
            message = "Hapus expedisi ini?",
            onConfirm = { scope.launch { SoftDeleteAndReload(dao, loadData, showDeleteConfirmId)(); kabari("Expedisi dihapus", ToastLevel.Success) } },
            onDismiss = { showDeleteConfirmId.value = null },
            confirmText = "HAPUS",
            type = DialogType.WARNING,
        )
    }
}

/** Isi kartu satu expedisi: nama, kontak, rekening, hutang ongkir dan tombol ubah/bayar/riwayat/hapus. */
@Composable
internal fun ExpedisiCardContent(
    expedisi: ExpedisiEntity,
    balance: Double,
    isEdit: MutableState<Boolean>,
    editItem: MutableState<ExpedisiEntity?>,
    showFormDialog: MutableState<Boolean>,
    showBayarDialog: MutableState<ExpedisiEntity?>,
    showHistoryItem: MutableState<ExpedisiEntity?>,
    showDeleteConfirmId: MutableState<String?>,
) {
    Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(expedisi.nama, fontWeight = FontWeight.SemiBold)
            // Contact line: alamat, telepon and the bank details, joined with ' · '. The bank,
            // account number and account name are first joined with spaces and dropped if blank.
            // For example, alamat 'Jl. Raya 5', telepon null, bank 'BCA', noRekening '123' and
            // namaRekening null give 'Jl. Raya 5 · BCA 123'.
            Text(
                listOfNotNull(expedisi.alamat, expedisi.telepon, listOfNotNull(expedisi.bank, expedisi.noRekening, expedisi.namaRekening).joinToString(" ").ifBlank { null })
                    .joinToString(" · "),
                style = MaterialTheme.typography.labelMedium,
            )
        }
        // A positive debt is drawn in the error color; zero or negative uses onSurface.
        Text("Hutang ${formatCurrency(balance)}", fontWeight = FontWeight.SemiBold, color = if (balance > 0.0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface)
        // Each button's onClick is built by an action helper from this service and setters for the
        // matching holders, so the card changes screen state without owning it.
        IconButton(onClick = EditExpedisiAction(expedisi, { isEdit.value = it }, { editItem.value = it }, { showFormDialog.value = it })) { Icon(Icons.Default.Edit, contentDescription = "Ubah ${expedisi.nama}") }
        IconButton(onClick = ShowBayarAction(expedisi) { showBayarDialog.value = it }) { Icon(Icons.Default.Payments, contentDescription = "Bayar ${expedisi.nama}") }
        IconButton(onClick = ShowHistoryAction(expedisi) { showHistoryItem.value = it }) { Icon(Icons.Default.History, contentDescription = "Riwayat ${expedisi.nama}") }
        IconButton(onClick = ConfirmDeleteAction(expedisi) { showDeleteConfirmId.value = it }) { Icon(Icons.Default.Delete, contentDescription = "Hapus ${expedisi.nama}") }
    }
}
