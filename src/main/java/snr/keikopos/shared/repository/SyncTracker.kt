package snr.keikopos.shared.repository

/**
 * Ringkasan putaran sinkron terakhir (mis. "User 3 · Hak Akses 1") yang ditulis sisi sinkron dan
 * ditampilkan Monitor di baris "Sync selesai". Kosong bila belum ada ringkasan.
 */
object SyncTracker {
    @Volatile
    var summary: String = ""
}
