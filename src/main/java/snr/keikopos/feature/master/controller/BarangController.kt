package snr.keikopos.feature.master.controller

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import snr.keikopos.models.BarangModel
import snr.keikopos.models.JenisModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.toModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.LokasiRepository
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * Pengendali layar master barang: barang yang sedang dibuka di form, daftar master pendukungnya
 * (jenis, lokasi, supplier) dan aksi kode (kode baru, cari kode, hapus).
 */
class BarangController(switcher: RepositorySwitcher) {
    val barangRepo: BarangRepository = switcher.barangRepository
    private val lokasiRepo: LokasiRepository = switcher.lokasiRepository

    val barangState: MutableState<BarangModel> = mutableStateOf(barangBaru())
    val barang: BarangModel get() = barangState.value

    val listJenis: MutableState<List<JenisModel>> = mutableStateOf(emptyList())
    val listLokasi: MutableState<List<LokasiModel>> = mutableStateOf(emptyList())
    val listSupplier: MutableState<List<SupplierModel>> = mutableStateOf(emptyList())

    /** Muat ulang jenis, lokasi dan supplier; yang gagal dibaca dibiarkan seperti sebelumnya. */
    suspend fun muatMaster() {
        runCatching { listJenis.value = barangRepo.getJenisList() }
        runCatching { listLokasi.value = lokasiRepo.getLokasiList() }
        runCatching { listSupplier.value = barangRepo.getSupplierList() }
    }

    /** Kode baru untuk barang di form: awalan kode jenisnya (BRG bila tanpa jenis) + nomor urut. */
    suspend fun kodeBaru(): String = barangRepo.kodeBerikutnya(barang.jenis?.takeIf { it.isNotBlank() } ?: "BRG")

    /** Barang aktif dengan [kode] (tanpa beda huruf besar-kecil), baris v_Barang pertamanya. */
    suspend fun cariKode(kode: String): v_BarangModel? {
        val k = kode.trim()
        if (k.isEmpty()) return null
        val b = barangRepo.getBarangByKode(k) ?: barangRepo.getVBarangListSemua().firstOrNull { it.kode.equals(k, ignoreCase = true) }?.toModel()
        return b?.let { ketemu -> barangRepo.getVBarangListSemua().firstOrNull { it.kode == ketemu.kode } }
    }

    /** Hapus (lunak) barang yang sedang dibuka. */
    suspend fun hapus() {
        if (barang.id.isNotBlank()) barangRepo.deleteBarang(barang.id)
    }

    companion object {
        /** Form kosong untuk barang baru. */
        fun barangBaru(): BarangModel = BarangModel("", "", null, null, "PCS", null, null, 0.0, null, 1, 1, 1)
    }
}
