/*
 * Shows a filterable, sortable list of sales orders with print and delete actions, either with a
 * desktop filter panel or inside a compact card. SalesOrderListView keeps all filter, sort and
 * dialog state in remembered MutableStates. A LaunchedEffect keyed on search, status, both dates
 * and a reload counter queries JualOrderRepository.getFiltered, and the result is sorted locally
 * by urutkanRiwayat with the comparator map from pembandingSo. SalesOrderFilterBarErp and
 * SalesOrderFilterBar edit those states through callbacks, and each change restarts the load;
 * buttons that must reload without changing a filter bump the counter instead. Deleting goes
 * through a confirmation dialog, then the repository, then a reload.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import kotlin.time.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.db.entities.JualOrderHeadEntity
import snr.keikopos.util.bandingNomorTransaksi
import snr.keikopos.util.pembandingAngkaRiwayat
import snr.keikopos.util.pembandingTanggalRiwayat
import snr.keikopos.util.pembandingTeksRiwayat
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.formatCurrency
import snr.keikopos.services.ReportViewer
import snr.keikopos.shared.repository.JualOrderRepository
import snr.keikopos.theme.garisLembut
import snr.keikopos.theme.legibleOn
import snr.keikopos.util.urutkanRiwayat
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import snr.keikopos.global.CustomInput
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Sort key for ordering by order number; the list view's initial sort value is the same string, so
 * the view starts sorted by this comparator.
 */
private const val URUT_NOMOR = "noOrder"

/**
 * Lower date bound meant for an open-ended search; the load effect writes the same literal as its
 * fallback for a blank start date.
 */
private const val SO_LIST_FROM_ANY = "2000-01-01"

/**
 * Upper date bound meant for an open-ended search; the load effect writes the same literal as its
 * fallback for a blank end date before widening it to the end of that day.
 */
private const val SO_LIST_TO_ANY = "2999-12-31"

/**
 * Three status choices, with "Semua" standing for no status filter, matching how the load effect
 * turns "Semua" into a null status.
 */
private val SO_LIST_STATUS_OPTIONS = listOf(
    "Semua", "OPEN", "TERKIRIM",
)

/**
 * Pairs of sort key and on-screen label. All six keys match a key of the map built by
 * pembandingSo, so any option picked here finds a comparator.
 */
private val SO_LIST_SORT_OPTIONS: List<Pair<String, String>> = listOf(
    "tanggal" to "Tanggal",
    URUT_NOMOR to "No. SO",
    "pelanggan" to "Pelanggan",
    "status" to "Status",
    "salesman" to "Salesman",
    "total" to "Total",
)

/**
 * Builds a new map from sort key to comparator on each call, and the list view calls it on every
 * recomposition. Only the order-number comparator needs terminalId, which it passes to
 * bandingNomorTransaksi along with both noOrder values. The other five wrap a single field in the
 * shared date, text or number comparators.
 */
private fun pembandingSo(terminalId: String): Map<String, Comparator<JualOrderHeadEntity>> = mapOf(
    "tanggal" to pembandingTanggalRiwayat { it.tanggal },
    URUT_NOMOR to Comparator { a, b -> bandingNomorTransaksi(a.noOrder, b.noOrder, terminalId) },
    "pelanggan" to pembandingTeksRiwayat { it.namaCustomer },
    "status" to pembandingTeksRiwayat { it.status },
    "salesman" to pembandingTeksRiwayat { it.salesman },
    "total" to pembandingAngkaRiwayat { it.total },
)

/**
 * Returns today's date in the system time zone as an ISO yyyy-MM-dd string, which is exactly 10
 * characters and so is widened to the end of the day by batasAkhirTanggalSo. Any exception yields
 * an empty string, which the load effect treats like a cleared date and replaces with its
 * open-ended bound.
 */
private fun soHariIni(): String = try {
    Clock.System.now()
        .toLocalDateTime(TimeZone.currentSystemDefault())
        .date
        .toString()
} catch (_: Exception) {
    ""
}

// Tanggal polos (yyyy-MM-dd) diperluas ke akhir hari agar batas atas ikut tercakup.
internal fun batasAkhirTanggalSo(tanggal: String): String =
    if (tanggal.length == 10) "$tanggal 23:59:59" else tanggal

/**
 * Komponen daftar Sales Order bersama; mode [SalesOrderListMode.PICK_OPEN] hanya menampilkan SO OPEN.
 *
 * Memuat sendiri dari [JualOrderRepository].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SalesOrderListView(
    mode: SalesOrderListMode,
    onPickOrder: (JualOrderHeadEntity) -> Unit,
    modifier: Modifier = Modifier,
    onFakturOrder: ((JualOrderHeadEntity) -> Unit)? = null,
    /** Buat SO baru (tombol di panel filter). */
    onNewOrder: (() -> Unit)? = null,
    /** No. SO yang sedang aktif — aksi Hapus disembunyikan untuk baris ini. */
    currentOrderNo: String = "",
    onlyOpenInitially: Boolean = false,
    /** Teks kosong kustom; null → pesan bawaan. */
    emptyMessage: String? = null,
    /** Dipanggil setelah daftar dimuat dengan jumlah SO hasil filter+pencarian saat ini. */
    onResultCountChange: ((Int) -> Unit)? = null,
    contentPadding: PaddingValues = PaddingValues(CommonUiDimens.spacingMd),
) {
    // In pick mode, the status query is forced to OPEN, the ERP panel and its filters are not
    // used, and the header and footer texts change.
    val pickOnly = mode == SalesOrderListMode.PICK_OPEN
    // Panel filter ERP hanya untuk layout desktop di luar mode pemilih.
    val pakaiErp = CommonUiDimens.isDesktopLayoutActive() && !pickOnly
    // Chooses between the single-row header and the wrapping FlowRow header on the compact path.
    val isWide = CommonUiDimens.isWideScreen()
    // Read from the composition local so printing receives the session of the current screen.
    val sessionManager: SessionManager = LocalSessionManager.current
    // Remembered so the same repository instance serves every load and delete while the composable
    // stays in composition.
    val repository = remember { RepositoryHelper.getJualOrderRepository() }
    // Scope tied to this composable; print and delete coroutines launched in it are cancelled when
    // the list leaves composition.
    val scope = rememberCoroutineScope()
    // Remembered so the host survives recomposition; the load effect, print handler, delete action
    // and SnackbarHost all share it.
    val snackbarHostState = remember { SnackbarHostState() }

    // Holds the unsorted rows from the last load. The footer count and total read this list, and
    // the LazyColumn shows its sorted copy.
    val ordersState = remember { mutableStateOf<List<JualOrderHeadEntity>>(emptyList()) }
    // Starts as true so the first frame shows "Memuat…" rather than the empty state before the
    // first query finishes.
    val isLoadingState = remember { mutableStateOf(true) }
    // Filter status mulai dari OPEN dan rentang tanggal dari HARI INI; filter diterapkan lewat
    // query repository.
    val searchState = remember { mutableStateOf("") }
    // The status value is matched against the strings "OPEN" and "Semua" in the load effect, so
    // these spellings must stay in step with the dropdown options.
    val statusFilterState = remember { mutableStateOf("OPEN") }
    // Computed once per composition lifetime, so the default range does not roll over at midnight
    // while the screen stays open.
    val hariIni = remember { soHariIni() }
    // With both bounds on today, the first load returns only today's orders until the user widens
    // the range.
    val fromDateState = remember { mutableStateOf(hariIni) }
    val toDateState = remember { mutableStateOf(hariIni) }
    // Dinaikkan untuk memaksa muat ulang walau filter tidak berubah.
    val reloadKeyState = remember { mutableStateOf(0) }
    // While non-null, a ReportViewer shows this HTML above the list; closing the viewer sets it
    // back to null.
    val printHtmlState = remember { mutableStateOf<String?>(null) }
    // A non-null value opens the delete confirmation dialog for that order; null means no dialog.
    val deleteTargetState = remember { mutableStateOf<JualOrderHeadEntity?>(null) }
    // Sort key passed to urutkanRiwayat. It must be a key of the pembandingSo map for a comparator
    // to be found.
    val urutState = remember { mutableStateOf("noOrder") }
    // Direction flag passed to urutkanRiwayat together with the sort key; it starts as false.
    val urutNaikState = remember { mutableStateOf(false) }

    // Read on every recomposition and captured by the order-number comparator, so the comparison
    // takes the current terminal into account.
    val terminalIdUrut = SessionManager.getInstance().getTerminalId()
    // Sorting happens in memory on each recomposition, while filtering happens in the repository
    // query. Changing the sort therefore never triggers a reload, and the sorted list holds the
    // same rows as ordersState.
    val listTampil = urutkanRiwayat(
        ordersState.value,
        urutState.value,
        urutNaikState.value,
        pembandingSo(terminalIdUrut),
    )

    // Each time this block runs, it bumps the reload counter, which is one of the load effect's
    // keys, so the list is queried again with unchanged filters.
    LaunchedEffectIsyarat {
        reloadKeyState.value = reloadKeyState.value + 1
    }

    // Any change to one of these five keys cancels the running load and starts a new one. A
    // counter bump therefore forces a fresh query even when the filter values are identical.
    LaunchedEffect(
        searchState.value,
        statusFilterState.value,
        fromDateState.value,
        toDateState.value,
        reloadKeyState.value,
    ) {
        isLoadingState.value = true
        // Whitespace around the search text is dropped, so typing only spaces queries the same as
        // an empty search.
        val search = searchState.value.trim()
        // A blank start date, as set by the clear buttons, falls back to the far-past bound so the
        // range has no lower limit.
        val from = fromDateState.value.ifBlank { "2000-01-01" }
        // A blank end date falls back to the far-future bound. batasAkhirTanggalSo then appends
        // 23:59:59 to any 10-character date, so orders timestamped later on the last day still
        // match.
        val to = batasAkhirTanggalSo(toDateState.value.ifBlank { "2999-12-31" })
        // For example, "CLOSE" is passed through as "CLOSE", "Semua" becomes null so no status
        // filter applies, and pick mode always sends "OPEN" whatever the dropdown shows.
        val statusForQuery = if (pickOnly) "OPEN" else statusFilterState.value.takeIf { it != "Semua" }
        // True only in pick mode or when the filter is exactly "OPEN". "FAKTUR OPEN", "CLOSE",
        // "BATAL" and "Semua" all give false.
        val onlyOpen = pickOnly || statusFilterState.value == "OPEN"
        // A failed query leaves the list empty rather than keeping the previous rows, so a stale
        // list is never shown under new filters.
        ordersState.value = try {
            repository.getFiltered(
                search = search,
                dateFrom = from,
                dateTo = to,
                status = statusForQuery,
                onlyOpen = onlyOpen,
            )
        } catch (e: Exception) {
            println("[SalesOrder] Gagal memuat daftar SO: ${e.message}")
            // showSnackbar suspends until the message is dismissed. The empty list and the end of
            // loading are therefore assigned only after the snackbar goes away.
            snackbarHostState.showSnackbar("Gagal memuat daftar Sales Order: ${e.message}")
            emptyList()
        }
        // Cleared on both success and failure, because the try expression always produces a list.
        isLoadingState.value = false
        // Reports the number of loaded rows, which is also the number shown after sorting.
        onResultCountChange?.invoke(ordersState.value.size)
    }

    // A caller-supplied message always wins. Otherwise an active search is named, then pick mode
    // gets its OPEN-specific hint, and any other case gets the general hint. Both hints point to
    // the SEMUA TANGGAL button.
    val isEmptyMessage = emptyMessage ?: if (searchState.value.isNotBlank()) {
        "Tidak ada Sales Order yang cocok dengan pencarian \"${searchState.value}\"."
    } else if (pickOnly) {
        "Belum ada Sales Order berstatus OPEN pada filter ini. Buat SO lebih dulu lewat layar Sales Order (menu Transaksi), atau tekan SEMUA TANGGAL."
    } else {
        "Tidak ada Sales Order pada filter ini. Buat SO baru lewat layar Sales Order (menu Transaksi), atau tekan SEMUA TANGGAL."
    }

    // Remembered on scope, repository and session so every row receives the same lambda until one
    // of these changes. snackbarHostState is captured too and is itself remembered.
    val cetakPesanan = remember(scope, repository, sessionManager) {
        { entity: JualOrderHeadEntity ->
            // Surat Pesanan lewat printSalesOrder (gagal dilaporkan di snackbar).
            onCetakPesanan(scope, repository, sessionManager, snackbarHostState, entity)
        }
    }

    // A Box is used so the SnackbarHost can sit over the bottom of the list instead of taking
    // space in the column.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxSize().padding(contentPadding),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
        ) {
            // The desktop branch uses the ERP panel, which has its own Terapkan, Semua and SO baru
            // buttons. The other branch uses a card with a title and the compact filter bar.
            if (pakaiErp) {
                // onReset only bumps the reload counter. Filter edits already reload through the
                // effect keys, so Terapkan forces a fresh query with unchanged values.
                SalesOrderFilterBarErp(
                    search = searchState.value,
                    onSearchChange = { value -> searchState.value = value },
                    statusFilter = statusFilterState.value,
                    onStatusChange = { value -> statusFilterState.value = value },
                    fromDate = fromDateState.value,
                    onFromChange = { value -> fromDateState.value = value },
                    toDate = toDateState.value,
                    onToChange = { value -> toDateState.value = value },
                    hariIni = hariIni,
                    onNewOrder = onNewOrder,
                    onReset = { reloadKeyState.value += 1 },
                )
            } else {
                CommonSurfaceCard(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                
                // Header ringkas: judul + tombol SEMUA TANGGAL, di-wrap kompak di layar sempit.
                if (isWide) {
                    // On wide screens the title and button share one row, and the weighted spacer
                    // pushes the button to the far end.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingSm, vertical = CommonUiDimens.spacingXs),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = if (pickOnly) "Sales Order" else "Sales Order — Semua Pesanan",
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.ExtraBold,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                        Spacer(Modifier.weight(1f))
                        // Clears every filter so the effect falls back to the open-ended date
                        // bounds and no status. The counter bump still reloads when every field
                        // was already clear.
                        AppSecondaryButton(
                            text = "SEMUA TANGGAL",
                            icon = AppIcons.FILTER_OFF,
                            onClick = {
                                searchState.value = ""
                                statusFilterState.value = "Semua"
                                fromDateState.value = ""
                                toDateState.value = ""
                                reloadKeyState.value += 1
                            },
                            modifier = Modifier.heightIn(min = CommonUiDimens.touchTargetMin),
                        )

                    }
                } else {
                    // On narrow screens the title and button wrap onto separate lines when they do
                    // not fit, centred horizontally.
                    FlowRow(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingSm, vertical = CommonUiDimens.spacingXs),
                        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
                        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs, Alignment.CenterHorizontally),
                    ) {
                        Text(
                            text = if (pickOnly) "Sales Order" else "Sales Order",
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.ExtraBold,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                        // Same reset as the wide layout: blank search and dates, status "Semua",
                        // plus a counter bump.
                        AppSecondaryButton(
                            text = "SEMUA TANGGAL",
                            icon = AppIcons.FILTER_OFF,
                            onClick = {
                                searchState.value = ""
                                statusFilterState.value = "Semua"
                                fromDateState.value = ""
                                toDateState.value = ""
                                reloadKeyState.value += 1
                            },
                            modifier = Modifier.heightIn(min = CommonUiDimens.touchTargetMin),
                        )

                    }
                }
                
                // ── Filter ──
                SalesOrderFilterBar(
                    search = searchState.value,
                    onSearchChange = { value -> searchState.value = value },
                    statusFilter = statusFilterState.value,
                    onStatusChange = { value -> statusFilterState.value = value },
                    fromDate = fromDateState.value,
                    onFromChange = { value -> fromDateState.value = value },
                    toDate = toDateState.value,
                    onToChange = { value -> toDateState.value = value },
                    hariIni = hariIni,
                )
            }

            }

            // Tells the user why the delete action is missing on the row whose order number equals
            // currentOrderNo.
            if (currentOrderNo.isNotBlank()) {
                Text(
                    "Dokumen aktif: $currentOrderNo — aksi Hapus disembunyikan untuk baris ini.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }

            // Each of the three states (loading, empty and list) takes weight(1f), so the divider
            // and footer stay pinned to the bottom.
            if (isLoadingState.value) {
                Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
                    Text(
                        "Memuat…",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            } else if (ordersState.value.isEmpty()) {
                // Shown only after loading ends with no rows, using the message chosen above.
                Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
                    SalesOrderEmptyState(isEmptyMessage)
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs),
                ) {
                    // LazyColumn requires unique keys, so id, or noOrder when id is blank, must
                    // not repeat among the rows. On each row, the print button appears only
                    // outside ERP mode. Delete is also hidden for cancelled orders and for the row
                    // matching currentOrderNo.
                    items(
                        items = listTampil,
                        key = { it.id.ifBlank { it.noOrder } },
                    ) { row ->
                        val destinasi = routeSalesOrderDaftar(row)
                        // Rows are not offered the pick action in pick mode or when cancelled. The
                        // row whose number equals currentOrderNo is marked as selected.
                        val rowDipilih = sisipkanCommonItemDaftar(
                            bisaDipilih = aksiSalesOrderTersedia(destinasi, aksiPilih = !pickOnly && row.status != ORDER_STATUS_BATAL),
                            isDipilih = row.noOrder == currentOrderNo,
                            separatorType = DividerType.DIALOG,
                            modifier = Modifier.fillMaxWidth(),
                            onKlik = {
                        // Klik baris = buka halaman Sales Order sesuai status dokumen.
                        when (destinasi) {
                            // Invoicing goes to onFakturOrder when the caller supplies it, and
                            // otherwise falls back to onPickOrder.
                            SalesOrderDestination.FAKTURKAN -> (onFakturOrder ?: onPickOrder)(row)
                            SalesOrderDestination.ENTRI_ORDER -> onPickOrder(row)
                            // Rows of this destination ignore clicks.
                            SalesOrderDestination.DETAIL_ONLY -> Unit
                        }
                    },
                            onAksiTambahan = {
                        // Shortcut kerja cepat per status.
                        when (destinasi) {
                            SalesOrderDestination.FAKTURKAN -> {
                                // Only the invoicing destination has a shortcut, which prints the
                                // order through the shared remembered handler.
                                cetakPesanan(row)
                            }
                            SalesOrderDestination.ENTRI_ORDER,
                            SalesOrderDestination.DETAIL_ONLY -> Unit
                        }
                    },
                            content = {
                        SalesOrderListRow(
                            order = row,
                            thumbnailUrl = remember(row) { row.fotoThumbPath() },
                            onCetakClick = if (pakaiErp) null else ({ cetakPesanan(row) }),
                            onHapusClick = if (pakaiErp || row.status == ORDER_STATUS_BATAL || row.noOrder == currentOrderNo)
                                null else ({ deleteTargetState.value = row }),
                        )
                    },
                        )
                        rowDipilih.Render()
                    }
                }
            }

            // Separates the list from the footer in all three content states.
            HorizontalDivider(
                color = garisLembut(MaterialTheme.colorScheme.outline),
            )
            // ── Footer ringkas ──
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Counts the rows returned by the last load, which is the same number as the rows
                // shown.
                Text(
                    text = if (pickOnly) "${ordersState.value.size} Sales Order OPEN" else "${ordersState.value.size} Sales Order",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.weight(1f))
                // Sums total over every loaded row regardless of sort. For example, rows of 10000,
                // 25000 and 0 show the formatted value of 35000.
                Text(
                    text = "Total ${ordersState.value.sumOf { it.total }.formatCurrency()}",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // Aligned to the bottom centre of the Box, over the footer, with medium padding.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(CommonUiDimens.spacingMd),
        )
    }

    // Placed outside the Box so the viewer is not clipped by the list layout; it stays until
    // onClose clears the HTML.
    printHtmlState.value?.let { html ->
        ReportViewer(htmlContent = html, onClose = { printHtmlState.value = null })
    }

    // The message states that stock, cost and journal are untouched because the order has not been
    // invoiced.
    deleteTargetState.value?.let { target ->
        CustomDialog(
            title = "Hapus Sales Order?",
            message = "Sales Order ${target.noOrder} (${target.total.formatCurrency()}) akan dihapus. Stok, HPP, dan jurnal tidak terpengaruh karena pesanan belum difakturkan.",
            type = DialogType.WARNING,
            onConfirm = {
                deleteTargetState.value = null
                scope.launch {
                    try {
                        // Deletes by order number, not by id.
                        repository.deleteOrder(target.noOrder)
                        // The counter is bumped before the snackbar because showSnackbar suspends
                        // until dismissed. This way the reload starts at once instead of after the
                        // message closes.
                        reloadKeyState.value += 1
                        snackbarHostState.showSnackbar("Sales Order ${target.noOrder} dihapus.")
                    } catch (e: Exception) {
                        // A failure leaves the list as it was, and the message includes the
                        // exception text.
                        snackbarHostState.showSnackbar("Gagal menghapus Sales Order: ${e.message}")
                    } finally {
                        // The dialog closes before the delete starts and again in finally, so it
                        // is dismissed whether the delete succeeded or failed.
                        deleteTargetState.value = null
                    }
                }
            },
            onDismiss = { deleteTargetState.value = null },
            confirmText = "Ya, Hapus",
            dismissText = "Batal",
        )

    }
}

/** Bar filter ERP (desktop): pencarian no./pelanggan + status + rentang tanggal + tombol terapkan/reset. */
@Composable
fun SalesOrderFilterBarErp(
    search: String,
    onSearchChange: (String) -> Unit,
    statusFilter: String,
    onStatusChange: (String) -> Unit,
    fromDate: String,
    onFromChange: (String) -> Unit,
    toDate: String,
    onToChange: (String) -> Unit,
    hariIni: String,
    onNewOrder: (() -> Unit)?,
    onReset: () -> Unit,
) {
    // Five status choices, with "Semua" last. The list view turns "Semua" into no status filter
    // and treats only "OPEN" as the open-only query.
    val statusOptions = remember { listOf("OPEN", "FAKTUR OPEN", "CLOSE", "BATAL", "Semua") }
    // Everything sits in one non-wrapping row, so this panel relies on the desktop width it is
    // chosen for.
    PanelWajahErp(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(CommonUiDimens.spacingSm),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.borderThin),
        ) {
            Text(
                "Filter",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
            )
            // Weighted so the search field takes whatever width the fixed-width controls leave.
            AppTextField(
                value = search,
                onValueChange = onSearchChange,
                modifier = Modifier.weight(1f),
                leadingIcon = AppIcons.SEARCH,
                errorText = search,
                isError = false,
            )
            // Selecting a status calls onStatusChange, which in the list view changes an effect
            // key and reloads.
            AppCompactDropdown(
                value = statusFilter,
                options = statusOptions,
                onSelect = onStatusChange,
                modifier = Modifier.width(120.dp),
            )
            // Start date bound; clearing it makes the list view use its far-past fallback.
            AppInlineDateField(
                value = fromDate,
                onValueChange = onFromChange,
                modifier = Modifier.width(140.dp),
            )
            Text(
                "s/d",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            // End date bound; the list view widens a plain date to the end of that day.
            AppInlineDateField(
                value = toDate,
                onValueChange = onToChange,
                modifier = Modifier.width(140.dp),
            )
            // Calls onReset, which the list view wires to a reload counter bump, so this
            // re-queries with unchanged filters.
            AppCompactButton(
                text = "Terapkan",
                onClick = onReset,
                variant = AppButtonVariant.PRIMARY,
                icon = AppIcons.SEARCH,
            )
            // Clears all four filters and then calls onReset. The reload therefore happens even if
            // nothing changed.
            AppCompactButton(
                text = "Semua",
                onClick = {
                    onSearchChange("")
                    onStatusChange("Semua")
                    onFromChange("")
                    onToChange("")
                    onReset()
                },
                variant = AppButtonVariant.SECONDARY,
                icon = AppIcons.FILTER_OFF,
            )
            // The button is shown only when the caller passes a handler; the weighted spacer
            // pushes it to the end of the row.
            if (onNewOrder != null) {
                Spacer(Modifier.weight(1f))
                AppCompactButton(
                    text = "SO baru",
                    onClick = onNewOrder,
                    variant = AppButtonVariant.PRIMARY,
                    icon = AppIcons.ADD,
                )
            }
        }
    }
}

/**
 * Compact filter bar with the same search, status and date controls as the ERP panel but without
 * reload or new-order buttons. The layout changes with screen width. BERSIHKAN clears all four
 * values through the callbacks only, so a reload happens only when at least one value actually
 * changes.
 */
@Composable
fun SalesOrderFilterBar(
    search: String,
    onSearchChange: (String) -> Unit,
    statusFilter: String,
    onStatusChange: (String) -> Unit,
    fromDate: String,
    onFromChange: (String) -> Unit,
    toDate: String,
    onToChange: (String) -> Unit,
    hariIni: String,
) {
    // Same five options as the ERP panel, so both bars produce the same status strings for the
    // load effect.
    val statusOptions = remember { listOf("OPEN", "FAKTUR OPEN", "CLOSE", "BATAL", "Semua") }
    // Widescreen → SATU baris sejajar; sempit → wrap dua baris supaya tidak terpotong.
    fun clearFilters() {
        // Each call here goes through the caller's callback; in the list view every one changes a
        // key of the load effect.
        onSearchChange("")
        onStatusChange("Semua")
        onFromChange("")
        onToChange("")
    }

    // Checked on every recomposition, so rotating or resizing switches between the single row and
    // the wrapping layout.
    if (CommonUiDimens.isWideScreen()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            AppTextField(
                value = search,
                onValueChange = onSearchChange,
                modifier = Modifier.weight(1f),
                leadingIcon = AppIcons.SEARCH,
                errorText = search,
                isError = false,
            )
            AppCompactDropdown(
                value = statusFilter,
                options = statusOptions,
                onSelect = onStatusChange,
                modifier = Modifier.width(128.dp),
            )
            AppInlineDateField(
                value = fromDate,
                onValueChange = onFromChange,
                modifier = Modifier.width(150.dp),
            )
            AppInlineDateField(
                value = toDate,
                onValueChange = onToChange,
                modifier = Modifier.width(150.dp),
            )
            // Unlike SEMUA TANGGAL in the header, this does not bump the reload counter.
            AppSecondaryButton(text = "BERSIHKAN", icon = AppIcons.FILTER_OFF, onClick = ::clearFilters)
        }
    } else {
        // On narrow screens the controls wrap, with slightly narrower dropdown and date fields
        // than the wide row.
        FlowRow(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 2.dp),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
        ) {
            AppTextField(
                value = search,
                onValueChange = onSearchChange,
                modifier = Modifier.weight(1f),
                leadingIcon = AppIcons.SEARCH,
                errorText = search,
                isError = false,
            )
            AppCompactDropdown(
                value = statusFilter,
                options = statusOptions,
                onSelect = onStatusChange,
                modifier = Modifier.width(116.dp),
            )
            AppInlineDateField(
                value = fromDate,
                onValueChange = onFromChange,
                modifier = Modifier.width(132.dp),
            )
            AppInlineDateField(
                value = toDate,
                onValueChange = onToChange,
                modifier = Modifier.width(132.dp),
            )
            AppSecondaryButton(text = "BERSIHKAN", icon = AppIcons.FILTER_OFF, onClick = ::clearFilters)
        }
    }
}

/** Kartu baris Sales Order ala slip pesanan kompak + badge status berwarna. */
@Composable
fun SalesOrderListRow(
    order: JualOrderHeadEntity,
    thumbnailUrl: String?,
    onCetakClick: (() -> Unit)?,
    onHapusClick: (() -> Unit)?,
) {
    // A blank status is shown and coloured as ORDER_STATUS_OPEN, so blank rows look like open
    // orders.
    val status = order.status.ifBlank { ORDER_STATUS_OPEN }
    // A single colour drives both the left accent strip and the badge background.
    val warnaAksen = salesOrderStatusColor(status)
    val d = remember { LocalDensity }.current
    // The strip's corner radius in pixels equals spacingXXs, the same value as the card's rounded
    // corners.
    val radiusKartuPx = with(d) { CommonUiDimens.spacingXXs.toPx() }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind {
            // Aksen berwarna status di sisi kiri kartu.
            val lebarAksen = CommonUiDimens.spacingXXs.toPx().coerceAtLeast(1f)
            // The strip is spacingXXs wide but never less than 1 px, so it stays visible at low
            // density, and it spans the full card height.
            drawRoundRect(
                color = warnaAksen,
                topLeft = Offset(0f, 0f),
                size = Size(lebarAksen, size.height),
                cornerRadius = CornerRadius(radiusKartuPx, radiusKartuPx),
            )
        }
            .background(
                MaterialTheme.colorScheme.surfaceContainerLowest,
                shape = RoundedCornerShape(CommonUiDimens.spacingXXs),
            )
            .padding(horizontal = CommonUiDimens.spacingSm, vertical = CommonUiDimens.spacingXs),
    ) {
        // Padding kiri = aksen + spasi konten.
        val spasiStrip = CommonUiDimens.spacingSm + CommonUiDimens.spacingXXs
        // The start padding leaves room for the accent strip plus the normal content gap.
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(start = spasiStrip), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(top = 1.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                // The thumbnail is skipped when the URL is null or blank, so the text column
                // shifts left.
                if (!thumbnailUrl.isNullOrBlank()) {
                    AppAsyncImage(
                        url = thumbnailUrl,
                        contentDescription = "Foto ${order.noOrder}",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.size(31.dp),
                        iconKey = AppIcons.INVOICE,
                        iconAlpha = .72f,
                    )
                }

                Column(modifier = Modifier.weight(1f)) {
                        // Falls back to "Umum" when the customer name is null or blank.
                        Text(
                        text = order.namaCustomer.orEmpty().ifBlank { "Umum" },
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Blank order numbers and missing or blank dates are dropped, while the
                    // quantity part is always present. A row with neither shows only the Qty text,
                    // with no separator.
                    val subtitle = listOfNotNull(
                        order.noOrder.takeIf { it.isNotBlank() },
                        order.tanggal.formatTanggal()?.takeIf { it.isNotBlank() },
                        "Qty ${order.jumlahQtyOrder().formatQty()}",
                    ).joinToString(" · ")
                    Text(
                        text = subtitle,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

                Column(
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                    horizontalAlignment = Alignment.End,
                ) {
                    // Money column and badge are right-aligned so they line up across rows.
                    Text(
                        text = order.total.formatCurrency(),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold,
                    )
                    // legibleOn picks a content colour that reads against the status colour.
                    StatusBadge(
            label = status,
            containerColor = warnaAksen,
            contentColor = legibleOn(warnaAksen),
            icon = salesOrderStatusIcon(status),
            compact = true,
        )
                    
                    // Either button may be missing; when both callbacks are null, the row is
                    // empty.
                    Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs), verticalAlignment = Alignment.CenterVertically) {
                        if (onCetakClick != null) {
                            AppTextButton(
                                text = "Pesanan",
                                onClick = onCetakClick,
                                color = MaterialTheme.colorScheme.primary,
                                modifier = Modifier.heightIn(min = 18.dp),
                            )
                        }

                        if (onHapusClick != null) {
                            // A separator text is added only when both buttons are shown.
                            if (onCetakClick != null) {
                                Text(
                                    text = " ",
                                    color = MaterialTheme.colorScheme.outline,
                                    style = MaterialTheme.typography.labelSmall,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                            // Only sets the delete target in the list view; the actual delete
                            // waits for the dialog's confirmation.
                            AppTextButton(
                                text = "HAPUS",
                                onClick = onHapusClick,
                                color = MaterialTheme.colorScheme.error,
                                fontWeight = FontWeight.Black,
                                modifier = Modifier.heightIn(min = 18.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}


// -----------------------------------------------------------------------------
// State helper accessors
// -----------------------------------------------------------------------------

private fun getOrders(
    ordersDelegate: androidx.compose.runtime.MutableState<List<JualOrderHeadEntity>>
): List<JualOrderHeadEntity> = ordersDelegate.value
/**
 * These helpers read or write a MutableState's value. Writing through them triggers recomposition
 * of whatever reads that state, just like a direct assignment.
 */
private fun setOrders(
    ordersDelegate: androidx.compose.runtime.MutableState<List<JualOrderHeadEntity>>,
    list: List<JualOrderHeadEntity>
) { ordersDelegate.value = list }

/**
 * Same pattern for the loading flag.
 */
private fun getIsLoading(
    isLoadingDelegate: androidx.compose.runtime.MutableState<Boolean>
): Boolean = isLoadingDelegate.value
private fun setIsLoading(
    isLoadingDelegate: androidx.compose.runtime.MutableState<Boolean>, value: Boolean
) { isLoadingDelegate.value = value }

private fun getSearch(
    searchDelegate: androidx.compose.runtime.MutableState<String>
): String = searchDelegate.value
private fun setSearch(
    searchDelegate: androidx.compose.runtime.MutableState<String>, value: String
) { searchDelegate.value = value }

private fun getStatusFilter(
    statusFilterDelegate: androidx.compose.runtime.MutableState<String>
): String = statusFilterDelegate.value
private fun setStatusFilter(
    statusFilterDelegate: androidx.compose.runtime.MutableState<String>, value: String
) { statusFilterDelegate.value = value }

private fun getFromDate(
    fromDateDelegate: androidx.compose.runtime.MutableState<String>
): String = fromDateDelegate.value
private fun setFromDate(
    fromDateDelegate: androidx.compose.runtime.MutableState<String>, value: String
) { fromDateDelegate.value = value }

private fun getToDate(
    toDateDelegate: androidx.compose.runtime.MutableState<String>
): String = toDateDelegate.value
private fun setToDate(
    toDateDelegate: androidx.compose.runtime.MutableState<String>, value: String
) { toDateDelegate.value = value }

/**
 * The reload-counter helpers are public. Any caller that increments the counter held as a key by
 * the load effect causes a reload.
 */
fun getReloadKey(reloadKeyDelegate: androidx.compose.runtime.MutableState<Int>): Int = reloadKeyDelegate.value
fun setReloadKey(reloadKeyDelegate: androidx.compose.runtime.MutableState<Int>, value: Int) { reloadKeyDelegate.value = value }

private fun getPrintHtml(printHtmlDelegate: androidx.compose.runtime.MutableState<String?>): String? = printHtmlDelegate.value
private fun setPrintHtml(printHtmlDelegate: androidx.compose.runtime.MutableState<String?>, value: String?) { printHtmlDelegate.value = value }

private fun getDeleteTarget(
    deleteTargetDelegate: androidx.compose.runtime.MutableState<JualOrderHeadEntity?>
): JualOrderHeadEntity? = deleteTargetDelegate.value
/**
 * Public setter: a non-null entity opens the delete confirmation dialog in the list view, and null
 * closes it.
 */
fun setDeleteTarget(
    deleteTargetDelegate: androidx.compose.runtime.MutableState<JualOrderHeadEntity?>,
    entity: JualOrderHeadEntity?
) { deleteTargetDelegate.value = entity }

/**
 * Accessors for the sort key; the value must be a key of the pembandingSo map.
 */
private fun getUrut(
    urutDelegate: androidx.compose.runtime.MutableState<String>
): String = urutDelegate.value
private fun setUrut(
    urutDelegate: androidx.compose.runtime.MutableState<String>, value: String
) { urutDelegate.value = value }

private fun getUrutNaik(
    urutNaikDelegate: androidx.compose.runtime.MutableState<Boolean>
): Boolean = urutNaikDelegate.value
private fun setUrutNaik(
    urutNaikDelegate: androidx.compose.runtime.MutableState<Boolean>, value: Boolean
) { urutNaikDelegate.value = value }

// -----------------------------------------------------------------------------
// Comparator selectors (pure)
// -----------------------------------------------------------------------------

private fun pembandingSoTanggal(it: JualOrderHeadEntity): String = it.tanggal

/**
 * Null names become empty strings for comparison.
 */
private fun pembandingSoNamaCustomer(it: JualOrderHeadEntity): String = it.namaCustomer.orEmpty()

private fun pembandingSoStatus(it: JualOrderHeadEntity): String = it.status

/**
 * Null salesman values become empty strings for comparison.
 */
private fun pembandingSoSalesman(it: JualOrderHeadEntity): String = it.salesman.orEmpty()

/**
 * Numeric total used for ordering by amount.
 */
private fun pembandingSoTotal(it: JualOrderHeadEntity): Double = it.total

// -----------------------------------------------------------------------------
// Handlers
// -----------------------------------------------------------------------------

/**
 * Menjalankan cetak pesanan di coroutine; pesanan dianggap sudah terkirim bila
 * statusnya bukan OPEN atau sudah memiliki noTrx.
 */
private fun onCetakPesanan(
    scope: kotlinx.coroutines.CoroutineScope,
    repository: JualOrderRepository,
    sessionManager: SessionManager,
    snackbarHostState: SnackbarHostState,
    order: JualOrderHeadEntity
) {
    // For example, a blank status counts as OPEN. "terkirim" is upper-cased to "TERKIRIM", which
    // is not OPEN, so it counts as delivered. An OPEN order with a non-blank noTrx is also
    // delivered.
    val delivered = order.status.ifBlank { "OPEN" }.uppercase() != "OPEN" || !order.noTrx.isNullOrBlank()
    // Printing runs in the caller's scope, so leaving the screen cancels it; the delivered flag is
    // passed to printSalesOrder.
    scope.launch { printSalesOrder(repository, order, sessionManager, delivered, snackbarHostState) }
}

/**
 * Each handler forwards straight to the matching setter.
 */
private fun onSearchChange(searchDelegate: androidx.compose.runtime.MutableState<String>, value: String) { setSearch(searchDelegate, value) }
private fun onStatusFilterChange(statusFilterDelegate: androidx.compose.runtime.MutableState<String>, value: String) { setStatusFilter(statusFilterDelegate, value) }
private fun onFromDateChange(fromDateDelegate: androidx.compose.runtime.MutableState<String>, value: String) { setFromDate(fromDateDelegate, value) }
private fun onToDateChange(toDateDelegate: androidx.compose.runtime.MutableState<String>, value: String) { setToDate(toDateDelegate, value) }

/**
 * Search field bound to a MutableState, with a placeholder and tooltip naming order number,
 * customer and salesman as the searched fields.
 */
@Composable
private fun SearchField(
    searchDelegate: androidx.compose.runtime.MutableState<String>,
    modifier: Modifier
) {
    CustomInput(
        value = getSearch(searchDelegate),
        onValueChange = { onSearchChange(searchDelegate, it) },
        placeholder = "Cari No. SO / Pelanggan / Salesman",
        modifier = modifier,
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        tooltip = "Cari Sales Order berdasarkan nomor SO, kode/nama pelanggan, atau salesman"
    )
}

/**
 * Handlers for the sort key and the sort direction flag.
 */
private fun onUrutChange(urutDelegate: androidx.compose.runtime.MutableState<String>, value: String) { setUrut(urutDelegate, value) }
private fun onUrutNaikChange(urutNaikDelegate: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { setUrutNaik(urutNaikDelegate, value) }

/**
 * Sets both bounds to the given day, the same range the list view starts with.
 */
private fun onFromDateAndToDateToday(
    hariIni: String,
    fromDateDelegate: androidx.compose.runtime.MutableState<String>,
    toDateDelegate: androidx.compose.runtime.MutableState<String>
) {
    // Both dates are written one after the other; in the list view each write changes a
    // load-effect key.
    setFromDate(fromDateDelegate, hariIni)
    setToDate(toDateDelegate, hariIni)
}

// List item key, list content and delete confirmation action used by SalesOrderListView.
private fun salesOrderItemKey(it: JualOrderHeadEntity) = it.noOrder

// Fills the LazyColumn with one row per shown order, keyed by its order number.
private fun LazyListScope.salesOrderItems(
    listTampil: List<JualOrderHeadEntity>,
    currentOrderNo: String?,
    pakaiErp: Boolean,
    onPickOrder: (JualOrderHeadEntity) -> Unit,
    onFakturOrder: ((JualOrderHeadEntity) -> Unit)?,
    cetakPesanan: (JualOrderHeadEntity) -> Unit,
    pickOnly: Boolean,
    deleteTarget: MutableState<JualOrderHeadEntity?>
) {
    // The content is built once per call and then invoked with each item's scope and index.
    val isi = SalesOrderItemContent(
        listTampil, currentOrderNo.orEmpty(), pakaiErp, onPickOrder, onFakturOrder, cetakPesanan, pickOnly, deleteTarget,
    )
    // Keys are order numbers alone, so two rows with the same noOrder would break the LazyColumn's
    // unique-key rule.
    items(listTampil.size, key = { salesOrderItemKey(listTampil[it]) }) { index -> isi(this, index) }
}

/**
 * Closes the dialog by clearing the target before the delete coroutine starts. The repository
 * delete, snackbar and reload bump then run inside DeleteSalesOrderAction.
 */
private fun salesOrderConfirmDelete(
    scope: CoroutineScope,
    deleteTarget: MutableState<JualOrderHeadEntity?>,
    repository: JualOrderRepository,
    target: JualOrderHeadEntity,
    snackbarHostState: SnackbarHostState,
    reloadKey: MutableState<Int>
) {
    // Cleared first so the dialog disappears at once instead of staying open during the delete.
    deleteTarget.value = null
    // Launched in the given scope, so the delete is cancelled if that scope ends first.
    scope.launch {
        DeleteSalesOrderAction(repository, target, snackbarHostState, reloadKey)()
    }
}
