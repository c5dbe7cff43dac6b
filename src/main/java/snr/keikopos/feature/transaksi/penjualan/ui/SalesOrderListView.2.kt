package snr.keikopos.feature.transaksi.penjualan.ui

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
import snr.keikopos.db.entities.JualOrderHeadEntity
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
    val pickOnly = mode == SalesOrderListMode.PICK_OPEN
    // Panel filter ERP hanya untuk layout desktop di luar mode pemilih.
    val pakaiErp = CommonUiDimens.isDesktopLayoutActive() && !pickOnly
    val isWide = CommonUiDimens.isWideScreen()
    val sessionManager: SessionManager = LocalSessionManager.current
    val repository = remember { RepositoryHelper.getJualOrderRepository() }
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    val ordersState = remember { mutableStateOf<List<JualOrderHeadEntity>>(emptyList()) }
    val isLoadingState = remember { mutableStateOf(true) }
    // Filter status mulai dari OPEN dan rentang tanggal dari HARI INI; filter diterapkan lewat
    // query repository.
    val searchState = remember { mutableStateOf("") }
    // Filters start at status OPEN and today's date for both bounds, so the first load shows only
    // today's open orders.
    val statusFilterState = remember { mutableStateOf("OPEN") }
    // Remembered once, so the default range stays on the day the view first composed even if the
    // date rolls over while it is open.
    val hariIni = remember { soHariIni() }
    val fromDateState = remember { mutableStateOf(hariIni) }
    val toDateState = remember { mutableStateOf(hariIni) }
    // Dinaikkan untuk memaksa muat ulang walau filter tidak berubah.
    val reloadKeyState = remember { mutableStateOf(0) }
    val printHtmlState = remember { mutableStateOf<String?>(null) }
    val deleteTargetState = remember { mutableStateOf<JualOrderHeadEntity?>(null) }
    val urutState = remember { mutableStateOf("noOrder") }
    val urutNaikState = remember { mutableStateOf(false) }

    val terminalIdUrut = SessionManager.getInstance().getTerminalId()
    // Sorting runs on every recomposition from the current sort field and direction; ordersState
    // itself keeps repository order, so the footer count and total do not depend on it.
    val listTampil = urutkanRiwayat(
        ordersState.value,
        urutState.value,
        urutNaikState.value,
        pembandingSo(terminalIdUrut),
    )

    // Bumping the reload key on each signal refetches with the current filters.
    LaunchedEffectIsyarat {
        reloadKeyState.value = reloadKeyState.value + 1
    }

    // Each key change restarts this effect and cancels any load still running, so only the newest
    // filter set writes ordersState. reloadKeyState is a key so a reload can be forced while every
    // filter stays the same.
    LaunchedEffect(
        searchState.value,
        statusFilterState.value,
        fromDateState.value,
        toDateState.value,
        reloadKeyState.value,
    ) {
        isLoadingState.value = true
        val search = searchState.value.trim()
        val from = fromDateState.value.ifBlank { "2000-01-01" }
        // The end date goes through batasAkhirTanggalSo so the upper bound covers the whole chosen
        // day; a blank end date falls back to 2999-12-31, so clearing both dates queries every
        // order on record.
        val to = toDateState.value.ifBlank { "2999-12-31" }.batasAkhirTanggalSo()
        // In picker mode the query is pinned to OPEN whatever the dropdown says; otherwise "Semua"
        // maps to a null status so the repository applies no status filter.
        val statusForQuery = if (pickOnly) "OPEN" else statusFilterState.value.takeIf { it != "Semua" }
        // onlyOpen is sent alongside the status, so choosing OPEN in the dropdown and picker mode
        // produce the same query.
        val onlyOpen = pickOnly || statusFilterState.value == "OPEN"
        // A failed load leaves an empty list rather than stale rows from the previous filter, and
        // the snackbar suspends here until it is dismissed or times out, so isLoadingState only
        // turns false after that.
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
            snackbarHostState.showSnackbar("Gagal memuat daftar Sales Order: ${e.message}")
            emptyList()
        }
        isLoadingState.value = false
        // The count reported is the size after the repository filter and search, before sorting;
        // sorting never changes it.
        onResultCountChange?.invoke(ordersState.value.size)
    }

    // A caller-supplied message always wins; otherwise an active search is named first, then
    // picker mode gets the OPEN-specific hint.
    val isEmptyMessage = emptyMessage ?: if (searchState.value.isNotBlank()) {
        "Tidak ada Sales Order yang cocok dengan pencarian \"${searchState.value}\"."
    } else if (pickOnly) {
        "Belum ada Sales Order berstatus OPEN pada filter ini. Buat SO lebih dulu lewat layar Sales Order (menu Transaksi), atau tekan SEMUA TANGGAL."
    } else {
        "Tidak ada Sales Order pada filter ini. Buat SO baru lewat layar Sales Order (menu Transaksi), atau tekan SEMUA TANGGAL."
    }

    // Remembered against scope, repository and session so the same lambda is passed to every row
    // until one of them changes. The trailing Unit makes the lambda return Unit instead of the
    // launched Job.
    val cetakPesanan = remember(scope, repository, sessionManager) {
        { entity: JualOrderHeadEntity ->
            scope.launch {
                try {
                    val detailOrder = repository.getDetails(entity.noOrder)
                    // An app name that is blank falls back to the default label on the printout.
                    val namaApp = sessionManager.getAppName().ifBlank { "Aplikasi Kasir" }
                    val html = generateInvoiceHtml(namaApp, mapOf("order" to entity, "detail" to detailOrder))
                    cetakHtml(html)
                } catch (e: Exception) {
                    // Any failure while loading details, building the HTML or printing surfaces as
                    // a snackbar instead of escaping the coroutine.
                    snackbarHostState.showSnackbar("Gagal cetak pesanan: ${e.message}")
                }
            }
            Unit
        }
    }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxSize().padding(contentPadding),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
        ) {
            if (pakaiErp) {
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
                        // Clearing every filter and bumping the reload key forces a refetch even
                        // when the filters were already cleared.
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

            if (currentOrderNo.isNotBlank()) {
                Text(
                    "Dokumen aktif: $currentOrderNo — aksi Hapus disembunyikan untuk baris ini.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }

            if (isLoadingState.value) {
                // Loading, empty and list states each take the remaining height with weight(1f),
                // so the footer stays pinned at the bottom.
                Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
                    Text(
                        "Memuat…",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            } else if (ordersState.value.isEmpty()) {
                Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
                    SalesOrderEmptyState(isEmptyMessage)
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs),
                ) {
                    items(
                        items = listTampil,
                        key = { it.uuid.ifBlank { it.noOrder } },
                    ) { row ->
                        val destinasi = routeSalesOrderDaftar(row)
                        val rowDipilih = sisipkanCommonItemDaftar(
                            bisaDipilih = aksiSalesOrderTersedia(destinasi, aksiPilih = !pickOnly && row.orderStatus != ORDER_STATUS_BATAL),
                            isDipilih = row.noOrder == currentOrderNo,
                            separatorType = DividerType.DIALOG,
                            modifier = Modifier.fillMaxWidth(),
                            onKlik = {
                        // Klik baris = buka halaman Sales Order sesuai status dokumen.
                        when (destinasi) {
                            // Rows that route to FAKTURKAN use onFakturOrder when given and fall
                            // back to onPickOrder, so callers without an invoicing handler still
                            // get the row.
                            SalesOrderDestination.FAKTURKAN -> (onFakturOrder ?: onPickOrder)(row)
                            SalesOrderDestination.ENTRI_ORDER -> onPickOrder(row)
                            // Detail-only rows do nothing on click.
                            SalesOrderDestination.DETAIL_ONLY -> Unit
                        }
                    },
                            onAksiTambahan = {
                        // Shortcut kerja cepat per status.
                        when (destinasi) {
                            SalesOrderDestination.FAKTURKAN -> {
                                // The extra action prints only for rows that route to FAKTURKAN;
                                // other routes ignore it.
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
                            onHapusClick = if (pakaiErp || row.orderStatus == ORDER_STATUS_BATAL || row.noOrder == currentOrderNo)
                                null else ({ deleteTargetState.value = row }),
                        )
                    },
                        )
                        rowDipilih.Render()
                    }
                }
            }

            HorizontalDivider(
                color = garisLembut(MaterialTheme.colorScheme.outline),
            )
            // ── Footer ringkas ──
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = if (pickOnly) "${ordersState.value.size} Sales Order OPEN" else "${ordersState.value.size} Sales Order",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.weight(1f))
                Text(
                    text = "Total ${ordersState.value.sumOf { it.total }.formatCurrency()}",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // The snackbar host sits inside the outer Box so messages overlay the bottom of the list
        // instead of taking layout space.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(CommonUiDimens.spacingMd),
        )
    }

    // The report viewer is composed outside the Box so it is not clipped by the list layout.
    printHtmlState.value?.let { html ->
        ReportViewer(htmlContent = html, onClose = { printHtmlState.value = null })
    }

    deleteTargetState.value?.let { target ->
        CustomDialog(
            title = "Hapus Sales Order?",
            message = "Sales Order ${target.noOrder} (${target.total.formatCurrency()}) akan dihapus. Stok, HPP, dan jurnal tidak terpengaruh karena pesanan belum difakturkan.",
            type = DialogType.WARNING,
            onConfirm = {
                scope.launch {
                    try {
                        // Delete runs in the composition scope; on success the reload key is
                        // bumped so the list refetches without the removed order.
                        repository.deleteOrder(target.noOrder)
                        snackbarHostState.showSnackbar("Sales Order ${target.noOrder} dihapus.")
                        reloadKeyState.value += 1
                    } catch (e: Exception) {
                        snackbarHostState.showSnackbar("Gagal menghapus Sales Order: ${e.message}")
                    } finally {
                        // The dialog closes in finally, so it is dismissed whether the delete
                        // succeeded or failed.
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
    // "Semua" is the option the load effect treats as no status filter; other labels are passed to
    // the repository as they are.
    val statusOptions = remember { listOf("OPEN", "FAKTUR OPEN", "CLOSE", "BATAL", "Semua") }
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
            AppTextField(
                value = search,
                onValueChange = onSearchChange,
                modifier = Modifier.weight(1f),
                leadingIcon = AppIcons.SEARCH,
                errorText = search,
                isError = search
                    .isBlank(),
            )
            AppCompactDropdown(
                value = statusFilter,
                options = statusOptions,
                onSelect = onStatusChange,
                modifier = Modifier.width(120.dp),
            )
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
            AppInlineDateField(
                value = toDate,
                onValueChange = onToChange,
                modifier = Modifier.width(140.dp),
            )
            // Apply only forces a reload; filter values are already live in state as they are
            // typed.
            AppCompactButton(
                text = "Terapkan",
                onClick = onReset,
                variant = AppButtonVariant.PRIMARY,
                icon = AppIcons.SEARCH,
            )
            // Clears search, status and both dates, then reloads, which widens the query to all
            // dates and statuses.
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
            // The weighted spacer pushes the new-order button to the far right only when that
            // button is shown.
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
 * Compact filter bar for non-ERP layouts; it has no apply button because every change to its
 * values already retriggers the load.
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
    val statusOptions = remember { listOf("OPEN", "FAKTUR OPEN", "CLOSE", "BATAL", "Semua") }
    // Widescreen → SATU baris sejajar; sempit → wrap dua baris supaya tidak terpotong.
    fun clearFilters() {
        onSearchChange("")
        onStatusChange("Semua")
        onFromChange("")
        onToChange("")
    }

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
                isError = search
                    .isBlank(),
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
            AppSecondaryButton(text = "BERSIHKAN", icon = AppIcons.FILTER_OFF, onClick = ::clearFilters)
        }
    } else {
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
                isError = search
                    .isBlank(),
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
    // A blank status is shown and coloured as OPEN.
    val status = order.orderStatus.ifBlank { ORDER_STATUS_OPEN }
    val warnaAksen = salesOrderStatusColor(status)
    // Density is read here so the corner radius can be converted to pixels for drawing inside
    // drawBehind.
    val d = remember { LocalDensity }.current
    val radiusKartuPx = with(d) { CommonUiDimens.spacingXXs.toPx() }

    // The status colour is drawn behind the rounded background, so the strip shows as a left-edge
    // accent beneath the card surface.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind {
            // Aksen berwarna status di sisi kiri kartu.
            val lebarAksen = size.height.coerceAtLeast(1f)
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
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(start = spasiStrip), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(top = 1.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                // The thumbnail slot is skipped entirely for a null or blank path, so the text
                // column shifts left.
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
                        Text(
                        text = order.customerName.ifBlank { "Umum" },
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Blank order numbers and dates are dropped so the subtitle never shows empty
                    // separators; the quantity part is always present.
                    val subtitle = listOfNotNull(
                        order.noOrder.takeIf { it.isNotBlank() },
                        order.orderDate?.formatTanggal()?.takeIf { it.isNotBlank() },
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
                    Text(
                        text = order.total.formatCurrency(),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold,
                    )
                    StatusBadge(
            label = status,
            containerColor = warnaAksen,
            contentColor = legibleOn(warnaAksen),
            icon = salesOrderStatusIcon(status),
            compact = true,
        )
                    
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
                            // A spacer text separates the two actions only when both are shown.
                            if (onCetakClick != null) {
                                Text(
                                    text = " ",
                                    color = MaterialTheme.colorScheme.outline,
                                    style = MaterialTheme.typography.labelSmall,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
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
