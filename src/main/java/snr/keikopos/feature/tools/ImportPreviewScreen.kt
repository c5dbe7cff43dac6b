/*
 * Shows an editable preview of a parsed import before it is committed. The rows in an
 * ImportSummary are regrouped into ImportGroup cards, jenis entries can be renamed, added or
 * removed, and supplier and customer type lists are shown read-only. ImportPreviewContent owns all
 * the list state: options, groups, jenisItems, the row being edited and the selected tab. It
 * passes callbacks down to GroupCard, CategoryTabCard and EditRowDialog, which report changes back
 * by object identity and hold no list state of their own. Item codes and the updated summary are
 * recomputed through remember keys whenever groups or jenis change, and "Konfirmasi Import" hands
 * the rebuilt summary and the current options to onImport.
 */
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.MutableState
import snr.keikopos.global.CustomInput
import snr.keikopos.ui2.theme.ErpColorPalette

/**
 * Builds the whole preview. Rows start from summary and after that live only in groups. Each edit
 * replaces groups with a new list, so values keyed on it (generatedKodes, currentSummary)
 * recompute. Nothing is sent out until the confirm button is pressed. onDismiss is called by both
 * the close icon and "Batal", and neither passes any edited data back.
 */
@Composable
fun ImportPreviewContent(
    summary: ImportSummary,
    onImport: (ImportSummary, ImportOptions) -> Unit,
    onDismiss: () -> Unit
) {
    // Flatten semua rows dari summary lama
    val allRows = remember {
        // remember has no key, so this list is built once from the summary given on first
        // composition; a different summary passed later does not reset it. distinct() drops rows
        // that are equal by value, so two identical rows in different groups become one.
        summary.groups.flatMap { it.allRows }.distinct().toMutableList()
    }

    // State options & groups
    var options by remember { mutableStateOf(ImportOptions()) }
    // The initial grouping follows the default ImportOptions. With merging off, each row becomes
    // its own group numbered from 1, with no variants and not merged. The LaunchedEffect below
    // rebuilds this list as soon as it first runs.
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
    // Index of the visible tab, 0 to 3, matching the when branches below: Barang, Jenis, Supplier,
    // CustomerType. Both tab selectors read and write this same value.
    var selectedTab by remember { mutableStateOf(0) }

    // ─── Editable jenis items — inisialisasi dari summary
    
    // State untuk semua tipe data
    val erp = rememberErpColors()
    // The only category list that can be edited on this screen. Deletes and renames find their
    // entry by reference.
    var jenisItems by remember { mutableStateOf(summary.jenisItems.toMutableList()) }
    // These two lists stay fixed for the life of the screen; they are shown read-only in their
    // tabs and counted in SummaryStats.
    val supplierItems = summary.supplierItems
    val customerTypeItems = summary.customerTypeItems

    // ─── Kumpulkan semua kode barang existing untuk anti-duplikasi ───────────
    val existingBarangKodes = remember {
        // Codes that already exist: those of rows that matched an existing item, plus
        // summary.kodeBarangAda. This set is passed to every ImportParser.generateKodeBarang call
        // below. It is built once, like allRows.
        summary.groups.flatMap { it.allRows }
            .mapNotNull { it.existingKode }
            .toSet() + summary.kodeBarangAda
    }
    // Kode yang sudah terpakai di sesi ini
    var usedKodes by remember { mutableStateOf<Set<String>>(mutableSetOf()) }

    // Build jenis kode map untuk digunakan di barang groups
    val jenisKodeMap = remember(jenisItems) {
        // Keys are upper-cased jenis names, so lookup ignores case: a row whose jenis is "Kaos"
        // finds an entry named "kaos". When two entries share a name that differs only in case,
        // associate keeps the later one.
        jenisItems.associate { it.nama.uppercase() to it.kode }
    }

    // Generate kode per ImportGroup induk berdasarkan jenis + prefix ketegori
    val generatedKodes = remember(groups, jenisKodeMap, usedKodes) {
        // One code per group, in the same order as groups, so the Barang list reads each code by
        // position. A group whose induk row has an existingKode keeps that code; otherwise a code
        // is generated. The list is recomputed when groups, jenis entries or usedKodes change, so
        // editing a jenis or deleting a group can shift the codes of later groups.
        groups.map { g ->
            val row = g.barangInduk
            // Re-gunakan logic importer agar konsisten
            row.existingKode ?: run {
                // Prefix for the code: the kode of the matching jenis entry, or else the first
                // three letters of the upper-cased jenis padded with 'X'. For example, jenis
                // "Kemeja" with no entry gives "KEM", "ab" gives "ABX" and a blank jenis gives
                // "XXX".
                val jenisKode = jenisKodeMap[row.jenis.uppercase()]
                    ?: row.jenis.uppercase().take(3).padEnd(3, 'X')
                // Hitung ulang urutan dari awal agar suffix selalu konsisten
                val used = usedKodes.toMutableSet()
                // Replays code generation for every earlier group without an existing code, in
                // list order, and adds each result to used. The call for this group then sees the
                // codes already given to the groups before it. This makes a group's code depend on
                // its position, so deleting an earlier new group changes the codes after it. The
                // work grows with the square of the number of groups.
                groups.take(groups.indexOf(g)).forEach { prevG ->
                    val pr = prevG.barangInduk
                    // Groups that matched an existing item take no generated code, so they add
                    // nothing to used.
                    if (pr.existingKode == null) {
                        // Same prefix rule as for the current group, applied to the earlier row's
                        // jenis.
                        val pjk = jenisKodeMap[pr.jenis.uppercase()]
                            ?: pr.jenis.uppercase().take(3).padEnd(3, 'X')
                        // Each generated code goes into used before the next call. The next
                        // earlier group, and finally the current one, are therefore generated with
                        // it already taken.
                        used.add(ImportParser.generateKodeBarang(pjk, existingBarangKodes, used))
                    }
                }
                // Final code for this group, generated with all existing codes and the codes of
                // all earlier new groups in view.
                ImportParser.generateKodeBarang(jenisKode, existingBarangKodes, used)
            }
        }
    }

    // Re-group jika options berubah
    LaunchedEffect(options.autoGabungVarian) {
        // The groups are rebuilt from the rows currently in `groups`, so rows edited or deleted
        // through the dialog and the cards carry over when this option is toggled.
        val currentRows = groups.flatMap { it.allRows }.distinct().toMutableList()
        // This effect is keyed on the merge option only, so toggling the other options never
        // regroups. With merging on, ImportParser.groupRows decides the grouping. With it off,
        // every row, variants included, becomes a single unmerged group, renumbered from 1 in its
        // current order.
        groups = if (options.autoGabungVarian)
            ImportParser.groupRows(currentRows)
        else
            currentRows.mapIndexed { i, row ->
                ImportGroup(i + 1, row, emptyList(), false)
            }.toMutableList()
    }

    // Summary yang update sesuai groups terkini
    val currentSummary = remember(groups, jenisItems) {
        // Only the groups, the edited jenis list and the counts derived from the groups are
        // replaced. Every other field comes from summary as given.
        summary.copy(
            groups = groups,
            newBarangCount = groups.count { it.barangInduk.existingKode == null },
            existingBarangCount = groups.count { it.barangInduk.existingKode != null },
            jenisItems = jenisItems
        )
    }

    // Lays out, top to bottom, the header, options, stats, tab selector, the content of the chosen
    // tab and the footer. The edit dialog is composed outside this column, after it.
    Column(modifier = Modifier.fillMaxWidth()) {
        // Header Card — pakai erp palette agar konsisten di dark/light mode
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The title uses the erp palette and typography on the desktop layout and Material
            // theme values otherwise. The same desktop/Material split is used throughout this
            // file.
            Text(
                "Preview Import",
                color = if (CommonUiDimens.isDesktopLayoutActive()) erp.textPrimary else MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold, 
                style = if (CommonUiDimens.isDesktopLayoutActive()) ErpTypography.sectionHeader else MaterialTheme.typography.titleMedium
            )
            // Closing here drops all edits, the same as "Batal" in the footer.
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
            // The ids must be the tab indices as text. onSelect turns the chosen id back into a
            // number with toInt(), and an id that is not a number would throw when selected.
            val tabItems = listOf(
                ModernTabItem(id = "0", title = "Barang", icon = Icons.Default.Inventory2),
                ModernTabItem(id = "1", title = "Jenis", icon = Icons.Default.Category),
                ModernTabItem(id = "2", title = "Supplier", icon = Icons.Default.Business),
                ModernTabItem(id = "3", title = "CustomerType", icon = Icons.Default.People)
            )
            ModernTab(
                items = tabItems,
                selectedKey = selectedTab.toString(),
                onSelect = { selectedTab = it.toInt() },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                equalWeight = true
            )
        } else {
            // ── Mobile/Standard Tabs ────────────────────────────────────────────
            PrimaryTabRow(selectedTabIndex = selectedTab) {
                // Dynamic Tab Labels
                val tabLabels = listOf("Barang", "Jenis", "Supplier", "CustomerType")
                // Icons are looked up by the label's index, so the two lists must stay the same
                // length and in the same order.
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
            // Barang tab: one card per group, read from the live groups list. Every callback below
            // replaces groups with a new list rather than changing it in place.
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
                    // Items are added in a plain loop over groups, so idx matches the position in
                    // generatedKodes. getOrElse falls back to the first three letters of the induk
                    // name if the code list is ever shorter.
                    groups.forEachIndexed { idx, group ->
                        val generatedKodeBarang = generatedKodes.getOrElse(idx) { group.barangInduk.nama.take(3) }
                        // The key comes from position, name and price. Editing either of the
                        // latter two gives the card a new key.
                        item(key = "group_${idx}_${group.barangInduk.nama}_${group.barangInduk.harga}") {
                            // The callbacks compare by reference (===), so only the exact object
                            // shown on the card is toggled, renamed or removed, even if another
                            // group or row is equal in value. The code shown is the generated one
                            // when Auto Kode is on; otherwise it is the existing code or, failing
                            // that, the row's own kode.
                            GroupCard(
                                group = group,
                                onToggleMerge = { g -> groups = groups.map { if (it === g) it.copy(isMerged = !it.isMerged) else it }.toMutableList() },
                                onDeleteRow = { row ->
                                    // Menghapus induk membuang seluruh kelompok; varian dihapus dari kelompoknya.
                                    groups = groups.mapNotNull { g ->
                                        when {
                                            // Removing the induk row drops the group and its
                                            // variants in one step. The ids of the remaining
                                            // groups are not renumbered.
                                            g.barangInduk === row -> null
                                            // Removing a variant keeps the group even when its
                                            // last variant goes. The card then hides its merge
                                            // button and variant list, because varian is empty.
                                            g.varian.any { it === row } -> g.copy(varian = g.varian.filterNot { it === row })
                                            else -> g
                                        }
                                    }.toMutableList()
                                },
                                onEditRow = { row -> editingRow = row },
                                onVarianNameChange = { g, nama -> groups = groups.map { if (it === g) it.copy(varianName = nama) else it }.toMutableList() },
                                generatedKode = if (options.autoKode) generatedKodeBarang else group.barangInduk.existingKode ?: group.barangInduk.kode
                            )
                        }
                    }
                }
            }
            // Jenis tab: the only editable category list. Renaming, deleting and adding all
            // replace jenisItems, which rebuilds jenisKodeMap and so the generated codes of groups
            // with that jenis.
            1 -> { // Jenis Tab — Jenis Barang
                LazyColumn(
                    modifier = Modifier.weight(1f, fill = false).heightIn(max = 400.dp).padding(horizontal = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing),
                    contentPadding = PaddingValues(vertical = 8.dp)
                ) {
                    item("jenis_list") {
                        // The field shows the upper-cased name, but onUpdate stores the text as
                        // typed. Because the code map also upper-cases names, the case typed makes
                        // no difference to code lookup. Renaming keeps the entry's kode. A new
                        // entry gets its kode from ImportParser.kodeJenisBaru, given the existing
                        // kodes in upper case.
                        CategoryTabCard(
                            title         = "Jenis",
                            items         = jenisItems,
                            erp           = erp,
                            onDelete      = { jenisItems = jenisItems.filterNot { x -> x === it }.toMutableList() },
                            onUpdate      = { old, new -> jenisItems = jenisItems.map { x -> if (x === old) x.copy(nama = new) else x }.toMutableList() },
                            addLabel      = "Tambah Jenis...",
                            onAdd         = { newVal -> jenisItems = (jenisItems + JenisPreviewItem(newVal, ImportParser.kodeJenisBaru(newVal, jenisItems.mapTo(mutableSetOf()) { it.kode.uppercase() }))).toMutableList() },
                            getLabel      = { it.nama.uppercase() },
                            getSub        = { null }
                        )
                    }
                }
            }
            // Supplier tab: read-only, because no edit callbacks are passed. Labels come from
            // labelItemPratinjau as "kode — nama".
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
            // CustomerType tab: read-only like Supplier; each line shows the type's name.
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
            // Both footer buttons take equal width through weight(1f).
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
                // Sends currentSummary together with the options as they are now. currentSummary
                // carries the edited groups, the recounted new and existing items and the edited
                // jenis list. The codes shown on the cards are not put into the summary; only the
                // options go with it.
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
                        // When the edited row is an induk, it replaces that induk; otherwise it is
                        // looked for by reference among the variants of every group. Every other
                        // group is copied with its variants unchanged. Clearing editingRow
                        // afterwards closes the dialog.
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
 * A row of toggle chips, one per ImportOptions flag. Each click passes on a copy with only that
 * flag flipped, and the caller stores it. Auto Gabung also regroups, through the LaunchedEffect
 * keyed on it. Auto Kode switches the code shown on the cards. Auto Jenis, Auto Supplier and Auto
 * Tipe are not read on this screen and reach onImport with the rest of options.
 */
@Composable
private fun OptionsBar(
    options: ImportOptions,
    onOptionsChange: (ImportOptions) -> Unit
) {
    val erp = rememberErpColors()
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
            // A check icon shows when the flag is on and a close icon when it is off; the same
            // pattern repeats for every chip below.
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
 * Shows one row of count badges. The total row count always shows. Every other badge appears only
 * when its count is above zero, so a preview with no duplicates shows no duplicate badge. The new
 * and existing counts come from currentSummary and follow edits. The category counts are passed in
 * separately.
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
        BadgeBox("${summary.totalRows} baris", MaterialTheme.colorScheme.outline, fontSize = 10.sp)
        if (summary.duplicatesRemoved > 0) {
            BadgeBox("${summary.duplicatesRemoved} duplikat dihapus", MaterialTheme.colorScheme.error, fontSize = 10.sp)
        }
        // For example, three groups where one induk row has an existingKode give "2 baru" and "1
        // ada".
        if (summary.newBarangCount > 0) {
            BadgeBox("${summary.newBarangCount} baru", MaterialTheme.colorScheme.primary, fontSize = 10.sp)
        }
        if (summary.existingBarangCount > 0) {
            BadgeBox("${summary.existingBarangCount} ada", MaterialTheme.colorScheme.secondary, fontSize = 10.sp)
        }
        // jenisCount is the live size of jenisItems, so adding or deleting a jenis updates this
        // badge at once.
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
    // The border tint tells merged groups apart: primary at 30% alpha when merged, outline at 30%
    // otherwise.
    val borderColor = if (group.isMerged) MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)
                      else MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)

    androidx.compose.material3.Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(CommonUiDimens.cornerMd),
        color = if (CommonUiDimens.isDesktopLayoutActive) erp.bgElevated
                else isianTegas(MaterialTheme.colorScheme.surfaceVariant),
        border = BorderStroke(1.dp, borderColor)
    ) {
        // All content and callbacks are forwarded unchanged; this wrapper only draws the card
        // surface.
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
    // Each field's state is taken from row once. remember has no key, so the values stay as typed
    // while this dialog instance is shown. Numeric fields show blank when the value is zero or
    // less, so hpp 0.0 gives an empty field, while harga 15000.0 shows as "15000.0".
    val kodeState = remember { mutableStateOf(row.kode) }
    val namaState = remember { mutableStateOf(row.nama) }
    val jenisState = remember { mutableStateOf(row.jenis) }
    val satuanState = remember { mutableStateOf(row.satuan) }
    val hppState = remember { mutableStateOf(if (row.hpp > 0) row.hpp.toString() else "") }
    val hargaState = remember { mutableStateOf(if (row.harga > 0) row.harga.toString() else "") }
    val stokState = remember { mutableStateOf(if (row.stok > 0) row.stok.toString() else "") }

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
    // "%,.0f" rounds to a whole number and inserts the grouping separator of the default locale;
    // 1234567.8 becomes "1,234,568" in an English locale.
    return String.format("%,.0f", num)
}

// ─────────────────────────────────────────────────────────────
// TAB JENIS / SUPPLIER / CUSTOMER TYPE
// ─────────────────────────────────────────────────────────────

/**
 * Kartu daftar satu tab pratinjau. Tanpa [onDelete]/[onUpdate]/[onAdd] daftarnya hanya dibaca;
 * [getLabel] bawaan menampilkan kode dan nama item supplier atau nama tipe customer.
 */
@Composable
private fun <T> CategoryTabCard(
    title: String,
    items: List<T>,
    erp: ErpColorPalette,
    onDelete: ((T) -> Unit)? = null,
    onUpdate: ((T, String) -> Unit)? = null,
    addLabel: String = "Tambah...",
    onAdd: ((String) -> Unit)? = null,
    getLabel: (T) -> String = { labelItemPratinjau(it) },
    getSub: (T) -> String? = { null }
) {
    // Text of the add field, local to this card; it is cleared after each accepted add.
    var tambah by remember { mutableStateOf("") }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(CommonUiDimens.cornerMd),
        color = if (CommonUiDimens.isDesktopLayoutActive) erp.bgElevated else isianTegas(MaterialTheme.colorScheme.surfaceVariant),
        border = BorderStroke(1.dp, if (CommonUiDimens.isDesktopLayoutActive) erp.borderSubtle else garisLembut(MaterialTheme.colorScheme.outline))
    ) {
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The count in the title follows items.size, so it changes as jenis entries are added
            // or deleted.
            Text("$title (${items.size})", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
            // An empty list shows the "no data" line but still shows the add field when onAdd is
            // given, so a first jenis can be added.
            if (items.isEmpty()) {
                Text("Tidak ada data $title di file.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
            }
            items.forEach { item ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // With onUpdate, the label becomes an editable field and getSub is not shown.
                    // Without it, the label and the optional sub line are plain text.
                    if (onUpdate != null) {
                        CustomInput(
                            value = getLabel(item),
                            onValueChange = { onUpdate(item, it) },
                            modifier = Modifier.weight(1f),
                        )
                    } else {
                        Column(Modifier.weight(1f)) {
                            Text(getLabel(item), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                            getSub(item)?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline) }
                        }
                    }
                    // BARU or ADA comes from the item's isNew flag. itemBaru returns null for
                    // types it does not know, and then no badge is drawn.
                    itemBaru(item)?.let { baru ->
                        if (baru) BadgeBox("BARU", MaterialTheme.colorScheme.primary, fontSize = 9.sp)
                        else BadgeBox("ADA", MaterialTheme.colorScheme.secondary, fontSize = 9.sp)
                    }
                    // The delete icon shows only when a delete callback is given; the Supplier and
                    // CustomerType tabs pass none.
                    if (onDelete != null) {
                        CustomIconButton(
                            icon = Icons.Default.Delete,
                            onClick = { onDelete(item) },
                            contentDescription = "Hapus",
                            tint = MaterialTheme.colorScheme.error,
                            size = 32.dp,
                            padding = 4.dp,
                        )
                    }
                }
            }
            if (onAdd != null) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    CustomInput(value = tambah, onValueChange = { tambah = it }, placeholder = addLabel, modifier = Modifier.weight(1f))
                    // Blank input is ignored. Otherwise the trimmed text is passed on, so "  Kaos
                    // " is added as "Kaos", and the field is then cleared. Duplicate names are not
                    // checked here.
                    CustomIconButton(
                        icon = Icons.Default.Add,
                        onClick = {
                            if (tambah.isNotBlank()) {
                                onAdd(tambah.trim())
                                tambah = ""
                            }
                        },
                        contentDescription = "Tambah",
                        size = 32.dp,
                        padding = 4.dp,
                    )
                }
            }
        }
    }
}

/**
 * Default label for CategoryTabCard: suppliers show "kode — nama", customer types and jenis show
 * their name, and any other type falls back to toString().
 */
private fun labelItemPratinjau(item: Any?): String = when (item) {
    is SupplierPreviewItem -> "${item.kode} — ${item.nama}"
    is CustomerTypePreviewItem -> item.nama
    is JenisPreviewItem -> item.nama
    else -> item.toString()
}

/**
 * Three outcomes: true for new, false for existing, and null when the item is not one of the three
 * preview types, so that no status badge is shown.
 */
private fun itemBaru(item: Any?): Boolean? = when (item) {
    is SupplierPreviewItem -> item.isNew
    is CustomerTypePreviewItem -> item.isNew
    is JenisPreviewItem -> item.isNew
    else -> null
}

// ─────────────────────────────────────────────────────────────
// ISI KARTU KELOMPOK DAN DIALOG EDIT
// ─────────────────────────────────────────────────────────────

// Body of a group card: header row with badges and actions, detail badges,
// and the variant name input and variant list when the group is merged.
@Composable
private fun groupCardContent(
    group: ImportGroup, onEditRow: (ImportRow) -> Unit, onToggleMerge: (ImportGroup) -> Unit,
    onDeleteRow: (ImportRow) -> Unit, generatedKode: String,
    onVarianNameChange: (ImportGroup, String) -> Unit
) {
    Column(
        modifier = Modifier.padding(10.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Group ${group.id}",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.outline
                )
                // The header uses the induk's namaInduk only when the group is merged and has
                // variants, falling back to its own nama when namaInduk is blank. An unmerged
                // group always shows the row name.
                val namaInduk = if (group.isMerged && group.varian.isNotEmpty()) group.barangInduk.namaInduk.ifBlank { group.barangInduk.nama } else group.barangInduk.nama
                Text(
                    namaInduk,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold
                )
                // The badge reads ADA with the existing code when the induk matched an existing
                // item, and BARU otherwise. This is the same test that decides newBarangCount and
                // existingBarangCount.
                if (group.barangInduk.existingKode != null) {
                    BadgeBox("ADA: ${group.barangInduk.existingKode}", color = MaterialTheme.colorScheme.secondary, fontSize = 9.sp)
                } else {
                    BadgeBox("BARU", color = MaterialTheme.colorScheme.primary, fontSize = 9.sp)
                }
                if (group.barangInduk.jenis.isNotBlank()) {
                    BadgeBox(group.barangInduk.jenis, color = MaterialTheme.colorScheme.outline, fontSize = 9.sp)
                }
            }
            // Edit and delete here always act on the induk row; deleting it removes the whole
            // group in the parent's onDeleteRow.
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                CustomIconButton(icon = Icons.Default.Edit, onClick = { onEditRow(group.barangInduk) }, contentDescription = "Edit", tint = MaterialTheme.colorScheme.primary, size = 38.dp, padding = 4.dp, tooltip = "Edit")
                // The merge toggle appears only when there are variants to merge. Its icon and
                // label name the action a tap performs.
                if (group.varian.isNotEmpty()) {
                    val icon = if (group.isMerged) Icons.Default.LinkOff else Icons.Default.Link
                    CustomIconButton(icon = icon, onClick = { onToggleMerge(group) }, contentDescription = if (group.isMerged) "Pisahkan" else "Gabung", tint = if (group.isMerged) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary, size = 38.dp, padding = 4.dp, tooltip = if (group.isMerged) "Pisahkan" else "Gabung")
                }
                CustomIconButton(icon = Icons.Default.Delete, onClick = { onDeleteRow(group.barangInduk) }, contentDescription = "Hapus", tint = MaterialTheme.colorScheme.error, size = 38.dp, padding = 4.dp, tooltip = "Hapus")
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // totalStok is cut to a whole number with toLong(), so 2.7 shows as 2. The unit is
            // always the induk's satuan.
            BadgeBox(
                "${group.totalStok.toLong()} ${group.barangInduk.satuan}",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                fontSize = 10.sp
            )
            // The HPP and harga badges are hidden for values of zero or less.
            if (group.barangInduk.hpp > 0) {
                BadgeBox("HPP: ${formatThousandSeparator(group.barangInduk.hpp)}", color = MaterialTheme.colorScheme.outline, fontSize = 10.sp)
            }
            if (group.barangInduk.harga > 0) {
                BadgeBox("Hrg: ${formatThousandSeparator(group.barangInduk.harga)}", color = MaterialTheme.colorScheme.tertiary, fontSize = 10.sp)
            }
            if (!group.barangInduk.supplier.isNullOrBlank()) {
                BadgeBox("Sup: ${group.barangInduk.supplier}", color = neonAqua, fontSize = 10.sp)
            }
            // The code badge is hidden when no code is available, for example when Auto Kode is
            // off and the row has neither an existing code nor a kode of its own.
            if (generatedKode.isNotBlank()) {
                BadgeBox("Kode: $generatedKode", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, fontSize = 9.sp)
            }
        }
        // The variant name input and the variant list appear only when the group has variants
        // and is merged.
        if (group.varian.isNotEmpty() && group.isMerged) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Nama Varian:", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurface)
                Box(modifier = Modifier.width(120.dp)) {
                    // The typed name goes straight to onVarianNameChange, and the parent stores it
                    // on the group found by reference.
                    CustomInput(value = group.varianName, onValueChange = { onVarianNameChange(group, it) })
                }
            }
            HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp), color = garisLembut(MaterialTheme.colorScheme.outline))
            Text("${group.allRows.size} varian:", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline)
            group.allRows.forEach { v ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 8.dp, top = 2.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Shows the row's tipe, or its nama when tipe is blank.
                    Text("• ${v.tipe.ifBlank { v.nama }}", style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
                    // Stock per variant, cut to a whole number like the total.
                    BadgeBox("${v.stok.toLong()} ${v.satuan}", color = MaterialTheme.colorScheme.primary, fontSize = 9.sp)
                    // If the induk row is listed here, it gets no buttons. It is edited and
                    // deleted from the header actions, where deleting removes the whole group.
                    if (v !== group.barangInduk) {
                        CustomIconButton(icon = Icons.Default.Edit, onClick = { onEditRow(v) }, contentDescription = "Edit", tint = MaterialTheme.colorScheme.primary, size = 20.dp, padding = 3.dp)
                        // Removes only this row from varian, through the parent's onDeleteRow.
                        CustomIconButton(icon = Icons.Default.Close, onClick = { onDeleteRow(v) }, contentDescription = "Hapus", tint = MaterialTheme.colorScheme.error, size = 20.dp, padding = 3.dp)
                    }
                }
            }
        }
    }
}

/** Isian dialog edit baris: kode dan nama, jenis dan satuan, HPP dan harga, stok. */
@Composable
private fun editRowDialogContent(
    kodeState: MutableState<String>,
    namaState: MutableState<String>,
    jenisState: MutableState<String>,
    satuanState: MutableState<String>,
    hppState: MutableState<String>,
    hargaState: MutableState<String>,
    stokState: MutableState<String>
) {
    // Only shows and writes the seven states; parsing and saving happen in EditRowDialog's
    // confirm.
    Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing)) {
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            // With weights 1 and 2, the name field takes two thirds of the row and the kode field
            // one third.
            CustomInput(value = kodeState.value, onValueChange = { kodeState.value = it }, modifier = Modifier.weight(1f), label = "Kode", placeholder = "Kode barang")
            CustomInput(value = namaState.value, onValueChange = { namaState.value = it }, modifier = Modifier.weight(2f), label = "Nama", placeholder = "Nama barang")
        }
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
            CustomInput(value = jenisState.value, onValueChange = { jenisState.value = it }, modifier = Modifier.weight(1f), label = "Jenis", placeholder = "Jenis barang")
            CustomInput(value = satuanState.value, onValueChange = { satuanState.value = it }, modifier = Modifier.weight(1f), label = "Satuan", placeholder = "Satuan barang")
        }
        // Keystrokes keep only digits and a decimal point; an empty or unparsable field is saved as 0.0.
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
            CustomInput(value = hppState.value, onValueChange = { hppState.value = it.filter { c -> c.isDigit() || c == '.' } }, modifier = Modifier.weight(1f), label = "HPP", placeholder = "Harga pokok")
            CustomInput(value = hargaState.value, onValueChange = { hargaState.value = it.filter { c -> c.isDigit() || c == '.' } }, modifier = Modifier.weight(1f), label = "Harga", placeholder = "Harga jual barang")
        }
        // Same filter as HPP and Harga: a minus sign is dropped, so stock cannot be entered as
        // negative.
        CustomInput(value = stokState.value, onValueChange = { stokState.value = it.filter { c -> c.isDigit() || c == '.' } }, label = "Stok", placeholder = "Jumlah stok barang")
    }
}
