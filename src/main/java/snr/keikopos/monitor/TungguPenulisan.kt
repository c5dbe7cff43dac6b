package snr.keikopos.monitor

/**
 * Membuka gerbang DB (jika ada), lalu menunggu pekerja penulis selesai.
 */
internal suspend fun tungguPenulisan() {
    // Completing the gate first lets a writer still blocked on it drain the queue; otherwise join
    // would never return.
    MonitorRecorder.gerbangDb?.complete(Unit)
    MonitorRecorder.pekerjaTulis?.join()
}
