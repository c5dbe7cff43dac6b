package snr.keikopos.feature.transaksi.returbeli

import snr.keikopos.feature.shared.toFakturPilihan
import snr.keikopos.shared.repository.AppErrorLog

/** Ganti state layar retur beli. */
internal fun ReturBeliViewModel.setState(baru: ReturBeliState) {
    state = baru
}

/**
 * Nota beli supplier [kode] untuk retur: dengan [potongNota] hanya yang hutangnya belum lunas (yang
 * bisa dipotong), selain itu semua nota supplier 24 bulan terakhir.
 */
internal suspend fun muatFakturBelumLunasSuspend(potongNota: Boolean, vm: ReturBeliViewModel, kode: String) {
    try {
        val daftar = if (potongNota) vm.localHutangRepository.fakturBelumLunas(kode).map { it.toFakturPilihan() }
        else vm.muatSemuaNotaSupplier(kode)
        vm.setState(vm.state.copy(listFakturBelumLunas = daftar, memuatFaktur = false))
    } catch (e: Exception) {
        vm.setState(vm.state.copy(memuatFaktur = false))
        AppErrorLog.lapor("UI", "muatFakturBelumLunas", "Error memuat faktur belum lunas: ${e.message}", e::class.simpleName)
    }
}

/** Buka / tutup modal cari barang (kode kosong atau tidak dikenal). */
internal fun ReturBeliViewModel.openFindBarang() = setState(state.copy(showFindBarangModal = true))
internal fun ReturBeliViewModel.closeFindBarang() = setState(state.copy(showFindBarangModal = false))

/** Kolom yang menerima fokus berikutnya. */
internal fun ReturBeliViewModel.updateFocusTarget(target: ReturBeliState.FocusTarget?) = setState(state.copy(focusRequesterTarget = target))

/** Pesan layar sudah ditampilkan. */
internal fun ReturBeliViewModel.consumeToast() = setState(state.copy(toastMessage = null))

/** Cara bayar retur ("tunai", "non_tunai", "bg", "potong_nota"): nominal bayar diisi ulang untuknya, daftar nota supplier dimuat ulang. */
fun ReturBeliViewModel.onMetodeBayarChange(metode: String) {
    setState(state.copy(metodeBayar = metode))
    refreshPaymentFields()
    muatFakturBelumLunas()
}

/** Isian BG retur. */
internal fun ReturBeliViewModel.onNoBGChange(value: String) = setState(state.copy(noBG = value))
internal fun ReturBeliViewModel.onJatuhTempoBGChange(value: String) = setState(state.copy(jatuhTempoBG = value))
internal fun ReturBeliViewModel.onBankBGChange(value: String) = setState(state.copy(bankBG = value))
