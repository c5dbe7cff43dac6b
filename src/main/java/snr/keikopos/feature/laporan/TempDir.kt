package snr.keikopos.feature.laporan

/** Folder sementara laporan (Excel/CSV) milik aplikasi. */
expect fun getTempDir(): String

val tempDir: String get() = getTempDir()
