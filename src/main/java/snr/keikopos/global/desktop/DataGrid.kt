/*
 * Builds a generic desktop data grid in Compose. DataGridState keeps the column definitions, the
 * row identity and the cell value function, plus observable state for sort order, column
 * visibility overrides, open detail rows and paging. DesktopDataGrid reads that state on every
 * composition: it sorts the rows through urutkan, cuts out a page when paging is local, then draws
 * the header, the lazy rows, an optional total row and the page bar. Header clicks call
 * urutMenurut, row clicks toggle terbuka, the column menu writes tampilAtur, and the page bar
 * updates the state before it calls the caller's callbacks. encodeTataLetak and applyTataLetak
 * turn the sort and visibility into text and back.
 */
package snr.keikopos.global.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ViewColumn
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.formatCurrency

/** Perataan isi kolom grid. */
enum class DataGridAlign { AWAL, TENGAH, AKHIR }

/** Jenis nilai kolom: menentukan cara urut (ANGKA menurut angkanya) dan tampilan bawaan. */
enum class DataGridTipe { TEKS, ANGKA, TANGGAL, BADGE }

/** Satu kolom grid: [key] dibaca pemberi nilai, [bobot] lebar relatif, [tampil] kolom terlihat. */
data class DataGridColumn(
    val key: String,
    val judul: String,
    val bobot: Float = 1f,
    val align: DataGridAlign = DataGridAlign.AWAL,
    val tipe: DataGridTipe = DataGridTipe.TEKS,
    val bisaUrut: Boolean = true,
    val tampil: Boolean = true,
)

/** Nilai satu sel: [teks] yang tampil, [angka] untuk urut kolom ANGKA. */
data class DataGridNilai(val teks: String, val angka: Double? = null)

/**
 * Kolom, identitas baris dan urutan grid. Klik judul kolom mengurutkan menurut kolom itu; klik
 * lagi membalik arahnya.
 */
class DataGridState<T>(
    val semuaKolom: List<DataGridColumn>,
    val idBaris: (T) -> Any,
    val nilaiUntuk: (T, String) -> DataGridNilai,
) {
    /**
     * Null means no sort column. The setter is private, so only urutMenurut and applyTataLetak
     * change it. Because it is snapshot state, any composable that reads it recomposes when it
     * changes.
     */
    var urutKey: String? by mutableStateOf(null)
        private set
    /**
     * True means ascending. It only has meaning while urutKey is not null.
     */
    var urutNaik: Boolean by mutableStateOf(true)
        private set

    /** Pilihan tampil kolom dari pengguna (menu ketersediaan kolom); yang tidak ada memakai [DataGridColumn.tampil]. */
    var tampilAtur: Map<String, Boolean> by mutableStateOf(emptyMap())

    /** Id baris yang rinciannya sedang terbuka. */
    var terbuka: Set<Any> by mutableStateOf(emptySet())

    /**
     * Recomputed on every read and kept in semuaKolom order. A user override wins over the
     * default. For example, a column declared with tampil = false but set to true in tampilAtur is
     * shown.
     */
    val kolomTampil: List<DataGridColumn> get() = semuaKolom.filter { tampilAtur[it.key] ?: it.tampil }

    /** Halaman aktif (mulai 1) dan baris per halaman bila grid berhalaman. */
    var halaman: Int by mutableStateOf(1)
        /**
         * Changed only through pindahKeHalaman and setBarisPerHalaman, which keep it at 1 or
         * above.
         */
        private set
    /**
     * Starts at the first entry of PILIHAN_PER_HALAMAN, which is 25.
     */
    private var perHalaman: Int by mutableStateOf(PILIHAN_PER_HALAMAN.first())
    val barisPerHalaman: Int get() = perHalaman

    /** Ganti baris per halaman; nilai 0 atau kurang diabaikan. Halaman kembali ke 1. */
    fun setBarisPerHalaman(n: Int) {
        // If the size equals the current one, the method returns early, so choosing the same size
        // again does not reset the page.
        if (n <= 0 || n == perHalaman) return
        perHalaman = n
        // The old page number can lie past the new page count. For example, page 4 at 25 rows per
        // page shows rows 76–100; at 100 rows per page only page 1 exists.
        halaman = 1
    }

    /** Pindah ke [ke], dibatasi pada halaman yang ada untuk [total] baris. */
    fun pindahKeHalaman(ke: Int, total: Int) {
        // The upper bound is raised to at least 1 because totalHalaman returns 0 for an empty
        // list, and coerceIn(1, 0) would throw. Example: total 60 at 25 per page gives 3 pages, so
        // ke = 5 becomes 3 and ke = 0 becomes 1.
        halaman = ke.coerceIn(1, totalHalaman(total, barisPerHalaman).coerceAtLeast(1))
    }

    /** Tata letak (urutan dan kolom yang tampil) sebagai teks untuk disimpan. */
    fun encodeTataLetak(): String =
        "urut=" + (urutKey?.let { it + ":" + (if (urutNaik) "naik" else "turun") } ?: "") +
            ";kolom=" + tampilAtur.entries.sortedBy { it.key }.joinToString(",") { it.key + ":" + (if (it.value) "1" else "0") }

    /** Terapkan tata letak hasil [encodeTataLetak]; teks kosong atau rusak diabaikan. */
    fun applyTataLetak(teks: String?) {
        // Splits on ';' into key=value pairs, with limit 2 so a value may contain '='. Pieces
        // without '=' are dropped, and a later duplicate key wins. Null or empty text gives an
        // empty map, so nothing changes.
        val bagian = teks.orEmpty().split(';').mapNotNull { b -> b.split('=', limit = 2).takeIf { it.size == 2 }?.let { it[0] to it[1] } }.toMap()
        // The sort part is applied only when it has exactly the form key:direction and the key is
        // a known column. The "urut=" that encodeTataLetak writes when there is no sort fails this
        // check, so the current sort is kept.
        bagian["urut"]?.split(':')?.takeIf { it.size == 2 && semuaKolom.any { k -> k.key == it[0] } }?.let {
            urutKey = it[0]
            // Any direction other than "turun" counts as ascending.
            urutNaik = it[1] != "turun"
        }
        // A blank column list leaves tampilAtur as it is. Otherwise the map is replaced, not
        // merged: unknown keys are dropped and only "1" means shown. For example, "harga:0,stok:1"
        // hides harga and shows stok.
        bagian["kolom"]?.takeIf { it.isNotBlank() }?.let { daftar ->
            tampilAtur = daftar.split(',').mapNotNull { e -> e.split(':').takeIf { it.size == 2 && semuaKolom.any { k -> k.key == it[0] } }?.let { it[0] to (it[1] == "1") } }.toMap()
        }
    }

    /** Urut menurut [key]; key yang sama membalik arah. */
    fun urutMenurut(key: String) {
        // Clicking a new column sorts it ascending. Clicking the same column again flips the
        // direction: ascending, then descending, then ascending.
        if (urutKey == key) urutNaik = !urutNaik else { urutKey = key; urutNaik = true }
    }

    /** [rows] dalam urutan grid (apa adanya bila belum ada kolom urut). */
    fun urutkan(rows: List<T>): List<T> {
        // With no sort column, the same list is returned unchanged.
        val key = urutKey ?: return rows
        // A saved key that no longer names a column also leaves the order untouched.
        val kolom = semuaKolom.firstOrNull { it.key == key } ?: return rows
        // For ANGKA columns the sort value is angka, then the text parsed as a number, then 0.0.
        // Text that is not numeric therefore sorts as zero. sortedBy is stable, so equal values
        // keep their input order.
        val urut = if (kolom.tipe == DataGridTipe.ANGKA) {
            rows.sortedBy { nilaiUntuk(it, key).angka ?: nilaiUntuk(it, key).teks.toDoubleOrNull() ?: 0.0 }
        } else {
            // Every other type sorts by lowercased text, so TANGGAL columns sort in the order
            // their text format gives.
            rows.sortedBy { nilaiUntuk(it, key).teks.lowercase() }
        }
        // Descending order reverses the stable ascending result, so rows with equal values appear
        // in reverse input order.
        return if (urutNaik) urut else urut.reversed()
    }
}

/**
 * Maps the grid alignment to a text alignment. The cells also set a matching Box content
 * alignment.
 */
private fun DataGridAlign.teks(): TextAlign = when (this) {
    DataGridAlign.AWAL -> TextAlign.Start
    DataGridAlign.TENGAH -> TextAlign.Center
    DataGridAlign.AKHIR -> TextAlign.End
}

/**
 * Grid data desktop: baris judul (klik untuk urut) dan baris data yang bisa diklik. [renderSel]
 * menggambar sel sendiri; tanpa itu nilai teks dari state yang tampil. [aksiBaris] mengisi kolom
 * aksi selebar [lebarAksi] di ujung kanan tiap baris. [rowDetail] tampil di bawah baris yang
 * diklik (klik lagi menutupnya); [menuKetersediaan] menambah menu pilih kolom di baris judul.
 * [kolomJumlah] menambah baris total di bawah (jumlah nilai angka kolom itu atas semua baris).
 * [berhalaman] memotong baris per halaman dengan bar halaman di bawah; [totalItemServer] berarti
 * [rows] sudah satu halaman dari luar: bar menghitung terhadap total itu dan perpindahan halaman
 * serta baris per halaman diteruskan ke [onHalamanChange] / [onPerHalamanChange].
 */
@Composable
fun <T> DesktopDataGrid(
    state: DataGridState<T>,
    rows: List<T>,
    modifier: Modifier = Modifier,
    kosongJudul: String = "Tidak ada data.",
    kosongDeskripsi: String? = null,
    onRowClick: ((T) -> Unit)? = null,
    aksiBaris: (@Composable RowScope.(T) -> Unit)? = null,
    lebarAksi: Dp = DesktopMetrics.ctlH * 2,
    renderSel: (@Composable (T, DataGridColumn) -> Unit)? = null,
    menuKetersediaan: Boolean = false,
    kolomEditable: List<String> = emptyList(),
    rowDetail: (@Composable (T) -> Unit)? = null,
    kolomJumlah: List<String> = emptyList(),
    berhalaman: Boolean = false,
    totalItemServer: Int? = null,
    onHalamanChange: ((Int) -> Unit)? = null,
    onPerHalamanChange: ((Int) -> Unit)? = null,
) {
    val kolom = state.kolomTampil
    // Sorting runs on every composition. When totalItemServer is set, rows is taken to be one page
    // already sorted as given, so sorting reorders only that page.
    val semuaBaris = state.urutkan(rows)
    val totalBaris = totalItemServer ?: semuaBaris.size
    // Rows are sliced here only for local paging. With a server total, rows is already the current
    // page.
    val baris = if (berhalaman && totalItemServer == null) {
        potongHalamanDaftar(semuaBaris, state.halaman, state.barisPerHalaman)
    } else semuaBaris
    Column(modifier = modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(DesktopMetrics.gridHdH)
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(horizontal = DesktopMetrics.cellPadX),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only columns with bisaUrut get a click handler. The sorted column shows ▲ when
            // ascending and ▼ when descending.
            kolom.forEach { k ->
                val tanda = if (state.urutKey == k.key) (if (state.urutNaik) " ▲" else " ▼") else ""
                Text(
                    text = k.judul + tanda,
                    modifier = Modifier
                        .weight(k.bobot)
                        .then(if (k.bisaUrut) Modifier.clickable { state.urutMenurut(k.key) } else Modifier)
                        .padding(end = DesktopMetrics.cellPadX),
                    fontSize = DesktopMetrics.fsLabel,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = k.align.teks(),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // An empty box as wide as the action column keeps the header weights lined up with the
            // data cells below.
            if (aksiBaris != null) Box(Modifier.width(lebarAksi))
            if (menuKetersediaan) MenuKetersediaanKolom(state, kolomEditable)
        }
        HorizontalDivider()
        // When there are no rows to show, an empty message is drawn. return@Column then skips the
        // list, the total row and the page bar.
        if (baris.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(DesktopMetrics.cellPadX * 3),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(kosongJudul, color = MaterialTheme.colorScheme.onSurfaceVariant)
                if (!kosongDeskripsi.isNullOrBlank()) {
                    Text(kosongDeskripsi, fontSize = DesktopMetrics.fsLabel, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            return@Column
        }
        // weight(1f) lets the list take the remaining height, which keeps the total row and the
        // page bar at the bottom.
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
            // The keys come from idBaris, so each id must be unique within baris for the lazy
            // list.
            items(baris, key = { state.idBaris(it) }) { item ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = DesktopMetrics.rowH)
                        .then(
                            if (onRowClick != null || rowDetail != null) Modifier.clickable {
                                if (rowDetail != null) {
                                    val id = state.idBaris(item)
                                    // The row id is toggled in terbuka. Several rows can be open
                                    // at the same time, and onRowClick still runs after the
                                    // toggle.
                                    state.terbuka = if (id in state.terbuka) state.terbuka - id else state.terbuka + id
                                }
                                onRowClick?.invoke(item)
                            } else Modifier
                        )
                        .padding(horizontal = DesktopMetrics.cellPadX),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // Each cell uses the same weight as its header, so the columns line up.
                    kolom.forEach { k ->
                        Box(Modifier.weight(k.bobot).padding(end = DesktopMetrics.cellPadX), contentAlignment = when (k.align) {
                            DataGridAlign.AWAL -> Alignment.CenterStart
                            DataGridAlign.TENGAH -> Alignment.Center
                            DataGridAlign.AKHIR -> Alignment.CenterEnd
                        }) {
                            // When renderSel is given, it draws every visible column and the
                            // default text is not used.
                            if (renderSel != null) {
                                renderSel(item, k)
                            } else {
                                Text(
                                    text = state.nilaiUntuk(item, k.key).teks,
                                    fontSize = DesktopMetrics.fsGrid,
                                    textAlign = k.align.teks(),
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                    }
                    if (aksiBaris != null) {
                        Row(Modifier.width(lebarAksi), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                            aksiBaris(item)
                        }
                    }
                }
                // The detail is drawn inside the same lazy item, directly under its row, only
                // while the row's id is in terbuka.
                if (rowDetail != null && state.idBaris(item) in state.terbuka) rowDetail(item)
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
            }
        }
        if (kolomJumlah.isNotEmpty()) {
            HorizontalDivider()
            Row(
                modifier = Modifier.fillMaxWidth().heightIn(min = DesktopMetrics.rowH).padding(horizontal = DesktopMetrics.cellPadX),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                kolom.forEachIndexed { i, k ->
                    Box(Modifier.weight(k.bobot).padding(end = DesktopMetrics.cellPadX), contentAlignment = Alignment.CenterEnd) {
                        when {
                            // The sum runs over semuaBaris, meaning every sorted row and not only
                            // the current page. Only angka is used, with null counted as 0, and
                            // the result is always formatted as currency.
                            k.key in kolomJumlah -> DesktopSelAngka(
                                formatCurrency(semuaBaris.sumOf { state.nilaiUntuk(it, k.key).angka ?: 0.0 }),
                                tebal = true,
                            )
                            // The "Total" label goes only in the first visible column, and only
                            // when that column is not itself summed.
                            i == 0 -> Text("Total", fontSize = DesktopMetrics.fsGrid, fontWeight = FontWeight.SemiBold, modifier = Modifier.fillMaxWidth())
                        }
                    }
                }
                if (aksiBaris != null) Box(Modifier.width(lebarAksi))
            }
        }
        if (berhalaman) {
            // Example: page 3 at 25 per page with 60 rows gives rows 51 to min(60, 75) = 60. A
            // total of 0 gives "0–0".
            val dari = if (totalBaris == 0) 0 else (state.halaman - 1) * state.barisPerHalaman + 1
            DesktopMetaBar(
                fromIndex = dari,
                toIndex = minOf(totalBaris, state.halaman * state.barisPerHalaman),
                total = totalBaris,
                currentPage = state.halaman,
                perPage = state.barisPerHalaman,
                onPage = { ke -> state.pindahKeHalaman(ke, totalBaris); onHalamanChange?.invoke(state.halaman) },
                onPerPage = { n -> state.setBarisPerHalaman(n); onPerHalamanChange?.invoke(n) },
            )
        }
    }
}

/** Kolom tabel anak: [weight] > 0 melebar, selain itu selebar [lebar]. */
data class KolomTabelAnak(
    val judul: String,
    val weight: Float,
    val lebar: Dp? = null,
    val align: DataGridAlign = DataGridAlign.AWAL,
)

/** Sel tabel anak; [tebal] untuk nilai utama baris. */
data class SelTabelAnak(val teks: String, val tebal: Boolean = false)

/** Tabel kecil di bawah baris grid yang dibuka (rincian baris): judul kolom lalu baris-barisnya. */
@Composable
fun DesktopTabelAnak(kolom: List<KolomTabelAnak>, baris: List<List<SelTabelAnak>>, modifier: Modifier = Modifier) {
    /**
     * A local cell helper. A column with weight above 0 takes a share of the row width; otherwise
     * it gets lebar, or ctlH × 3 when lebar is null.
     */
    @Composable
    fun RowScope.sel(k: KolomTabelAnak, teks: String, tebal: Boolean, warna: Color) {
        Text(
            text = teks,
            modifier = (if (k.weight > 0f) Modifier.weight(k.weight) else Modifier.width(k.lebar ?: DesktopMetrics.ctlH * 3))
                .padding(end = DesktopMetrics.cellPadX),
            fontSize = DesktopMetrics.fsGrid,
            fontWeight = if (tebal) FontWeight.SemiBold else FontWeight.Normal,
            color = warna,
            textAlign = k.align.teks(),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
    Column(modifier = modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))) {
            kolom.forEach { k -> sel(k, k.judul, true, MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        baris.forEach { b ->
            Row(Modifier.fillMaxWidth().heightIn(min = DesktopMetrics.rowH), verticalAlignment = Alignment.CenterVertically) {
                // Cells are matched to columns by index. A short row leaves empty cells, and cells
                // past the last column are not drawn.
                kolom.forEachIndexed { i, k ->
                    val isi = b.getOrNull(i)
                    sel(k, isi?.teks.orEmpty(), isi?.tebal == true, MaterialTheme.colorScheme.onSurface)
                }
            }
        }
    }
}

/**
 * Menu judul grid untuk memilih kolom yang tampil. [kolomEditable] membatasi kolom yang boleh
 * diubah (kosong = semua kolom).
 */
@Composable
private fun <T> MenuKetersediaanKolom(state: DataGridState<T>, kolomEditable: List<String>) {
    // Remembered open flag for this menu only; it is not part of the grid state.
    var buka by remember { mutableStateOf(false) }
    Box {
        Icon(
            Icons.Default.ViewColumn,
            contentDescription = "Pilih kolom",
            modifier = Modifier.size(DesktopMetrics.iconSm).clickable { buka = true },
        )
        DropdownMenu(expanded = buka, onDismissRequest = { buka = false }) {
            // An empty kolomEditable lists every column, including ones that are currently hidden.
            state.semuaKolom.filter { kolomEditable.isEmpty() || it.key in kolomEditable }.forEach { k ->
                val tampil = state.tampilAtur[k.key] ?: k.tampil
                // A click stores the inverted value in tampilAtur and leaves the menu open, so
                // several columns can be toggled in a row.
                DropdownMenuItem(
                    text = { Text((if (tampil) "✓ " else "   ") + k.judul, fontSize = DesktopMetrics.fsUi) },
                    onClick = { state.tampilAtur = state.tampilAtur + (k.key to !tampil) },
                )
            }
        }
    }
}

/** Sel angka grid: rata kanan, huruf grid, [tebal] untuk nilai utama. */
@Composable
fun DesktopSelAngka(text: String, tebal: Boolean = false, warna: Color = Color.Unspecified) {
    // Right-aligned and kept to one line with an ellipsis. The default Color.Unspecified falls
    // back to the surrounding text color.
    Text(
        text = text,
        fontSize = DesktopMetrics.fsGrid,
        fontWeight = if (tebal) FontWeight.SemiBold else FontWeight.Normal,
        color = warna,
        textAlign = TextAlign.End,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
