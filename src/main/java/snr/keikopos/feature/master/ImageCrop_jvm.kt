/*
 * Two JVM image helpers built on javax.imageio. The first cuts a rectangle from an image file and
 * writes it to disk as JPEG. The second scales an image to fit within bounds and returns the JPEG
 * bytes. Both redraw into a TYPE_INT_RGB buffer before encoding and return null on any caught
 * failure.
 */
package snr.keikopos.feature.master

/** Krop area dari image file dan simpan sebagai JPG. Return path output, atau null jika gagal. */
fun cropImageToFile(
    srcPath: String,
    destPath: String,
    sx: Int, sy: Int, sw: Int, sh: Int
): String? {
    return try {
        val img = javax.imageio.ImageIO.read(java.io.File(srcPath)) ?: return null
        // A rectangle that reaches past the image bounds makes getSubimage throw, and the catch
        // turns this into null.
        val cropped = img.getSubimage(sx, sy, sw, sh)
        val outFile = java.io.File(destPath)
        outFile.parentFile?.mkdirs()
        // The redraw drops any alpha channel. JPEG writers may reject images with alpha, and
        // ImageIO.write then returns false.
        val rgb = java.awt.image.BufferedImage(cropped.width, cropped.height, java.awt.image.BufferedImage.TYPE_INT_RGB)
        rgb.graphics.drawImage(cropped, 0, 0, null)
        if (!javax.imageio.ImageIO.write(rgb, "jpg", outFile)) return null
        outFile.absolutePath
    } catch (e: Exception) {
        println("Error crop image: ${e.message}")
        null
    }
}


fun encodeImageToJpegBlob(srcPath: String, maxW: Int, maxH: Int): ByteArray? {
    return try {
        val file = java.io.File(srcPath)
        if (!file.exists()) return null
        val img = javax.imageio.ImageIO.read(file) ?: return null
        val baos = java.io.ByteArrayOutputStream()
        // Images are never enlarged. For example, a 1000x3000 image with max 800x800 gives w=800
        // and h=2400, which exceeds maxH, so h=800 and w=266.
        var w = if (img.width > maxW) maxW else img.width
        var h = (img.height.toDouble() / img.width * w).toInt()
        if (h > maxH) {
            h = maxH
            w = (img.width.toDouble() / img.height * h).toInt()
        }
        val scaled = img.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH)
        val bufImg = java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB)
        bufImg.graphics.drawImage(scaled, 0, 0, null)
        javax.imageio.ImageIO.write(bufImg, "jpg", baos)
        baos.toByteArray()
    } catch (e: Exception) {
        println("Error encode image: ${e.message}")
        null
    }
}
