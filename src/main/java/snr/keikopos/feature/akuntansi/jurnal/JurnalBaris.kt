package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.global.CommonUiDimens

/** Ukuran huruf isi tabel jurnal (kode akun, angka). */
@Composable
internal fun fsIsiJurnal(): TextUnit = if (CommonUiDimens.isDesktopLayoutActive()) 13.sp else 12.sp

/** Ukuran huruf keterangan kecil di tabel jurnal (nama akun). */
@Composable
internal fun fsMetaJurnal(): TextUnit = if (CommonUiDimens.isDesktopLayoutActive()) 11.sp else 10.sp

internal fun totalDebetBaris(rows: List<JurnalRow>): Double = rows.sumOf { it.debet }

/** Baris form menjadi detail jurnal ber-id "<headId>-<n>" (n mulai 1, sama dengan urutan). */
internal fun barisKeDetail(headId: String, rows: List<JurnalRow>): List<JurnalDetailEntity> =
    rows.mapIndexed { i, row ->
        JurnalDetailEntity(
            id = "$headId-${i + 1}",
            headId = headId,
            urutan = i + 1,
            kodeAkun = row.kodeAkun,
            namaAkun = row.namaAkun,
            debet = row.debet,
            kredit = row.kredit,
            keterangan = row.keterangan,
        )
    }

/**
 * Cocokkan ketikan dengan akun aktif: kode persis dulu, lalu kode berawalan atau nama memuat teks.
 */
internal fun cocokkanAkun(input: String, akun: List<AkunEntity>): HasilCocokAkun {
    val teks = input.trim()
    if (teks.isEmpty()) return HasilCocokAkun.Kosong
    val aktif = akun.filter { it.isDeleted == 0 }
    aktif.find { it.kodeAkun == teks }?.let { return HasilCocokAkun.Tunggal(it) }
    val cocok = aktif.filter { it.kodeAkun.startsWith(teks) || it.nama.contains(teks, ignoreCase = true) }
    return when (cocok.size) {
        0 -> HasilCocokAkun.Kosong
        1 -> HasilCocokAkun.Tunggal(cocok.single())
        else -> HasilCocokAkun.Ambigu(cocok.size)
    }
}

/** Kosongkan isian baris dan keluar dari mode ubah baris. */
internal fun batalEditBaris(
    fokusAkun: FocusRequester,
    posisiDebet: MutableState<Boolean>,
    entriAkun: MutableState<String>,
    entriNamaAkun: MutableState<String>,
    entriKet: MutableState<String>,
    entriNominal: MutableState<String>,
    editIdx: MutableIntState,
    @Suppress("UNUSED_PARAMETER") rows: MutableState<List<JurnalRow>>,
) {
    entriAkun.value = ""
    entriNamaAkun.value = ""
    entriKet.value = ""
    entriNominal.value = ""
    posisiDebet.value = true
    editIdx.intValue = -1
    runCatching { fokusAkun.requestFocus() }
}

/** Muat baris [index] ke isian untuk diubah. */
internal fun mulaiEditBaris(
    fokusNominal: FocusRequester,
    rows: MutableState<List<JurnalRow>>,
    editIdx: MutableIntState,
    posisiDebet: MutableState<Boolean>,
    entriAkun: MutableState<String>,
    entriNamaAkun: MutableState<String>,
    entriKet: MutableState<String>,
    entriNominal: MutableState<String>,
    index: Int,
) {
    val row = rows.value.getOrNull(index) ?: return
    editIdx.intValue = index
    posisiDebet.value = row.debet > 0
    entriAkun.value = row.kodeAkunInput.ifBlank { row.kodeAkun }
    entriNamaAkun.value = row.namaAkun
    entriKet.value = row.keterangan
    entriNominal.value = plainAngka(if (row.debet > 0) row.debet else row.kredit)
    runCatching { fokusNominal.requestFocus() }
}

/** Hapus baris [index]; isian dikosongkan bila baris itu sedang diubah. */
internal fun hapusBaris(
    rows: MutableState<List<JurnalRow>>,
    editIdx: MutableIntState,
    posisiDebet: MutableState<Boolean>,
    entriAkun: MutableState<String>,
    entriNamaAkun: MutableState<String>,
    entriKet: MutableState<String>,
    entriNominal: MutableState<String>,
    index: Int,
) {
    if (index !in rows.value.indices) return
    rows.value = rows.value.filterIndexed { i, _ -> i != index }
    when {
        editIdx.intValue == index -> {
            editIdx.intValue = -1
            entriAkun.value = ""
            entriNamaAkun.value = ""
            entriKet.value = ""
            entriNominal.value = ""
            posisiDebet.value = true
        }
        editIdx.intValue > index -> editIdx.intValue -= 1
    }
}

/** Angka tanpa pemisah ribuan dan tanpa ".0" (1500.0 → "1500"). */
internal fun plainAngka(v: Double): String =
    if (v == kotlin.math.floor(v)) v.toLong().toString() else v.toString()
