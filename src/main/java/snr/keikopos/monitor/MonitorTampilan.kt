package snr.keikopos.monitor

import snr.keikopos.server.monitor.JenisMonitor
import snr.keikopos.server.monitor.PeristiwaMonitor
import snr.keikopos.server.monitor.StatistikMonitor
import snr.keikopos.server.monitor.formatJam
import snr.keikopos.server.monitor.pecahIdentitasKlien
import snr.keikopos.server.monitor.ringkasPeristiwa
import snr.keikopos.server.monitor.saringPeristiwa

// Filter jenis yang tampil di panel monitor (konstanta + helper logika murni).

/** Jenis yang bisa difilter dari panel (urut tampil). */
val JENIS_FILTER: List<JenisMonitor> = listOf(
    JenisMonitor.KLIEN,
    JenisMonitor.SINKRON,
    JenisMonitor.VPS,
    JenisMonitor.SERVER,
    JenisMonitor.SISTEM,
)

/** Penanda jalur permintaan yang dianggap "sinkronisasi". */
private val PENANDA_JALUR_SYNC = listOf("/sync", "/batch", "push", "relay")

/**
 * Ringkasan per klien dari peristiwa berjenis [JenisMonitor.KLIEN].
 *
 * Host ditentukan dari [PeristiwaMonitor.klien] (kosong → "(tanpa alamat)").
 * Sync terakhir = permintaan terbaru yang judulnya mengandung penanda sync.
 * Diurutkan terbaru-dulu, maksimal [maks].
 */
fun ringkasPerKlien(daftar: List<PeristiwaMonitor>, maks: Int = 50): List<RingkasanKlien> {
    // A non-positive maks returns empty right away, so take is never reached with a negative
    // count.
    if (maks <= 0) return emptyList()
    // LinkedHashMap keeps first-seen order. The stable sort below then breaks ties between equal
    // terakhirMs values by that order.
    val peta = LinkedHashMap<String, AkumKlien>()
    for (p in daftar) {
        if (p.jenis != JenisMonitor.KLIEN) continue
        // All clients without an address collapse into one "(tanpa alamat)" row.
        val host = p.klien.trim().ifBlank { "(tanpa alamat)" }
        val a = peta.getOrPut(host) { AkumKlien() }
        a.jumlah += 1
        if (!p.sukses) a.gagal += 1
        // The input does not need to be sorted, because the maximum time is taken per host.
        if (p.waktuMs > a.terakhir) a.terakhir = p.waktuMs
        // The latest sync time is tracked separately from the latest request. A client whose
        // newest request is not a sync keeps its older sync time.
        if (apakahPermintaanSync(p.judul) && (a.syncTerakhir == null || p.waktuMs > a.syncTerakhir!!)) {
            a.syncTerakhir = p.waktuMs
        }
    }
    val daftarRingkas = ArrayList<RingkasanKlien>(peta.size)
    for ((host, a) in peta) {
        val idk = pecahIdentitasKlien(host)
        daftarRingkas += RingkasanKlien(
            klien = host,
            jumlahPermintaan = a.jumlah,
            jumlahGagal = a.gagal,
            terakhirMs = a.terakhir,
            syncTerakhirMs = a.syncTerakhir,
            ip = idk.ip,
            terminal = idk.terminal,
        )
    }
    // Sorting happens before take, so maks keeps the most recently active clients rather than the
    // first ones seen.
    return daftarRingkas
        .sortedByDescending { it.terakhirMs }
        .take(maks)
}

/** Label switch "Selalu di atas". */
const val LABEL_SWITCH_SELALU_DI_ATAS = "Selalu di atas"

/** Label switch autostart Windows. */
const val LABEL_SWITCH_AUTOSTART = "Autostart saat Windows menyala"

/** Lebar awal monitor. */
const val MONITOR_LEBAR_DP = 440f

/** Tinggi awal monitor. */
const val MONITOR_TINGGI_DP = 640f

/** Batas ukuran monitor (dp). */
const val MONITOR_MIN_LEBAR_DP = 380f
/**
 * MONITOR_MIN_TINGGI_DP equals MONITOR_TINGGI_RINGKAS_DP, so a window at the minimum height is not
 * yet in compact mode.
 */
const val MONITOR_MIN_TINGGI_DP = 560f
const val MONITOR_MAKS_LEBAR_DP = 760f
const val MONITOR_MAKS_TINGGI_DP = 1000f

/** Jarak aman dari tepi work area. */
const val MONITOR_MARGIN_PX = 12

/** Tinggi minimum daftar peristiwa. */
const val MONITOR_DAFTAR_MIN_TINGGI_DP = 160f

/** Ambang mode ringkas (tinggi dan lebar). */
const val MONITOR_TINGGI_RINGKAS_DP = 560f
/**
 * Compact width is 400 dp, above the 380 dp minimum, so a narrow window can enter compact width
 * mode.
 */
const val MONITOR_LEBAR_RINGKAS_DP = 400f

/** Label dan tooltip tombol sync. */
const val LABEL_SYNC_SEKARANG = "Sync sekarang"
const val LABEL_SYNC_BERJALAN = "Sync…"
const val TOOLTIP_SYNC_SEKARANG =
    "Picu sinkronisasi sekarang (dorong data tertunda + tarik delta)"

/**
 * Ringkas daftar peristiwa jadi teks untuk disalin ke clipboard: satu baris
 * per peristiwa. Daftar kosong → "".
 */
fun ringkasSalinan(daftar: List<PeristiwaMonitor>): String =
    daftar.joinToString("\n") { ringkasPeristiwa(it) }

/** Kosongkan filter = tampil SEMUA jenis (tidak ada yang tersembunyi). */
fun tanpaFilter(jenisTerpilih: Set<JenisMonitor>): Boolean = jenisTerpilih.isEmpty()

/**
 * Apakah permintaan klien ini dianggap sinkronisasi (judul mengandung
 * penanda sync, tanpa membedakan huruf besar/kecil)?
 */
fun apakahPermintaanSync(judul: String): Boolean {
    val j = judul.lowercase()
    // The match is a plain substring test, so any title containing "push" or "relay" anywhere
    // counts as a sync. The markers are already lowercase, so lowercasing the title is enough for
    // a case-insensitive match.
    return PENANDA_JALUR_SYNC.any { it in j }
}

/** Label status server beserta port. */
fun labelStatusServer(statistik: StatistikMonitor): String =
    if (statistik.serverHidup) {
        "Server aktif · port ${statistik.port}"
    } else {
        "Server nonaktif · port ${statistik.port}"
    }

/** Label jumlah klien unik. */
fun labelKlienUnik(jumlah: Int): String = "Klien unik: $jumlah"

/** Label jumlah sesi isyarat. */
fun labelSesiIsyarat(jumlah: Int): String = "Isyarat: $jumlah sesi"

/**
 * Jarak waktu ringkas ("N dtk/mnt/jam/hari lalu"). Selisih negatif dipangkas
 * ke "0 dtk lalu".
 */
fun jarakWaktuRingkas(selisihMs: Long): String {
    // Integer division truncates: 59 999 ms gives "59 dtk lalu" and 3 599 s gives "59 mnt lalu".
    // Negative differences become 0 seconds.
    val d = (selisihMs / 1000).coerceAtLeast(0L)
    return when {
        d < 60L -> "$d dtk lalu"
        d < 3_600L -> "${d / 60} mnt lalu"
        d < 86_400L -> "${d / 3_600} jam lalu"
        else -> "${d / 86_400} hari lalu"
    }
}

/** Label sync terakhir: jam sync dan jarak waktunya, atau "belum pernah". */
fun labelSyncTerakhir(sinkronTerakhirMs: Long?, sekarangMs: Long): String {
    // A value of zero or below is treated the same as null, meaning it has never synced.
    if (sinkronTerakhirMs == null || sinkronTerakhirMs <= 0L) return "Sync: belum pernah"
    // A clock behind the sync time gives a negative difference, which is shown as 0 rather than a
    // negative duration.
    val jarak = jikaPositif(sekarangMs - sinkronTerakhirMs)
    return "Sync: ${formatJam(sinkronTerakhirMs)} (${jarakWaktuRingkas(jarak)})"
}

private fun jikaPositif(nilai: Long): Long = if (nilai > 0L) nilai else 0L

/** Label status VPS beserta latensi bila ada. */
fun labelVps(status: String, latensiMs: Long?): String = when {
    status.isBlank() -> "VPS: belum diperiksa"
    // A negative latency is not shown, and only the status is printed.
    latensiMs != null && latensiMs >= 0L -> "VPS: $status · $latensiMs ms"
    else -> "VPS: $status"
}

/** Label jumlah peristiwa. */
fun labelJumlahPeristiwa(jumlah: Int): String =
    if (jumlah == 1) "1 peristiwa" else "$jumlah peristiwa"

/** Label visibilitas jendela monitor terhadap tray. */
fun labelVisibilitas(tersedia: Boolean, terlihat: Boolean): String = when {
    !tersedia -> "Tray tidak didukung di sistem ini — jendela tidak bisa disembunyikan ke tray"
    terlihat -> "Jendela terlihat"
    else -> "Tersembunyi di tray — klik ikon tray untuk membuka lagi"
}

/** Jendela hanya bisa disembunyikan ke tray bila tray tersedia. */
fun bisaSembunyikanKeTray(tersedia: Boolean): Boolean = tersedia

/** Apakah PC ini host server lokal. */
fun pcIniHostLokal(isSupported: Boolean, serverHidup: Boolean, alamatMesinSendiri: Boolean): Boolean =
    isSupported && (serverHidup || alamatMesinSendiri)

/** Alasan monitor tidak memantau server di PC ini. */
fun alasanBukanHostLokal(isSupported: Boolean): String =
    if (isSupported) {
        "PC ini bukan server lokal mode LAN — monitor hanya memantau server yang berjalan di PC host"
    } else {
        "Monitor server lokal hanya tersedia di aplikasi desktop (Windows)"
    }

/** Label tombol kontrol server. */
fun labelKontrolServer(serverHidup: Boolean): String =
    if (serverHidup) "Hentikan Server" else "Jalankan Server"

/** Label status server ringkas: "Aktif :port" / "Nonaktif :port". */
fun labelStatusServerRingkas(statistik: StatistikMonitor): String =
    if (statistik.serverHidup) "Aktif :${statistik.port}" else "Nonaktif :${statistik.port}"

/** Label waktu permintaan terakhir dan sync terakhir sebuah klien. */
fun labelKlienTerakhir(terakhirMs: Long, syncTerakhirMs: Long?): String {
    // A value of zero or below counts as no sync, the same as in labelSyncTerakhir.
    val sync = if (syncTerakhirMs != null && syncTerakhirMs > 0L) {
        "sync ${formatJam(syncTerakhirMs)}"
    } else {
        "belum sync"
    }
    return "terakhir ${formatJam(terakhirMs)} · $sync"
}

/** Label jumlah permintaan (dan gagal bila ada) sebuah klien. */
fun labelBebanKlien(jumlahPermintaan: Int, jumlahGagal: Int): String =
    if (jumlahGagal > 0) "$jumlahPermintaan req · $jumlahGagal gagal" else "$jumlahPermintaan req"

/** Label status HTTP dan durasi; bagian yang null dilewati. */
fun labelStatusDurasi(statusHttp: Int?, durasiMs: Long?): String =
    buildList {
        // If both values are null, the result is an empty string.
        statusHttp?.let { add(it.toString()) }
        durasiMs?.let { add("${it}ms") }
    }.joinToString(" · ")

/** Saring daftar peristiwa sesuai tab yang aktif. */
fun saringTab(
    daftar: List<PeristiwaMonitor>,
    tab: TabMonitor,
    jenisTerpilih: Set<JenisMonitor> = emptySet(),
    kataKunci: String = "",
): List<PeristiwaMonitor> = when (tab) {
    // An empty jenisTerpilih is passed straight to saringPeristiwa. According to tanpaFilter, an
    // empty set means no filter.
    TabMonitor.LOG -> saringPeristiwa(daftar, jenisTerpilih, kataKunci)
    // The SYNC tab ignores the chosen filter and always narrows to SINKRON, while still applying
    // the keyword.
    TabMonitor.SYNC -> saringPeristiwa(daftar, setOf(JenisMonitor.SINKRON), kataKunci)
    // The KLIEN tab returns the list unfiltered, because per-client grouping is done by
    // ringkasPerKlien.
    TabMonitor.KLIEN -> daftar
}

/** Label tab sync beserta jumlah bila ada. */
fun labelTabSync(jumlah: Int): String = if (jumlah > 0) "Sync ($jumlah)" else "Sync"

/** Label sync terakhir ringkas: jam sync, atau "Sync: -" bila belum pernah. */
fun labelSyncTerakhirRingkas(sinkronTerakhirMs: Long?): String = when {
    sinkronTerakhirMs == null || sinkronTerakhirMs <= 0L -> "Sync: -"
    else -> "Sync: ${formatJam(sinkronTerakhirMs)}"
}

/**
 * Label VPS singkat untuk mode ringkas: "VPS: OK 78ms" / "VPS: <status>" / "VPS: -".
 * Status dipangkas 24 karakter agar muat baris status.
 */
fun labelVpsRingkas(status: String, latensiMs: Long?): String = when {
    status.isBlank() -> "VPS: -"
    // With a non-negative latency, "OK" is shown instead of the status text, whatever the status
    // says.
    latensiMs != null && latensiMs >= 0L -> "VPS: OK ${latensiMs}ms"
    else -> "VPS: ${status.take(24)}"
}

/** Ringkas: "Klien: N". */
fun labelKlienUnikRingkas(jumlah: Int): String = "Klien: $jumlah"

/** Label switch "Selalu di atas". */
fun labelSwitchSelaluDiAtas(): String = LABEL_SWITCH_SELALU_DI_ATAS

/** Label switch autostart Windows. */
fun labelSwitchAutostart(): String = LABEL_SWITCH_AUTOSTART

/** Pesan saat tray gagal tersedia dan jendela tidak boleh disembunyikan. */
fun labelTrayTidakTersedia(): String = "Tray tidak tersedia — jendela tidak disembunyikan"

/** Pesan bila autostart Windows tidak tersedia. */
fun labelAutostartTidakTersedia(): String = "Autostart: hanya di Windows terpasang"

/**
 * Hitung geometri monitor dari area kerja layar. Bounds, insets, dan margin
 * memakai piksel fisik; nilai akhir dikonversi ke dp dengan [skala]. Jendela
 * ditempatkan di pojok kanan bawah area kerja.
 */
fun hitungGeometriMonitor(
    boundsX: Int,
    boundsY: Int,
    boundsWidth: Int,
    boundsHeight: Int,
    insetKiri: Int,
    insetAtas: Int,
    insetKanan: Int,
    insetBawah: Int,
    skala: Float,
    marginPx: Int = MONITOR_MARGIN_PX,
    lebarDiinginkanDp: Float = MONITOR_LEBAR_DP,
    tinggiDiinginkanDp: Float = MONITOR_TINGGI_DP,
): GeometriMonitor {
    // Ukuran px: dibatasi maksimum dp lalu area kerja, dengan batas bawah yang tak melampaui area kerja.
    fun ukuranPx(
        s: Float,
        diinginkanDp: Float,
        maksDp: Float,
        minPx: Int,
        maksPx: Int,
    ): Int = (diinginkanDp * s).toInt()
        .coerceAtMost((maksDp * s).toInt())
        .coerceAtMost(maksPx)
        .coerceAtLeast(minOf(minPx, maksPx))

    // A non-finite or non-positive scale falls back to 1, so the division by s in the result never
    // yields NaN or Infinity.
    val s = skala.takeIf { it.isFinite() && it > 0f } ?: 1f
    // Each area is clamped to at least 1 px, so insets larger than the bounds still give a
    // positive size.
    val areaLebarPx = (boundsWidth - insetKiri - insetKanan).coerceAtLeast(1)
    val areaTinggiPx = (boundsHeight - insetAtas - insetBawah).coerceAtLeast(1)
    // The margin is taken from both sides, so the window never touches either edge of the work
    // area. For example, a 1920 px work area with a 12 px margin leaves at most 1896 px.
    val maksLebarPx = (areaLebarPx - marginPx * 2).coerceAtLeast(1)
    val maksTinggiPx = (areaTinggiPx - marginPx * 2).coerceAtLeast(1)
    // The minimums are in physical pixels, and ukuranPx lowers them to the available maximum. A
    // small screen therefore shrinks the window below the dp minimum rather than letting it
    // overflow.
    val minLebarPx = (MONITOR_MIN_LEBAR_DP * s).toInt()
    val minTinggiPx = (MONITOR_MIN_TINGGI_DP * s).toInt()

    // At scale 1.5, the 440 dp width becomes 660 px. The 760 dp cap gives 1140 px, so 660 px stays
    // unless the work area is narrower.
    val lebarPx = ukuranPx(
        s = s,
        diinginkanDp = lebarDiinginkanDp,
        maksDp = MONITOR_MAKS_LEBAR_DP,
        minPx = minLebarPx,
        maksPx = maksLebarPx,
    )
    val tinggiPx = ukuranPx(
        s = s,
        diinginkanDp = tinggiDiinginkanDp,
        maksDp = MONITOR_MAKS_TINGGI_DP,
        minPx = minTinggiPx,
        maksPx = maksTinggiPx,
    )

    // The window is anchored to the bottom-right corner. If it is wider than the work area, x is
    // clamped to the left edge of the work area so the title stays reachable.
    val xPx = (
        boundsX + boundsWidth - insetKanan - lebarPx - marginPx
        ).coerceAtLeast(boundsX + insetKiri)
    val yPx = (
        boundsY + boundsHeight - insetBawah - tinggiPx - marginPx
        ).coerceAtLeast(boundsY + insetAtas)

    // Converting back with / s gives dp values that can be fractional, because toInt truncated the
    // pixel sizes.
    return GeometriMonitor(
        lebarDp = lebarPx / s,
        tinggiDp = tinggiPx / s,
        xDp = xPx / s,
        yDp = yPx / s,
        skala = s,
    )
}

/** Mode ringkas berdasarkan ruang vertikal, bukan lebar layar. */
fun modeRingkasTinggi(tinggiDp: Float): Boolean = tinggiDp < MONITOR_TINGGI_RINGKAS_DP

/** Mode ringkas berdasarkan lebar. */
fun modeRingkasLebar(lebarDp: Float): Boolean = lebarDp < MONITOR_LEBAR_RINGKAS_DP

/** Mode ringkas bila ruang sempit di salah satu sumbu. */
fun modeRingkasMonitor(lebarDp: Float, tinggiDp: Float): Boolean =
    modeRingkasTinggi(tinggiDp) || modeRingkasLebar(lebarDp)

/** Lebar kolom jam: sempit di mode lebar-ringkas, normal di luas. */
fun lebarJamDp(lebarDp: Float): Float = if (modeRingkasLebar(lebarDp)) 38f else 46f

/** Durasi ditampilkan di baris hanya bila lebar tidak ringkas. */
fun tampilkanDurasiDiBaris(lebarDp: Float): Boolean = !modeRingkasLebar(lebarDp)

/** Ukuran ikon header; lebih kecil di mode ringkas tinggi. */
fun ukuranIkonHeaderDp(ringkasTinggi: Boolean): Float =
    if (ringkasTinggi) 16f else 20f

/** Label tombol pemicu sync sesuai apakah sync sedang berjalan. */
fun labelTombolSync(sedangSync: Boolean): String =
    if (sedangSync) LABEL_SYNC_BERJALAN else LABEL_SYNC_SEKARANG

/**
 * Item menu klik-kanan tray (urutan tampil = urutan list). "Keluar dari Monitor"
 * selalu ada bila tray tersedia. Jika [tersedia]=false daftar kosong.
 */
fun menuTray(
    terlihat: Boolean,
    tersedia: Boolean,
    adaTampilkanAplikasi: Boolean = false,
    adaKeluarAplikasi: Boolean = false,
): List<ItemMenuTray> {
    // Without a tray there is no menu at all, not even an exit item.
    if (!tersedia) return emptyList() // tray tak tersedia → tanpa item sama sekali
    // The third argument marks whether the item is active. Only one of Open and Hide is active,
    // depending on visibility.
    val list = mutableListOf(
        ItemMenuTray("Buka Monitor", AksiTray.BUKA, !terlihat),
        ItemMenuTray("Sembunyikan Monitor", AksiTray.SEMBUNYIKAN, terlihat),
        ItemMenuTray("Bersihkan Log", AksiTray.BERSIHKAN),
    )
    if (adaTampilkanAplikasi) list += ItemMenuTray("Tampilkan Aplikasi Utama", AksiTray.TAMPILKAN_APLIKASI)
    if (adaKeluarAplikasi) list += ItemMenuTray("Keluar SolleRo", AksiTray.KELUAR_APLIKASI)
    // Exit Monitor is added last, so it always sits at the bottom of the menu whatever optional
    // items come before it.
    list += ItemMenuTray("Keluar dari Monitor", AksiTray.KELUAR_MONITOR)
    return list
}

/** Kunci identitas peristiwa untuk dedup: waktu, jenis, dan judul. */
fun kunciPeristiwa(p: PeristiwaMonitor): String = "${p.waktuMs}|${p.jenis.name}|${p.judul}"

/**
 * Gabung peristiwa dari DB dan cincin tanpa duplikat (menurut [kunciPeristiwa];
 * yang dari DB didahulukan). Urut terbaru-dulu (waktu, lalu id), maksimal [maks].
 */
fun gabungPeristiwa(
    dariDb: List<PeristiwaMonitor>,
    dariCincin: List<PeristiwaMonitor>,
    maks: Int = 300,
): List<PeristiwaMonitor> {
    // A non-positive maks returns empty, which also avoids subList with a negative bound.
    if (maks <= 0) return emptyList()
    // The set is sized from the DB list only. Entries from the ring still go through the same set,
    // so the first occurrence of a key wins.
    val terpakai = HashSet<String>(dariDb.size * 2 + 8)
    val hasil = ArrayList<PeristiwaMonitor>(dariDb.size + dariCincin.size)
    for (p in dariDb) {
        // DB entries go in first, so on a key collision the DB copy is kept and the ring copy is
        // dropped.
        if (terpakai.add(kunciPeristiwa(p))) hasil.add(p)
    }
    for (p in dariCincin) {
        if (terpakai.add(kunciPeristiwa(p))) hasil.add(p)
    }
    // When two events share the same timestamp, id decides the order, so the list does not
    // reshuffle between refreshes.
    hasil.sortWith(compareByDescending<PeristiwaMonitor> { it.waktuMs }.thenByDescending { it.id })
    // subList returns a view of hasil, not a copy.
    return if (hasil.size <= maks) hasil else hasil.subList(0, maks)
}

/**
 * Peringatan muncul bila server di aplikasi ini tidak hidup tetapi port-nya
 * dilayani pihak lain (mis. Layanan Windows).
 */
fun perluPeringatanLayananWindows(serverHidup: Boolean, portDilayaniPihakLain: Boolean): Boolean =
    !serverHidup && portDilayaniPihakLain

fun labelPeringatanLayananWindows(): String =
    "Server dijalankan sebagai Layanan Windows — log klien tidak terlihat di sini " +
        "(lihat C:\\SolleRo-Server\\logs\\server.log)"
