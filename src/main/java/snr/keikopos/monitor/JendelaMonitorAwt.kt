package snr.keikopos.monitor

import java.awt.Color
import java.awt.Frame
import java.awt.GraphicsConfiguration
import java.awt.GraphicsEnvironment
import java.awt.Image
import java.awt.Toolkit
import java.awt.Window
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

/**
 * Geometri Monitor untuk layar [gc] (null = layar utama): pojok kanan bawah area kerja, ukuran
 * awal dibatasi area kerja. Tanpa layar (headless) kembali ukuran awal di (0, 0).
 */
fun hitungGeometriLayar(gc: GraphicsConfiguration?): GeometriMonitor = runCatching {
    val g = gc ?: GraphicsEnvironment.getLocalGraphicsEnvironment().defaultScreenDevice.defaultConfiguration
    val b = g.bounds
    val i = Toolkit.getDefaultToolkit().getScreenInsets(g)
    hitungGeometriMonitor(b.x, b.y, b.width, b.height, i.left, i.top, i.right, i.bottom, g.defaultTransform.scaleX.toFloat())
}.getOrElse { GeometriMonitor(MONITOR_LEBAR_DP, MONITOR_TINGGI_DP, 0f, 0f) }

/** Tempelkan [jendela] ke pojok kanan bawah area kerja layarnya, [MONITOR_MARGIN_PX] dari tepi. */
fun tempelKananBawah(jendela: Window) {
    val g = jendela.graphicsConfiguration ?: return
    val b = g.bounds
    val i = Toolkit.getDefaultToolkit().getScreenInsets(g)
    val x = (b.x + b.width - i.right - jendela.width - MONITOR_MARGIN_PX).coerceAtLeast(b.x + i.left)
    val y = (b.y + b.height - i.bottom - jendela.height - MONITOR_MARGIN_PX).coerceAtLeast(b.y + i.top)
    jendela.setLocation(x, y)
}

/** Bawa [jendela] ke depan: pulihkan bila diminimalkan, lalu minta fokus. */
fun naikkanJendelaMonitor(jendela: Window) {
    (jendela as? Frame)?.let { if (it.extendedState and Frame.ICONIFIED != 0) it.extendedState = Frame.NORMAL }
    jendela.toFront()
    jendela.requestFocus()
}

/** Ikon jendela Monitor: `app_icon.png` dari classpath bila ada, selain itu lingkaran abu-abu. */
fun muatIkonJendelaMonitor(): List<Image> {
    val dariResource = runCatching {
        Thread.currentThread().contextClassLoader?.getResourceAsStream("app_icon.png")?.use { ImageIO.read(it) }
    }.getOrNull()
    if (dariResource != null) return listOf(dariResource)
    return listOf(16, 32, 48).map { sisi ->
        BufferedImage(sisi, sisi, BufferedImage.TYPE_INT_ARGB).also { gambar ->
            val g = gambar.createGraphics()
            try {
                g.color = Color.DARK_GRAY
                g.fillRect(0, 0, sisi, sisi)
                g.color = Color.LIGHT_GRAY
                g.fillOval(sisi / 5, sisi / 5, sisi - 2 * (sisi / 5), sisi - 2 * (sisi / 5))
            } finally {
                g.dispose()
            }
        }
    }
}
