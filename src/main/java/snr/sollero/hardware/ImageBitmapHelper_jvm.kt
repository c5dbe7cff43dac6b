/*
 * Decodes encoded image bytes with Skia into a Compose ImageBitmap on the JVM.
 */
package snr.sollero.hardware

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import org.jetbrains.skia.Image

actual fun ByteArray.decodeToImageBitmap(): ImageBitmap {
    return Image.makeFromEncoded(this).toComposeImageBitmap()
}
