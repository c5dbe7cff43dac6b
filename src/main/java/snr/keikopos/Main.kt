package snr.keikopos

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import java.awt.GraphicsEnvironment
import java.io.File
import kotlin.jvm.internal.Ref
import snr.keikopos.desktop.AppWindowMetrics
import java.time.LocalDateTime
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.desktop.PenjualanWindowManager
import snr.keikopos.desktop.RestoOrderWindowManager
import snr.keikopos.feature.tenant.PindahTenant
import snr.keikopos.monitor.MonitorWindow

fun startApp(args: Array<String> = emptyArray()) {
    val monitorSaja = snr.keikopos.monitor.mulaiModeMonitor(args)
    // Hook agar layanan setelan tenant memperoleh DB pemilik dari DatabaseHelper.
    AppSettingService.pemasokTenant = { DatabaseHelper.pemilikDb }

    // Penghalang pindah tenant: keranjang Penjualan yang masih berisi atau
    // jendela Resto yang masih terbuka.
    PindahTenant.penghalang = {
        when {
            // The open Penjualan cart is checked first, so its message takes priority when both
            // blockers hold.
            PenjualanWindowManager.adaKeranjangBerisi() ->
                "Keranjang Penjualan masih berisi — simpan atau kosongkan dulu sebelum pindah tenant."
            RestoOrderWindowManager.openWindowIds.isNotEmpty() ->
                "Tutup jendela Resto dulu sebelum pindah tenant."
            else -> null
        }
    }

    // Jendela kerja Penjualan ditutup di titik pemindahan tenant.
    PindahTenant.tutupJendelaKerja = {
        PenjualanWindowManager.tutupSemua()
    }

    // Catat ke konsol dan ke berkas log di home pengguna; gagal menulis berkas diabaikan.
    PindahTenant.catat = { pesan ->
        println("[PindahTenant] $pesan")
        runCatching {
            // The log sits at ~/.sollero/tenant-switch.log. mkdirs creates the folder the first
            // time, and runCatching swallows any write error.
            val berkas = File(System.getProperty("user.home"), ".sollero/tenant-switch.log")
            berkas.parentFile?.mkdirs()
            berkas.appendText(LocalDateTime.now().toString() + "  " + pesan + System.lineSeparator())
        }
    }

    // Periksa dan unduh update di latar bila setelan update_url terisi (lihat UnduhUpdate.kt).
    mulaiUnduhanLatar()

    // Jalur render Skia (berkas render-mode.txt, env) disetel sebelum Compose menggambar.
    snr.sollero.RenderGuard.siapkanSebelumCompose(null)

    // The tenant hooks are installed before the UI starts, so they are in place before any tenant
    // switch can be requested.
    application {
        val state = rememberWindowState()
        var utamaTampil by remember { mutableStateOf(!monitorSaja) }
        snr.keikopos.monitor.MonitorWindowManager.tampilkanJendelaUtama = { utamaTampil = true }

        // Letak dan ukuran jendela utama, induk penataan jendela Order Restoran.
        val metrikJendela = remember { mutableStateOf(AppWindowMetrics(0, 0, 0, 0)) }
        val ukuranJendela = remember { mutableStateOf(DpSize.Unspecified) }

        Window(
            onCloseRequest = ::exitApplication,
            title = "No-Stock Reservation POS",
            state = state,
            visible = utamaTampil,
        ) {
            val density = LocalDensity.current.density
            DisposableEffect(window, density) {
                val layar = GraphicsEnvironment.getLocalGraphicsEnvironment().maximumWindowBounds
                val metrikPertama = Ref.BooleanRef().apply { element = true }
                val pendengar = snr.sollero.WindowSizeListener(metrikPertama, this@Window, layar.width, layar.height, ukuranJendela, density, metrikJendela)
                window.addComponentListener(pendengar)
                snr.sollero.updateMetrics(metrikPertama, this@Window, layar.width, layar.height, ukuranJendela, density, metrikJendela)
                onDispose { window.removeComponentListener(pendengar) }
            }
            App()
        }
        MonitorWindow()
        // Jendela kerja Penjualan yang dibuka dari bagian Transaksi.
        snr.keikopos.desktop.PenjualanWindowHost()
        // Jendela Order Restoran (F&B) yang dibuka dari kartu Penjualan.
        snr.keikopos.desktop.RestoOrderWindowHost(metrikJendela, ukuranJendela)
    }
}
