package snr.keikopos.monitor

import java.awt.Color
import java.awt.EventQueue
import java.awt.Image
import java.awt.MenuItem
import java.awt.PopupMenu
import java.awt.SystemTray
import java.awt.TrayIcon
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import snr.keikopos.server.monitor.MonitorServer

/**
 * Mengelola ikon SystemTray untuk Monitor Server Lokal.
 *
 * - Memiliki menu aksi (buka/sembunyikan/bersihkan log/tutup). Bila hook
 *   [MonitorWindowManager.tampilkanJendelaUtama]/[MonitorWindowManager.keluarAplikasi] tersedia,
 *   menu juga memuat "Tampilkan Aplikasi" dan "Keluar Aplikasi".
 * - Klik-kiri sekali di ikon: pulihkan jendela Monitor.
 * - Tidak melakukan side effect di `object` init; ikon dipasang eksplisit lewat [pasang].
 * - Kegagalan saat memasang, melepas, memperbarui menu, dan menjalankan aksi ditangkap lalu
 *   menghasilkan baris log — JVM headless, sistem tanpa dukungan tray, dan EDT yang sibuk
 *   tidak boleh merobohkan aplikasi.
 */
internal object MonitorTray {
    private const val TOOLTIP = "SolleRo — Monitor Server Lokal"

    // Ukuran sisi ikon tray dalam piksel.
    private const val UKURAN_IKON = 16

    private val kunci = Any() // seluruh akses field tray lewat blok synchronized

    private var tray: SystemTray? = null
    private var ikon: TrayIcon? = null

    // Mencegah pemasangan ganda selama pasang() masih berjalan.
    private var sedangPasang = false

    /** True bila SystemTray.isSupported() pada sistem ini. False pada JVM headless. */
    fun tersedia(): Boolean =
        try {
            SystemTray.isSupported()
        } catch (_: Throwable) {
            false
        }

    /**
     * Pasang ikon tray bila belum. Aman dipanggil dari thread mana pun dan berulang kali;
     * pemanggilan kedua tidak melakukan apa-apa. Hasil (termasuk alasan gagal) dicatat.
     */
    fun pasang() {
        val mulai =
            synchronized(kunci) {
                // The flag is set under the lock before any EDT work, so a second caller arriving
                // while the first still waits sees `sedangPasang` and returns instead of queuing a
                // second icon.
                if (ikon != null || sedangPasang) false else {
                    sedangPasang = true
                    true
                }
            }
        if (!mulai) return
        var gagal: String? = null
        try {
            if (!tersedia()) {
                gagal = "SystemTray tidak didukung sistem ini"
            } else {
                val selesai = CountDownLatch(1)

                // Bangun TrayIcon di EDT.
                val pekerjaan =
                    Runnable {
                        try {
                            synchronized(kunci) {
                                // Re-checked on the EDT: another path may have installed an icon
                                // between the flag check and this runnable running.
                                if (ikon != null) return@Runnable
                                val menu = buatMenu()
                                val icon =
                                    TrayIcon(muatIkonTray(), TOOLTIP, menu).apply {
                                        isImageAutoSize = true
                                        // Aksi ikon maupun klik-kiri sekali membuka jendela Monitor.
                                        addActionListener { jalankanAksi(AksiTray.BUKA) }
                                        addMouseListener(
                                            object : MouseAdapter() {
                                                override fun mouseClicked(e: MouseEvent) {
                                                    if (e.button == MouseEvent.BUTTON1 && e.clickCount == 1) {
                                                        jalankanAksi(AksiTray.BUKA)
                                                    }
                                                }
                                            },
                                        )
                                    }
                                val sistem = SystemTray.getSystemTray()
                                sistem.add(icon)
                                tray = sistem
                                ikon = icon
                            }
                        } catch (e: Throwable) {
                            // Written from the EDT and read after the latch; the 800 ms wait is
                            // what normally orders this write before the result line.
                            gagal = "${e::class.simpleName}: ${e.message}"
                        } finally {
                            selesai.countDown()
                        }
                    }
                if (EventQueue.isDispatchThread()) pekerjaan.run() else EventQueue.invokeLater(pekerjaan)

                // Tunggu agar [gagal] tercatat secara sinkron — kalau tidak baris hasil
                // bisa ditulis sebelum lambda mengisinya. Batas waktu singkat agar EDT
                // yang sibuk tidak menahan pemasangan terlalu lama.
                if (!EventQueue.isDispatchThread()) {
                    // A timeout returns false without throwing, so `gagal` stays null and only
                    // `terpasang()` reveals the failure; the icon may still appear later.
                    runCatching { selesai.await(800, TimeUnit.MILLISECONDS) }
                        .onFailure { gagal = "EDT tidak merespons: ${it.message}" }
                }
            }
        } finally {
            // Cleared in finally so a failure or timeout never leaves the flag stuck and blocks
            // every later pasang().
            synchronized(kunci) { sedangPasang = false }
        }

        // Decided by the real field state, not by `gagal`, so a late EDT success after a timeout
        // still counts if it finished by now.
        val berhasil = terpasang()
        val pesan = if (berhasil) "Tray dipasang" else "Tray gagal: ${gagal ?: "belum terpasang"}"
        println("[MonitorTray] $pesan")
        // Logging to the server must never make installation throw.
        runCatching {
            MonitorServer.catatSistem(
                pesan = pesan,
                detail = if (berhasil) TOOLTIP else (gagal ?: ""),
                berhasil = berhasil,
                merahBilaGagal = !berhasil,
            )
        }
    }

    fun terpasang(): Boolean = synchronized(kunci) { ikon != null }

    /** Lepas ikon dari SystemTray. Aman dipanggil berulang kali; no-op bila sudah bersih. */
    fun lepas() {
        synchronized(kunci) {
            val i = ikon
            val t = tray
            // Fields are cleared before remove(), so even if removal fails the tray is treated as
            // gone and pasang() can install again.
            ikon = null
            tray = null
            if (i == null) return
            runCatching { t?.remove(i) }
                .onFailure { println("[MonitorTray] gagal melepas tray: ${it::class.simpleName}: ${it.message}") }
        }
    }

    /** Rakit ulang PopupMenu ikon tray bila ikon sudah terpasang. */
    fun perbaruiMenu() {
        synchronized(kunci) {
            val i = ikon ?: return
            // A fresh menu picks up the current window visibility and whether the main-app hooks
            // are set.
            runCatching { i.popupMenu = buatMenu() }
                .onFailure { println("[MonitorTray] gagal memperbarui menu: ${it::class.simpleName}: ${it.message}") }
        }
    }

    /** Rutekan aksi ke [MonitorWindowManager]; kegagalan dicatat, tidak dilempar. */
    fun jalankanAksi(aksi: AksiTray) {
        // Called from AWT listeners; any exception here is only printed so it never reaches the
        // event thread.
        runCatching {
            when (aksi) {
                AksiTray.BUKA -> MonitorWindowManager.buka()
                AksiTray.SEMBUNYIKAN -> MonitorWindowManager.sembunyikan()
                AksiTray.BERSIHKAN -> MonitorWindowManager.bersihkanLog()
                AksiTray.TAMPILKAN_APLIKASI ->
                    MonitorWindowManager.tampilkanJendelaUtama?.invoke()
                AksiTray.KELUAR_APLIKASI ->
                    MonitorWindowManager.keluarAplikasi?.invoke()
                AksiTray.KELUAR_MONITOR -> MonitorWindowManager.tutup()
            }
        }.onFailure {
            println("[MonitorTray] aksi ${aksi.name} gagal: ${it::class.simpleName}: ${it.message}")
        }
    }

    // --- privat --------------------------------------------------------------

    private fun buatMenu(): PopupMenu {
        val menu = PopupMenu()
        menuTray(
            terlihat = MonitorWindowManager.terlihat,
            tersedia = true,
            adaTampilkanAplikasi = MonitorWindowManager.tampilkanJendelaUtama != null,
            adaKeluarAplikasi = MonitorWindowManager.keluarAplikasi != null,
        ).forEach { entri ->
            val item = MenuItem(entri.label).apply { isEnabled = entri.aktif }
            // Each item captures its own action from the entry, not from a shared variable.
            item.addActionListener { jalankanAksi(entri.aksi) }
            menu.add(item)
        }
        return menu
    }

    private fun muatIkonTray(): Image {
        // Muat secara defensif dari classpath; jatuh ke lingkaran abu-abu kecil supaya
        // tray selalu punya sesuatu yang terlihat bila resource hilang.
        val dariResource =
            runCatching {
                Thread.currentThread().contextClassLoader
                    ?.getResourceAsStream("app_icon.png")
                    ?.use { ImageIO.read(it) }
            }.getOrNull()
        if (dariResource != null) {
            // Scaled to 16×16; with image auto-size enabled the tray may rescale it further.
            return dariResource.getScaledInstance(UKURAN_IKON, UKURAN_IKON, Image.SCALE_SMOOTH)
        }
        val cadangan = BufferedImage(UKURAN_IKON, UKURAN_IKON, BufferedImage.TYPE_INT_ARGB)
        val g = cadangan.createGraphics()
        try {
            g.color = Color.DARK_GRAY
            g.fillRect(0, 0, UKURAN_IKON, UKURAN_IKON)
            g.color = Color.LIGHT_GRAY
            // Inset 3 px on each side: a 10×10 circle centred in the 16×16 square.
            g.fillOval(3, 3, UKURAN_IKON - 6, UKURAN_IKON - 6)
        } finally {
            g.dispose()
        }
        return cadangan
    }
}
