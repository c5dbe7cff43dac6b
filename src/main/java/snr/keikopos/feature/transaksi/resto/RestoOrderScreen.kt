/*
 * Runs a restaurant order screen. Each order slot owns its own cart list in a shared snapshot map,
 * where a slot is either a table id or a generated "TA-n" take-away id. Adding menu items,
 * changing quantities and sending to the kitchen all go through updateCart. updateCart replaces
 * the slot's list in memory and rewrites that slot's RestoCart rows, which the start-up effect
 * reads back to rebuild unpaid carts and take-away slots. A table is marked TERISI when its order
 * first goes to the kitchen. Split and merged payments free tables whose carts end up empty, and
 * paid take-away slots are removed.
 */
package snr.keikopos.feature.transaksi.resto

import snr.keikopos.feature.transaksi.resto.ui.PaymentDialog
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.dao.RestoCartDao
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.db.entities.RestoCartEntity
import snr.keikopos.feature.transaksi.resto.ui.GabungBillDialog
import snr.keikopos.feature.transaksi.resto.ui.SplitBillDialog
import snr.keikopos.global.CommonFilterChip
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.hardware.ReceiptService
import snr.keikopos.models.v_BarangModel
import snr.keikopos.util.DateTimeUtils

// ── Keranjang per slot order ──────────────────────────────────────────────────

/**
 * Tambah satu [kode] ke keranjang slot [currentMejaId]. Tanpa slot terpilih, dibuat slot
 * Take Away baru ("Order #n") lalu dipilih. Barang yang sama dan belum dikirim ke dapur
 * dinaikkan qty-nya; yang sudah dikirim mendapat baris baru.
 */
internal fun addItem(
    currentMejaId: String,
    tipeOrder: MutableState<String>,
    cartPerMeja: SnapshotStateMap<String, List<CartItem>>,
    selectedSlotId: MutableState<String>,
    nextOrderNum: MutableIntState,
    orderSlots: MutableState<List<OrderSlot>>,
    scope: CoroutineScope,
    restoCartDao: RestoCartDao,
    kode: String,
    nama: String,
    harga: Double,
) {
    // An empty id means no table or slot is selected. This is the starting state, and also the
    // state after the Take Away button.
    var slotId = currentMejaId
    if (slotId.isBlank()) {
        // The counter is read and then bumped. With nextOrderNum at 3, the new slot is "TA-3"
        // labelled "Order #3", and the counter becomes 4.
        val n = nextOrderNum.intValue
        nextOrderNum.intValue = n + 1
        slotId = "TA-$n"
        tipeOrder.value = "TAKE_AWAY"
        orderSlots.value = orderSlots.value + OrderSlot(slotId, "Order #$n", "TAKE_AWAY")
        // Selecting the new slot makes the screen show this take-away cart from the next
        // composition on.
        selectedSlotId.value = slotId
    }
    val cart = cartPerMeja[slotId].orEmpty()
    // Only an unsent row of the same item is merged. For example, cart [Nasi qty 2, sent] plus a
    // tap on Nasi gives a second, unsent Nasi row. Another tap raises that unsent row's qty by 1,
    // so the next kitchen ticket carries only the added portion.
    val ada = cart.indexOfFirst { it.kodeBarang == kode && it.sentToKitchen == 0 }
    val baru = if (ada >= 0) cart.mapIndexed { i, it -> if (i == ada) it.copy(qty = it.qty + 1) else it }
    else cart + CartItem(kode, nama, harga)
    // The slot id used here may be the freshly created take-away id rather than currentMejaId.
    updateCart(cartPerMeja, slotId, scope, restoCartDao, baru)
}

/** Ubah qty barang [cartItemId] (kode barang) sebanyak [qty]; qty 0 atau kurang menghapus barisnya. */
internal fun updateQty(
    cartPerMeja: SnapshotStateMap<String, List<CartItem>>,
    currentMejaId: String,
    scope: CoroutineScope,
    restoCartDao: RestoCartDao,
    cartItemId: String,
    qty: Int,
) {
    // A slot with no entry reads as an empty list. Both searches then return -1 and nothing is
    // changed.
    val cart = cartPerMeja[currentMejaId].orEmpty()
    // Satu baris saja yang berubah: baris barang ini yang belum dikirim ke dapur, selain itu baris pertamanya.
    val target = cart.indexOfFirst { it.kodeBarang == cartItemId && it.sentToKitchen == 0 }
        .takeIf { it >= 0 } ?: cart.indexOfFirst { it.kodeBarang == cartItemId }
    // With target -1, no row is changed, but the filter still runs. A delta that brings a row to 0
    // or below removes it: qty 1 with delta -1 gives 0, and the row is dropped.
    val baru = cart
        .mapIndexed { i, it -> if (i == target) it.copy(qty = it.qty + qty) else it }
        .filter { it.qty > 0 }
    // The whole filtered list is written back, so a removed row also disappears from RestoCart.
    updateCart(cartPerMeja, currentMejaId, scope, restoCartDao, baru)
}

/** Pasang isi keranjang slot [currentMejaId] dan simpan ke RestoCart (tetap ada bila jendela ditutup). */
internal fun updateCart(
    cartPerMeja: SnapshotStateMap<String, List<CartItem>>,
    currentMejaId: String,
    scope: CoroutineScope,
    restoCartDao: RestoCartDao,
    items: List<CartItem>,
) {
    // The map is updated synchronously, so the screen recomposes at once and code that reads
    // cartPerMeja right afterwards sees the new list. The database write follows in a coroutine.
    cartPerMeja[currentMejaId] = items
    scope.launch {
        // Rows are renumbered from 1 in list order on every save. gantiKeranjang always receives
        // the slot's complete list, including an empty list when the slot is cleared.
        restoCartDao.gantiKeranjang(currentMejaId, items.mapIndexed { i, it ->
            RestoCartEntity(currentMejaId, i + 1, it.kodeBarang, it.namaBarang, it.harga, it.qty, it.catatan, it.sentToKitchen)
        })
    }
}

/** Muat detail nota [noTrx] lalu tampilkan modal riwayat. */
internal fun loadHistoryDetail(
    scope: CoroutineScope,
    historyDetailNoTrx: MutableState<String?>,
    historyDetailItems: MutableState<List<HistoryDetailItem>>,
    showHistoryDetail: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    noTrx: String,
) {
    scope.launch {
        // On success, the nota number and items are set before the flag, so the modal opens with
        // its data already in place. On failure, only a snackbar appears and the previous detail
        // state is left as it was.
        RestoOrderAction.loadHistoryDetail(noTrx).fold(
            onSuccess = {
                historyDetailNoTrx.value = noTrx
                historyDetailItems.value = it
                showHistoryDetail.value = true
            },
            onFailure = { snackbarHostState.showSnackbar("Gagal memuat detail: ${it.message}") }
        )
    }
}

/**
 * Both functions only forward to the shared tampilkan helpers, with the same snackbar host.
 */
internal suspend fun showWarningsSnackbar(snackbarHostState: SnackbarHostState, warnings: List<String>) =
    tampilkanPeringatanStok(snackbarHostState, warnings)

internal suspend fun showSuccessSnackbar(snackbarHostState: SnackbarHostState, noTrx: String) =
    tampilkanPembayaranBerhasil(snackbarHostState, noTrx)

/** Cetak struk nota resto [noTrx] yang sudah dibayar ke printer struk setelan. */
internal suspend fun printPaidRestoBill(
    sessionManager: SessionManager, receiptService: ReceiptService, customerNama: String,
    items: List<CartItem>, taxCalc: TaxResult, noTrx: String, metodeBayar: String,
    cashAmt: Double, cardAmt: Double, kembali: Double,
) {
    val repo = RepositoryHelper.switcher.jualRepository
    // The receipt is built from the stored sales head and details for noTrx. If no head is found,
    // the function returns without printing.
    val head = repo.getHead(noTrx) ?: return
    // A blank customerNama keeps the stored customer name. A null session user name keeps the
    // stored userId.
    receiptService.cetakJual(
        head.copy(namaCustomer = customerNama.ifBlank { head.namaCustomer }, userId = sessionManager.userName ?: head.userId),
        repo.getDetails(noTrx)
    )
}

// ── Layar ─────────────────────────────────────────────────────────────────────

/**
 * POS restoran: pilih meja (atau Take Away), pilih menu, kirim order ke printer dapur, lalu
 * bayar — pembayaran disimpan sebagai nota penjualan lewat [RestoOrderAction.saveOrder].
 * Meja yang sedang terisi order lain tidak bisa dipakai untuk order baru.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RestoOrderScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val sessionManager = SessionManager.getInstance()
    val db = DatabaseHelper.database
    // The DAOs and the receipt service are remembered, so recomposition does not create them
    // again.
    val mejaDao = remember { db.mejaDao() }
    val restoCartDao = remember { db.restoCartDao() }
    val receiptService = remember { ReceiptService() }
    val snackbarHostState = remember { SnackbarHostState() }
    // One level is shared by all snackbars. Callers set it just before showing a message, so the
    // toast colour matches that message.
    var snackbarLevel by remember { mutableStateOf(ToastLevel.Info) }

    var listMeja by remember { mutableStateOf<List<MejaEntity>>(emptyList()) }
    // The state object is kept alongside the delegate so it can be passed to
    // simpanPembayaranResto. Both read and write the same value.
    val selectedMejaState = remember { mutableStateOf<MejaEntity?>(null) }
    var selectedMeja by selectedMejaState
    var menu by remember { mutableStateOf<List<v_BarangModel>>(emptyList()) }
    // "Semua" means no category filter. It must match the first entry that kategori prepends.
    val selectedKategori = remember { mutableStateOf("Semua") }
    val tipeOrder = remember { mutableStateOf("DINE_IN") }
    val namaPelayan = remember { mutableStateOf(sessionManager.userName.orEmpty()) }
    // Keys are slot ids: the table id for dine-in and "TA-n" for take-away.
    val cartPerMeja = remember { mutableStateMapOf<String, List<CartItem>>() }
    // "" means nothing is selected. The next added item then opens a new take-away slot.
    val selectedSlotId = remember { mutableStateOf("") }
    val nextOrderNum = remember { mutableIntStateOf(1) }
    val orderSlots = remember { mutableStateOf<List<OrderSlot>>(emptyList()) }
    val printedBillIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    // As with the selected table, the raw state object goes to simpanPembayaranResto while
    // taxConfig is the delegate.
    val taxConfigState = remember { mutableStateOf(RestoTaxConfig()) }
    var taxConfig by taxConfigState
    var bankList by remember { mutableStateOf<List<String>>(emptyList()) }
    var showPayment by remember { mutableStateOf(false) }
    var showSplitBill by remember { mutableStateOf(false) }
    var showGabungBill by remember { mutableStateOf(false) }
    // Bill gabungan yang menunggu pembayaran: baris semua meja terpilih, rinciannya, dan id mejanya.
    var pendingGabungItems by remember { mutableStateOf<List<CartItem>>(emptyList()) }
    var pendingGabungTax by remember { mutableStateOf<TaxResult?>(null) }
    var pendingGabungSelectedIds by remember { mutableStateOf<Set<String>>(emptySet()) }

    // Tables are loaded before carts are restored, because the restore step uses listMeja to
    // decide whether a saved slot id is a table.
    LaunchedEffect(Unit) {
        listMeja = mejaDao.selectAll()
        // Only menu items with status 1 are offered.
        menu = RepositoryHelper.switcher.barangRepository.getVBarangList().filter { it.status == 1 }
        taxConfig = RestoTaxConfig.muatTersinkron()
        // A failure here leaves the bank list empty instead of stopping the rest of the effect, so
        // carts are still restored.
        bankList = runCatching { db.edcDao().selectBanks() }.getOrDefault(emptyList())
        // Keranjang yang belum dibayar (mis. sebelum aplikasi ditutup) dipulihkan per slot.
        restoCartDao.selectAll().groupBy { it.mejaId }.forEach { (id, baris) ->
            cartPerMeja[id] = baris.map { CartItem(it.kodeBarang, it.namaBarang, it.harga, it.qty, it.catatan, it.sentToKitchen) }
            // A saved slot id that matches no table becomes a take-away slot again.
            if (listMeja.none { m -> m.id == id }) {
                // For "TA-7", n is 7: the label is "Order #7", and the counter becomes
                // max(counter, 7) + 1, which is 8 when the counter is 7 or less. An id without a
                // number uses the current counter as its label and bumps the counter by 1.
                val n = id.removePrefix("TA-").toIntOrNull()
                orderSlots.value = orderSlots.value + OrderSlot(id, "Order #${n ?: nextOrderNum.intValue}", "TAKE_AWAY")
                nextOrderNum.intValue = maxOf(nextOrderNum.intValue, n ?: 0) + 1
            }
        }
    }

    // These are composition-time values. Lambdas built in this pass capture them, which is why
    // kirimKeDapur reads the slot again when it runs.
    val currentMejaId = selectedSlotId.value
    val currentItems = cartPerMeja[currentMejaId].orEmpty()
    // Tax is computed on the plain sum of price times qty for the current slot. For example,
    // 2×15,000 + 1×10,000 gives a subtotal of 40,000 passed to hitung.
    val taxCalc = taxConfig.hitung(currentItems.sumOf { it.harga * it.qty })
    // Categories are the distinct, sorted, non-null jenis values. Items with a null jenis appear
    // only under "Semua".
    val kategori = listOf("Semua") + menu.mapNotNull { it.jenis }.distinct().sorted()
    val menuTampil = menu.filter { selectedKategori.value == "Semua" || it.jenis == selectedKategori.value }

    fun pilihMeja(meja: MejaEntity) {
        // Meja terisi order yang bukan milik jendela ini ditolak.
        if (meja.status == "TERISI" && cartPerMeja[meja.id].isNullOrEmpty()) {
            // The level is set before the show is launched, so the toast renders as Danger.
            snackbarLevel = ToastLevel.Danger
            scope.launch { snackbarHostState.showSnackbar("Meja ${meja.nomor} sudah terisi") }
            return
        }
        // The slot id becomes the table id, so that table's cart becomes the current one. A table
        // with no cart yet simply shows an empty cart.
        selectedMeja = meja
        tipeOrder.value = "DINE_IN"
        selectedSlotId.value = meja.id
    }

    fun kirimKeDapur() {
        // Dibaca saat diklik, bukan saat komposisi, supaya keranjang yang baru ditambah ikut.
        val currentMejaId = selectedSlotId.value
        val currentItems = cartPerMeja[currentMejaId].orEmpty()
        // Only unsent rows go on the kitchen ticket, so sending twice does not print the same rows
        // again.
        val belum = currentItems.filter { it.sentToKitchen == 0 }
        if (belum.isEmpty()) {
            scope.launch { showAllItemsSentToKitchenSnackbar(snackbarHostState) }
            return
        }
        // A table number is passed only when the selected table is the current slot. For
        // take-away, printKitchenOrder receives null.
        val meja = selectedMeja?.takeIf { it.id == currentMejaId }
        printKitchenOrder(belum, meja?.nomor, tipeOrder.value, namaPelayan.value)
        // Every row is marked sent after the print call. Later additions become new unsent rows
        // through addItem.
        updateCart(cartPerMeja, currentMejaId, scope, restoCartDao, currentItems.map { it.copy(sentToKitchen = 1) })
        scope.launch {
            // Order yang sudah di dapur menandai mejanya terisi sampai dibayar.
            if (meja != null && meja.status != "TERISI") {
                // The database and the local list are both updated. selectedMeja is then taken
                // from the updated list so the screen shows the new status.
                mejaDao.updateStatus(meja.id, "TERISI")
                listMeja = listMeja.map { if (it.id == meja.id) it.copy(status = "TERISI") else it }
                selectedMeja = listMeja.find { it.id == meja.id }
            }
            snackbarLevel = ToastLevel.Success
            showOrderSentToKitchenSnackbar(snackbarHostState)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Order Restoran") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali") } }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) { CustomToastSnackbar(it, snackbarLevel) } }
    ) { padding ->
        Row(Modifier.fillMaxSize().padding(padding).padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Meja dan slot Take Away
            Column(Modifier.width(200.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("Meja", fontWeight = FontWeight.Bold)
                LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Table chips show the status held in listMeja, which this screen updates
                    // alongside the database.
                    items(listMeja) { meja ->
                        CommonFilterChip(
                            text = "Meja ${meja.nomor} · ${meja.status}",
                            selected = meja.id == currentMejaId,
                            onClick = { pilihMeja(meja) },
                        )
                    }
                    // Take-away slots come after the tables. Picking one clears the selected table
                    // and restores the slot's own order type.
                    items(orderSlots.value) { slot ->
                        CommonFilterChip(text = slot.label, selected = slot.id == currentMejaId, onClick = {
                            selectedMeja = null; tipeOrder.value = slot.tipe; selectedSlotId.value = slot.id
                        })
                    }
                }
                // This clears the selection only. No slot exists until the first item is added,
                // and addItem then creates it.
                CustomOutlinedButton(text = "Take Away", onClick = {
                    selectedMeja = null; selectedSlotId.value = ""; tipeOrder.value = "TAKE_AWAY"
                })
                // Starts as the session user name. The edited value goes on kitchen tickets and
                // into payment records.
                OutlinedTextField(value = namaPelayan.value, onValueChange = { namaPelayan.value = it }, label = { Text("Pelayan") }, singleLine = true)
            }
            // Menu
            Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    items(kategori.size) { i -> RestoOrderCategoryItemContent(this, i, kategori, selectedKategori) }
                }
                if (menuTampil.isEmpty()) Text("Belum ada menu", style = MaterialTheme.typography.bodyMedium)
                LazyVerticalGrid(GridCells.Adaptive(140.dp), Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(menuTampil) { b ->
                        val tambah = AddItemAction(b.kode, b.nama ?: b.kode, b.harga ?: 0.0, currentMejaId, tipeOrder, cartPerMeja, selectedSlotId, nextOrderNum, orderSlots, scope, restoCartDao)
                        Card(Modifier.fillMaxWidth().clickable(onClick = tambah)) {
                            Column(Modifier.padding(8.dp)) {
                                Text(b.nama ?: b.kode, fontWeight = FontWeight.Bold)
                                Text(formatCurrency(b.harga ?: 0.0), style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
            // Keranjang dan pembayaran
            Column(Modifier.width(320.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The table number is shown only if the selected table is the current slot.
                // Otherwise the take-away slot label is shown, and then a prompt.
                val judul = selectedMeja?.takeIf { it.id == currentMejaId }?.let { "Meja ${it.nomor}" }
                    ?: orderSlots.value.find { it.id == currentMejaId }?.label ?: "Pilih meja atau menu"
                Text(judul, fontWeight = FontWeight.Bold)
                val ubahQty = restoCartQtyUpdater(cartPerMeja, currentMejaId, scope, restoCartDao)
                LazyColumn(Modifier.weight(1f)) {
                    itemsIndexed(currentItems) { _, item ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                // The check mark shows which rows have already gone to the
                                // kitchen.
                                Text(item.namaBarang + if (item.sentToKitchen == 1) " ✓" else "")
                                Text("${item.qty} × ${formatCurrency(item.harga)}", style = MaterialTheme.typography.bodySmall)
                            }
                            // The buttons pass the item code, not the row. When a sent row and an
                            // unsent row share a code, either button changes the unsent row.
                            TextButton(onClick = { ubahQty(item.kodeBarang, -1) }) { Text("−") }
                            TextButton(onClick = { ubahQty(item.kodeBarang, 1) }) { Text("+") }
                        }
                    }
                }
                HorizontalDivider()
                Text("Subtotal ${formatCurrency(taxCalc.subtotal)}")
                Text("Pajak Daerah ${formatCurrency(taxCalc.pajakDaerah)} · Service ${formatCurrency(taxCalc.service)}", style = MaterialTheme.typography.bodySmall)
                Text("Total ${formatCurrency(taxCalc.grandTotal)}", fontWeight = FontWeight.Bold)
                Spacer(Modifier.padding(2.dp))
                // This is enabled for any non-empty cart. If every row is already sent, a press
                // only shows a snackbar.
                CustomOutlinedButton(text = "Kirim ke Dapur", onClick = { kirimKeDapur() }, enabled = currentItems.isNotEmpty())
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    CustomOutlinedButton(text = "Split Bill", onClick = { showSplitBill = true }, enabled = currentItems.isNotEmpty(), smallButton = true)
                    // Merged billing is enabled only when some table has a cart. Take-away slots
                    // do not count.
                    CustomOutlinedButton(text = "Gabung Bill", onClick = { showGabungBill = true }, enabled = listMeja.any { !cartPerMeja[it.id].isNullOrEmpty() }, smallButton = true)
                }
                CustomButton(text = "Bayar", onClick = { showPayment = true }, enabled = currentItems.isNotEmpty())
            }
        }
    }

    if (showSplitBill) {
        SplitBillDialog(
            cartItems = currentItems, tax = taxCalc, taxConfig = taxConfig, onDismiss = { showSplitBill = false },
            onBayar = { nama, items, amount ->
                val slot = currentMejaId
                // Baris yang dibayar orang ini keluar dari keranjang sebelum simpan (yang menunggu
                // snackbar-nya), agar tidak bisa dibayar dua kali; keranjang kosong membebaskan mejanya
                // setelah simpan (yang menandai mejanya terisi).
                val sisa = cartPerMeja[slot].orEmpty().toMutableList().apply { items.forEach { remove(it) } }
                updateCart(cartPerMeja, slot, scope, restoCartDao, sisa)
                scope.launch {
                    // This waits for the save before checking what is left. The table status
                    // changes below therefore come after the save.
                    simpanPembayaranResto(items, amount, taxConfigState, selectedMejaState, namaPelayan, snackbarHostState, nama)
                    if (sisa.isEmpty()) {
                        showSplitBill = false
                        // For a take-away slot no table is found, so only the slot is removed.
                        listMeja.find { it.id == slot }?.let { meja ->
                            mejaDao.updateStatus(meja.id, "KOSONG")
                            listMeja = listMeja.map { if (it.id == meja.id) it.copy(status = "KOSONG") else it }
                            if (selectedMeja?.id == meja.id) selectedMeja = listMeja.find { it.id == meja.id }
                        }
                        orderSlots.value = orderSlots.value.filter { it.id != slot }
                    }
                }
            },
        )
    }

    if (showGabungBill) {
        GabungBillDialog(
            cartPerMeja = cartPerMeja, listMeja = listMeja, currentMejaId = currentMejaId, taxConfig = taxConfig,
            onDismiss = { showGabungBill = false },
            onBayar = { items, sub, pd, svc, ppn, total, ids ->
                // Bill gabungan dibayar lewat dialog pembayaran yang sama.
                showGabungBill = false
                if (items.isNotEmpty()) {
                    pendingGabungItems = items
                    // The totals come from the dialog's own figures, not taxCalc, so the payment
                    // dialog shows the merged amounts.
                    pendingGabungTax = TaxResult(sub, pd, svc, ppn, total)
                    pendingGabungSelectedIds = ids
                    showPayment = true
                }
            },
        )
    }

    if (showPayment) {
        // Pembayaran tunai atau non tunai (bank dari master EDC) lewat `ui/PaymentDialog`.
        val isGabung = pendingGabungItems.isNotEmpty()
        val bayarTax = pendingGabungTax.takeIf { isGabung } ?: taxCalc
        // All merged state is cleared on dismiss and after paying. A later payment for a single
        // slot is then not treated as merged.
        val tutupPembayaran = {
            showPayment = false
            pendingGabungItems = emptyList(); pendingGabungTax = null; pendingGabungSelectedIds = emptySet()
        }
        val onBayar: (String, Double, String?, String?, Double, Double, Double) -> Unit =
            { metode, bayar, bank, noKartu, disc, cash, card ->
                val items = if (isGabung) pendingGabungItems else currentItems
                val gabungIds = pendingGabungSelectedIds
                tutupPembayaran()
                val slot = currentMejaId
                scope.launch {
                    // The selectedMeja lambda yields a table only when the selected table is the
                    // paid slot. This keeps a take-away payment from touching a table.
                    saveRestoOrderPayment(
                        isGabung = isGabung, currentItems = items,
                        subForPayment = bayarTax.subtotal, pdForPayment = bayarTax.pajakDaerah, svcForPayment = bayarTax.service,
                        ppnForPayment = bayarTax.ppn, totalForPayment = bayarTax.grandTotal, discAkhir = disc,
                        metodeBayar = metode, jumlahBayar = bayar, bank = bank.orEmpty(), noKartu = noKartu.orEmpty(),
                        cashAmt = cash, cardAmt = card,
                        selectedMeja = { selectedMeja?.takeIf { it.id == slot } }, tipeOrder = tipeOrder.value,
                        namaPelayan = namaPelayan.value, customerKode = "",
                        scope = scope, taxCalc = taxCalc, mejaDao = mejaDao, printedBillIds = printedBillIds,
                        currentMejaId = slot, snackbarHostState = snackbarHostState, setSnackbarLevel = { snackbarLevel = it },
                        sessionManager = sessionManager, receiptService = receiptService, customerNama = "",
                        listMeja = { listMeja }, setListMeja = { listMeja = it }, setSelectedMeja = { selectedMeja = it },
                        pendingGabungSelectedIds = { gabungIds }, cartPerMeja = cartPerMeja,
                        setPendingGabungItems = { pendingGabungItems = it; pendingGabungTax = null },
                        setPendingGabungSelectedIds = { pendingGabungSelectedIds = it },
                        restoCartDao = restoCartDao, setPendingReprintId = {},
                        setPendingReprintItems = {}, setPendingReprintTax = {},
                    )
                    // Slot Take Away yang sudah dibayar ditutup.
                    if (cartPerMeja[slot].isNullOrEmpty()) orderSlots.value = orderSlots.value.filter { it.id != slot }
                    // Meja bill gabungan yang sudah dibayar (keranjangnya dikosongkan) dibebaskan.
                    if (isGabung) gabungIds.filter { cartPerMeja[it].isNullOrEmpty() }.forEach { id ->
                        updateCart(cartPerMeja, id, scope, restoCartDao, emptyList())
                        // Each merged table whose cart is now empty has an empty cart saved and
                        // KOSONG set in the database and in the local list. selectedMeja is
                        // refreshed if it is one of these tables.
                        mejaDao.updateStatus(id, "KOSONG")
                        listMeja = listMeja.map { if (it.id == id) it.copy(status = "KOSONG") else it }
                        if (selectedMeja?.id == id) selectedMeja = listMeja.find { it.id == id }
                    }
                }
            }
        // The dialog shows bayarTax, which holds either the merged figures or the current slot's
        // taxCalc.
        PaymentDialog(
            subtotal = bayarTax.subtotal, pajakDaerah = bayarTax.pajakDaerah, service = bayarTax.service, ppn = bayarTax.ppn,
            grandTotal = bayarTax.grandTotal, bankList = bankList, onDismiss = tutupPembayaran, onBayar = onBayar,
        )
    }
}
