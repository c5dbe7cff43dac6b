package snr.keikopos.feature.transaksi.returjual

/**
 * Muat naik segera transaksi yang belum disegerakkan selepas simpan; kegagalan hanya dicatat.
 */
internal suspend fun ReturJualViewModel.syncLangsung() {
    // Save has already succeeded; a failed upload leaves transactions unsynced for a later upload.
    try {
        returJualRepository.uploadUnsynced()
    } catch (e: Exception) {
        println("Immediate sync failed: ${e.message}")
    }
}
