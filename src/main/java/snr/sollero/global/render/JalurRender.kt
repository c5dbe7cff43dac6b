package snr.sollero.global.render

/**
 * JALUR MESIN GAMBAR (renderer Skia) yang dipilih untuk komputer ini.
 * Tiap pilihan punya [nilai] (yang disimpan di berkas) dan [label] (yang ditampilkan).
 */
enum class JalurRender(val nilai: String, val label: String) {
    AUTO("auto", "Otomatis"),
    ANGLE("angle", "ANGLE (DirectX 11)"),
    OPENGL("opengl", "OpenGL (GPU)"),
    DIRECT3D("direct3d", "Direct3D 12"),
    SOFTWARE("software", "CPU (paling lambat, paling aman)");

    companion object {
        /**
         * Mengubah teks pilihan (dirapikan dan dikecilkan hurufnya) menjadi [JalurRender].
         * Nilai yang kosong atau tak dikenal jatuh ke [JalurRender.SOFTWARE].
         */
        fun dariNilai(nilai: String?): JalurRender {
            val bersih = nilai?.trim()?.lowercase()
            // Null input leaves bersih null, so nothing matches and the result is SOFTWARE. Every
            // nilai is lowercase, so lowercasing the input makes the match case-insensitive.
            return entries.firstOrNull { it.nilai == bersih } ?: SOFTWARE
        }

    }
}

/** Nama berkas penanda jalur render. */
const val NAMA_BERKAS_JALUR_RENDER = "render-mode.txt"
