package snr.sollero.feature.tools

import androidx.compose.runtime.MutableState

// This file is an excerpt of the top-level functions of ImportPreviewScreen.kt.
// It holds the text-field change handlers used by the edit-row dialog, which
// forward each new value into its matching state holder. The members listed
// below are declared in the other parts of the file.
//
// private fun setKode(kodeDelegate: MutableState<String>, s: String)
// private fun setNama(namaDelegate: MutableState<String>, s: String)
// private fun setJenis(jenisDelegate: MutableState<String>, s: String)
// private fun setSatuan(satuanDelegate: MutableState<String>, s: String)
// private fun setHpp(hppDelegate: MutableState<String>, s: String)
// private fun setHarga(hargaDelegate: MutableState<String>, s: String)
// private fun setStok(stokDelegate: MutableState<String>, s: String)

// Kode and nama fields placed together in one group of the dialog
private fun onKodeChangeInGroup(kodeDelegate: MutableState<String>, it: String) {
    setKode(kodeDelegate, it)
}

private fun onNamaChangeInGroup(namaDelegate: MutableState<String>, it: String) {
    setNama(namaDelegate, it)
}

// Kode and nama fields placed on their own
private fun onKodeChange(kodeDelegate: MutableState<String>, it: String) {
    // Same forwarding as onKodeChangeInGroup; both end in setKode with whichever delegate they are
    // given.
    setKode(kodeDelegate, it)
}

private fun onNamaChange(namaDelegate: MutableState<String>, it: String) {
    setNama(namaDelegate, it)
}

private fun onJenisChange(jenisDelegate: MutableState<String>, it: String) {
    setJenis(jenisDelegate, it)
}

private fun onSatuanChange(satuanDelegate: MutableState<String>, it: String) {
    setSatuan(satuanDelegate, it)
}

/**
 * The text goes to setHpp exactly as typed, with no trimming or number check here, so empty or
 * non-numeric input is passed on unchanged.
 */
private fun onHppChange(hppDelegate: MutableState<String>, it: String) {
    setHpp(hppDelegate, it)
}

/**
 * As with hpp, harga is passed on as raw text.
 */
private fun onHargaChange(hargaDelegate: MutableState<String>, it: String) {
    setHarga(hargaDelegate, it)
}

/**
 * Stok is also forwarded as raw text, and this handler does no parsing.
 */
private fun onStokChange(stokDelegate: MutableState<String>, it: String) {
    setStok(stokDelegate, it)
}
