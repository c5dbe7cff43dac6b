package snr.keikopos.feature.tools

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.global.ButtonSize
import snr.keikopos.global.ButtonType
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomerIdButton
import snr.keikopos.global.ModernTab
import snr.keikopos.global.ModernTabItem
import snr.keikopos.ui2.theme.ErpTypography
import snr.keikopos.ui2.theme.rememberErpColors
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.sp
import snr.keikopos.global.BadgeBox
import snr.keikopos.theme.garisLembut
import snr.keikopos.theme.isianTegas
import snr.keikopos.theme.neonAqua
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import androidx.compose.material.icons.filled.Check
import snr.keikopos.global.CommonFilterChip

@Composable
fun ImportPreviewContent(
    summary: ImportSummary,
    onImport: (ImportSummary, ImportOptions) -> Unit,
    onDismiss: () -> Unit
) {
    // Flatten semua rows dari summary lama
    val allRows = remember {
        // This runs once for the life of this composable, so a different summary passed later is
        // not picked up. `distinct()` drops rows that appear in more than one group.
        summary.groups.flatMap { it.allRows }.distinct().toMutableList()
    }

    // State options & groups
    var options by remember { mutableStateOf(ImportOptions()) }
    // This seeds groups from the default options. The LaunchedEffect below runs on first
    // composition too and rebuilds the same value.
    var groups by remember {
        mutableStateOf(
            if (options.autoGabungVarian)
                ImportParser.groupRows(allRows)
            else
                allRows.mapIndexed { i, row ->
                    ImportGroup(i + 1, row, emptyList(), false)
                }.toMutableList()
        )
    }
    // State untuk dialog edit row
    var editingRow by remember { mutableStateOf<ImportRow?>(null) }
    // This index is shared by the desktop and mobile tab styles, and its range is 0 to 3.
    var selectedTab by remember { mutableStateOf(0) }

    // ─── Editable jenis items — inisialisasi dari summary
    
    // State untuk semua tipe data
    val erp = rememberErpColors()
    var jenisItems by remember { mutableStateOf(summary.jenisItems.toMutableList()) }
    val supplierItems = summary.supplierItems
    val customerTypeItems = summary.customerTypeItems

    // ─── Kumpulkan semua kode barang existing untuk anti-duplikasi ───────────
    val existingBarangKodes = remember {
        summary.groups.flatMap { it.allRows }
            .mapNotNull { it.existingKode }
            .toSet()
    }
    // Kode yang sudah terpakai di sesi ini
    var usedKodes by remember { mutableStateOf<Set<String>>(mutableSetOf()) }

    // Build jenis kode map untuk digunakan di barang groups
    val jenisKodeMap = remember(jenisItems) {
        // Keys are uppercased so jenis lookup ignores case. If two entries share a name after
        // uppercasing, the last one wins.
        jenisItems.associate { it.nama.uppercase() to it.kode }
    }

    // Generate kode per ImportGroup induk berdasarkan jenis + prefix ketegori
    val generatedKodes = remember(groups, jenisKodeMap, usedKodes) {
        groups.map { g ->
            val row = g.barangInduk
            // Re-gunakan logic importer agar konsisten
            row.existingKode ?: run {
                // An unknown jenis falls back to its first three uppercase letters padded with X.
                // For example, "Minuman" gives "MIN", "ab" gives "ABX" and an empty jenis gives
                // "XXX".
                val jenisKode = jenisKodeMap[row.jenis.uppercase()]
                    ?: row.jenis.uppercase().take(3).padEnd(3, 'X')
                // Hitung ulang urutan dari awal agar suffix selalu konsisten
                val used = usedKodes.toMutableSet()
                // Only groups before this one feed `used`. An earlier group that already has an
                // existing code is skipped and takes no generated code.
                groups.take(groups.indexOf(g)).forEach { prevG ->
                    val pr = prevG.barangInduk
                    if (pr.existingKode == null) {
                        val pjk = jenisKodeMap[pr.jenis.uppercase()]
                            ?: pr.jenis.uppercase().take(3).padEnd(3, 'X')
                        // Each replayed code is added to `used` before the next call, so later
                        // groups never get a code an earlier group already took.
                        used.add(ImportParser.generateKodeBarang(pjk, existingBarangKodes, used))
                    }
                }
                ImportParser.generateKodeBarang(jenisKode, existingBarangKodes, used)
            }
        }
    }

    // Re-group jika options berubah
    LaunchedEffect(options.autoGabungVarian) {
        // The groups are rebuilt from allRows, which the edit dialog never updates. Rows saved
        // through the dialog exist only in `groups`, and toggling this option replaces them.
        groups = if (options.autoGabungVarian)
            ImportParser.groupRows(allRows)
        else
            allRows.mapIndexed { i, row ->
                ImportGroup(i + 1, row, emptyList(), false)
            }.toMutableList()
    }

    // Summary yang update sesuai groups terkini
    val currentSummary = remember(groups) {
        // Only the groups and the counts derived from them are replaced. Every other field comes
        // from summary as given. mergedCount counts only merged groups that have no existing code.
        summary.copy(
            groups = groups,
            mergedCount = groups.count { it.barangInduk.existingKode == null && it.isMerged },
            existingCount = groups.count { it.barangInduk.existingKode != null },
            totalItems = groups.sumOf { it.totalItems }
        )
    }

    Column(modifier = Modifier.fillMaxWidth()) {
        // Header Card — pakai erp palette agar konsisten di dark/light mode
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // On desktop the erp palette and typography are used, and Material theme values are
            // used otherwise.
            Text(
                "Preview Import",
                color = if (CommonUiDimens.isDesktopLayoutActive()) erp.textPrimary else MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold, 
                style = if (CommonUiDimens.isDesktopLayoutActive()) ErpTypography.sectionHeader else MaterialTheme.typography.titleMedium
            )
            CustomIconButton(
                onClick = onDismiss,
                icon = Icons.Default.Close,
                size = 32.dp,
                padding = 4.dp,
                contentDescription = "Tutup",
                tooltip = "Tutup"
            )
        }

        // Options Bar
        OptionsBar(options) { options = it }

        // Summary Stats
        SummaryStats(currentSummary, jenisItems.size, supplierItems.size, customerTypeItems.size)

        // ── Tabs (Desktop vs Mobile Selector) ───────────────────────────────────
        if (CommonUiDimens.isDesktopLayoutActive()) {
            val tabItems = listOf(
                ModernTabItem(id = "0", title = "Barang", icon = Icons.Default.Inventory2),
                ModernTabItem(id = "1", title = "Jenis", icon = Icons.Default.Category),
                ModernTabItem(id = "2", title = "Supplier", icon = Icons.Default.Business),
                ModernTabItem(id = "3", title = "CustomerType", icon = Icons.Default.People)
            )
            // Tab ids are the numeric strings "0" to "3" and are parsed back with toInt. They must
            // stay numeric and line up with the `when` branches below.
            ModernTab(
                items = tabItems,
                selectedId = selectedTab.toString(),
                onSelect = { selectedTab = it.toInt() },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                isCentered = true
            )
        } else {
            // ── Mobile/Standard Tabs ────────────────────────────────────────────
            PrimaryTabRow(selectedTabIndex = selectedTab) {
                // Dynamic Tab Labels
                val tabLabels = listOf("Barang", "Jenis", "Supplier", "CustomerType")
                // These icons are indexed in step with tabLabels. Both lists must keep the same
                // length and order as the `when` branches.
                val tabIcons = listOf(Icons.Default.Inventory2, Icons.Default.Category, Icons.Default.Business, Icons.Default.People)
                tabLabels.forEachIndexed { index, title ->
                    Tab(
                        selected = selectedTab == index,
                        onClick = { selectedTab = index },
                        text = { Text(title) },
                        icon = { Icon(tabIcons[index], contentDescription = null, modifier = Modifier.size(18.dp)) }
                    )
                }
            }
        }

        // ── Tab Content (Unified) ──────────────────────────────────────────────
        when (selectedTab) {
            0 -> { // Barang Tab
                // Barang List
                LazyColumn(
                    modifier = Modifier
                        .weight(1f, fill = false) // Agar Surface di bawah tetap muncul
                        .heightIn(max = 400.dp)
                        .padding(horizontal = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing),
                    contentPadding = PaddingValues(vertical = 8.dp)
                ) {
                    groups.forEachIndexed { idx, group ->
                        val generatedKodeBarang = generatedKodes.getOrElse(idx) { group.barangInduk.namaBarang.take(3) }
                        // The key comes from name and price rather than position. Editing either
                        // of them gives the card a new key.
                        item(key = "group_${group.barangInduk.namaBarang}_${group.barangInduk.harga}") {
                            ImportGroupCard(
                                group = group,
                                generatedKodeBarang = generatedKodeBarang,
                                onEditRow = { row -> editingRow = row }
                            )
                        }
                    }
                }
            }
            1 -> { // Jenis Tab — Jenis Barang
                LazyColumn(
                    modifier = Modifier.weight(1f, fill = false).heightIn(max = 400.dp).padding(horizontal = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing),
                    contentPadding = PaddingValues(vertical = 8.dp)
                ) {
                    item("jenis_list") {
                        // Delete and rename compare by identity, so entries with equal values are
                        // handled separately. Changing jenisItems rebuilds jenisKodeMap, which
                        // regenerates the barang codes.
                        CategoryTabCard(
                            title         = "Jenis",
                            items         = jenisItems,
                            erp           = erp,
                            onDelete      = { jenisItems = jenisItems.filterNot { x -> x === it }.toMutableList() },
                            onUpdate      = { old, new -> jenisItems = jenisItems.map { x -> if (x === old) x.copy(nama = new) else x }.toMutableList() },
                            addLabel      = "Tambah Jenis...",
                            onAdd         = { newVal -> jenisItems = (jenisItems + JenisPreviewItem(10, newVal)).toMutableList() },
                            getLabel      = { it.nama.uppercase() },
                            getSub        = { null }
                        )
                    }
                }
            }
            // Supplier and customer type lists are read straight from summary and get no edit
            // callbacks.
            2 -> { // Supplier Tab — Kategori Supplier
                LazyColumn(
                    modifier = Modifier.weight(1f, fill = false).heightIn(max = 400.dp).padding(horizontal = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing),
                    contentPadding = PaddingValues(vertical = 8.dp)
                ) {
                    item("supplier_list") {
                        CategoryTabCard(
                            title    = "Supplier",
                            items    = supplierItems,
                            erp      = erp
                        )
                    }
                }
            }
            3 -> { // CustomerType Tab — Kategori CustomerType
                LazyColumn(
                    modifier = Modifier.weight(1f, fill = false).heightIn(max = 400.dp).padding(horizontal = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing),
                    contentPadding = PaddingValues(vertical = 8.dp)
                ) {
                    item("customerType_list") {
                        CategoryTabCard(
                            title    = "CustomerType",
                            items    = customerTypeItems,
                            erp      = erp
                        )
                    }
                }
            }
        }

        // ── Footer konfirmasi ──
        Surface(
            modifier             = Modifier.fillMaxWidth(),
            color                = if (CommonUiDimens.isDesktopLayoutActive()) erp.bgSurface else MaterialTheme.colorScheme.surface,
            shadowElevation      = if (CommonUiDimens.isDesktopLayoutActive()) 0.dp else 8.dp,
            border               = if (CommonUiDimens.isDesktopLayoutActive()) BorderStroke(1.dp, erp.borderSubtle) else null
        ) {
            Row(
                modifier = Modifier.padding(CommonUiDimens.spacing16),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacing12)
            ) {
                CustomerIdButton(
                    text       = "Batal",
                    onClick    = onDismiss,
                    type       = ButtonType.SECONDARY,
                    size       = ButtonSize.MEDIUM,
                    modifier   = Modifier.weight(1f)
                )
                CustomerIdButton(
                    text = "Konfirmasi Import",
                    onClick = { onImport(currentSummary, options) },
                    type = ButtonType.PRIMARY,
                    size = ButtonSize.MEDIUM,
                    leadingIcon = Icons.Default.CheckCircle,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }

    // ── Dialog Edit Row ───────────────────────────────────────────────────
    editingRow?.let { rowToEdit ->
        EditRowDialog(
            row = rowToEdit,
            onDismiss = { editingRow = null },
            onSave = { updated ->
                // Ganti row yang diedit di dalam groups
                groups = groups.map { g ->
                    if (g.barangInduk === rowToEdit)
                        // Matching uses identity, so only the exact row instance opened in the
                        // dialog is replaced. Every other group is still copied.
                        g.copy(barangInduk = updated)
                    else g.copy(
                        varian = g.varian.map { v ->
                            if (v === rowToEdit) updated else v
                        }
                    )
                }.toMutableList()
                editingRow = null
            }
        )
    }
}

/**
 * This bar keeps no state of its own. The chips only show what the caller passes and report
 * changes through onOptionsChange, so a toggle sticks only once the caller stores the new options
 * and passes them back.
 */
@Composable
private fun OptionsBar(
    options: ImportOptions,
    onOptionsChange: (ImportOptions) -> Unit
) {
    val erp = rememberErpColors()
    // Desktop layout takes its fill and border from the ERP palette; other layouts derive them
    // from the Material surfaceVariant and outline colours through isianTegas and garisLembut.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        shape = RoundedCornerShape(CommonUiDimens.cornerMd),
        color = if (CommonUiDimens.isDesktopLayoutActive()) erp.bgElevated else isianTegas(MaterialTheme.colorScheme.surfaceVariant),
        border = BorderStroke(1.dp, if (CommonUiDimens.isDesktopLayoutActive()) erp.borderSubtle else garisLembut(MaterialTheme.colorScheme.outline))
    ) {
        Row(
            modifier = Modifier
                .padding(8.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each chip builds its new value from the options passed in on this composition, flipping
            // one flag and keeping the rest. A second tap before the caller recomposes therefore
            // starts from the same old options.
            CommonFilterChip(
                text = "Auto Kode",
                selected = options.autoKode,
                onClick = { onOptionsChange(options.copy(autoKode = !options.autoKode)) },
                textFontSize = 11.sp,
                leadingIcon = {
                    Icon(
                        imageVector = if (options.autoKode) Icons.Default.Check else Icons.Default.Close,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                }
            )
            // The icon has a null contentDescription because the chip text already labels it. Check or
            // Close shows the flag's value even when the chip is unselected.
            CommonFilterChip(
                text = "Auto Jenis",
                selected = options.autoTambahJenis,
                onClick = { onOptionsChange(options.copy(autoTambahJenis = !options.autoTambahJenis)) },
                textFontSize = 11.sp,
                leadingIcon = {
                    Icon(
                        imageVector = if (options.autoTambahJenis) Icons.Default.Check else Icons.Default.Close,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                }
            )
            CommonFilterChip(
                text = "Auto Gabung",
                selected = options.autoGabungVarian,
                onClick = { onOptionsChange(options.copy(autoGabungVarian = !options.autoGabungVarian)) },
                textFontSize = 11.sp,
                leadingIcon = {
                    Icon(
                        imageVector = if (options.autoGabungVarian) Icons.Default.Check else Icons.Default.Close,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                }
            )
            CommonFilterChip(
                text = "Auto Supplier",
                selected = options.autoTambahSupplier,
                onClick = { onOptionsChange(options.copy(autoTambahSupplier = !options.autoTambahSupplier)) },
                textFontSize = 11.sp,
                leadingIcon = {
                    Icon(
                        imageVector = if (options.autoTambahSupplier) Icons.Default.Check else Icons.Default.Close,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                }
            )
            CommonFilterChip(
                text = "Auto Tipe",
                selected = options.autoTambahCustomerType,
                onClick = { onOptionsChange(options.copy(autoTambahCustomerType = !options.autoTambahCustomerType)) },
                textFontSize = 11.sp,
                leadingIcon = {
                    Icon(
                        imageVector = if (options.autoTambahCustomerType) Icons.Default.Check else Icons.Default.Close,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                }
            )
        }
    }
}

/**
 * The three extra counts default to 0, so a caller that leaves one out gets no badge for it.
 */
@Composable
private fun SummaryStats(
    summary: ImportSummary,
    jenisCount: Int = 0,
    supplierCount: Int = 0,
    customerTypeCount: Int = 0
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The row-count badge is always shown, even at 0 rows, so the row never renders empty.
        BadgeBox("${summary.totalRows} baris", MaterialTheme.colorScheme.outline, fontSize = 10.sp)
        // Every other badge appears only when its count is above zero, so zero or negative counts
        // stay hidden.
        if (summary.duplicatesRemoved > 0) {
            BadgeBox("${summary.duplicatesRemoved} duplikat dihapus", MaterialTheme.colorScheme.error, fontSize = 10.sp)
        }
        if (summary.newBarangCount > 0) {
            BadgeBox("${summary.newBarangCount} baru", MaterialTheme.colorScheme.primary, fontSize = 10.sp)
        }
        if (summary.existingBarangCount > 0) {
            BadgeBox("${summary.existingBarangCount} ada", MaterialTheme.colorScheme.secondary, fontSize = 10.sp)
        }
        if (jenisCount > 0) {
            BadgeBox("$jenisCount jenis", MaterialTheme.colorScheme.tertiary, fontSize = 10.sp)
        }
        if (supplierCount > 0) {
            BadgeBox("$supplierCount supplier", neonAqua, fontSize = 10.sp)
        }
        if (customerTypeCount > 0) {
            BadgeBox("$customerTypeCount customer type", MaterialTheme.colorScheme.tertiary, fontSize = 10.sp)
        }
    }
}

// Card content and dialog fields are drawn by:
// @Composable private fun editRowDialogContent(kodeState: MutableState<String>, namaState: MutableState<String>, jenisState: MutableState<String>, satuanState: MutableState<String>, hppState: MutableState<String>, hargaState: MutableState<String>, stokState: MutableState<String>)
// @Composable private fun groupCardContent(group: ImportGroup, onEditRow: (ImportRow) -> Unit, onToggleMerge: (ImportGroup) -> Unit, onDeleteRow: (ImportRow) -> Unit, generatedKode: String, onVarianNameChange: (ImportGroup, String) -> Unit)
@Composable
fun GroupCard(
    group: ImportGroup,
    onToggleMerge: (ImportGroup) -> Unit,
    onDeleteRow: (ImportRow) -> Unit,
    onEditRow: (ImportRow) -> Unit,
    onVarianNameChange: (ImportGroup, String) -> Unit,
    generatedKode: String = ""
) {
    val erp = rememberErpColors()
    // A merged group gets a faint primary-coloured border, other groups a faint outline border.
    val borderColor = if (group.isMerged) MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)
                      else MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)

    androidx.compose.material3.Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(CommonUiDimens.cornerMd),
        color = if (CommonUiDimens.isDesktopLayoutActive) erp.bgElevated
                else isianTegas(MaterialTheme.colorScheme.surfaceVariant),
        border = BorderStroke(1.dp, borderColor)
    ) {
        groupCardContent(group, onEditRow, onToggleMerge, onDeleteRow, generatedKode, onVarianNameChange)
    }
}

// ─────────────────────────────────────────────────────────────
// EDIT ROW DIALOG
// ─────────────────────────────────────────────────────────────

@Composable
private fun EditRowDialog(
    row: ImportRow,
    onDismiss: () -> Unit,
    onSave: (ImportRow) -> Unit
) {
    // State is seeded from row only on first composition; a different row passed to the same
    // dialog instance keeps the old field values.
    val kodeState = remember { mutableStateOf(row.kode) }
    val namaState = remember { mutableStateOf(row.nama) }
    val jenisState = remember { mutableStateOf(row.jenis) }
    val satuanState = remember { mutableStateOf(row.satuan) }
    // Zero or negative amounts open as an empty field rather than "0.0", and blank or unparsable
    // text saves back as 0.0.
    val hppState = remember { mutableStateOf(if (row.hpp > 0) row.hpp.toString() else "") }
    val hargaState = remember { mutableStateOf(if (row.harga > 0) row.harga.toString() else "") }
    val stokState = remember { mutableStateOf(if (row.stok > 0) row.stok.toString() else "") }

    // Confirm copies the row, so fields not edited here keep their values, and onSave receives a
    // new instance.
    CustomDialog(
        title = "Edit Baris",
        onConfirm = {
            onSave(row.copy(
                kode = kodeState.value,
                nama = namaState.value,
                jenis = jenisState.value,
                satuan = satuanState.value,
                hpp = hppState.value.toDoubleOrNull() ?: 0.0,
                harga = hargaState.value.toDoubleOrNull() ?: 0.0,
                stok = stokState.value.toDoubleOrNull() ?: 0.0
            ))
        },
        onDismiss = onDismiss,
        confirmText = "SIMPAN",
        dismissText = "BATAL",
        buttonCount = 2,
        type = DialogType.INFO
    ) {
        editRowDialogContent(kodeState, namaState, jenisState, satuanState, hppState, hargaState, stokState)
    }
}

private fun formatThousandSeparator(num: Double): String {
    // Groups digits with the default locale's separator and rounds away decimals, e.g. 1234567.8
    // gives "1,234,568" in an English locale.
    return String.format("%,.0f", num)
}
