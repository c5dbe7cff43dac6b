/*
 * Shows a Swing open dialog filtered to .xlsx files and returns the chosen file's absolute path,
 * or null when the user cancels or any exception occurs. On the event dispatch thread the dialog
 * runs inline. From any other thread the same code runs on the dispatch thread through
 * invokeAndWait, and the result comes back through an AtomicReference.
 */
package snr.keikopos.feature.tools

import java.awt.EventQueue
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter

@Throws(InterruptedException::class, InvocationTargetException::class)
fun importFileChooser(): String? {
    val resultRef = AtomicReference<String?>(null)

    // invokeAndWait throws when it is called from the dispatch thread itself, so this case shows
    // the dialog directly.
    if (EventQueue.isDispatchThread()) {
        try {
            val fc = JFileChooser()
            fc.fileFilter = FileNameExtensionFilter("Excel Files (*.xlsx)", "xlsx")
            fc.dialogTitle = "Pilih File Excel untuk Import"

            val response = fc.showOpenDialog(null)
            if (response == JFileChooser.APPROVE_OPTION) {
                resultRef.set(fc.selectedFile.absolutePath)
            }
        } catch (_: Exception) {
        }
    } else {
        val latch = CountDownLatch(1)
        EventQueue.invokeAndWait {
            try {
                val fc = JFileChooser()
                fc.fileFilter = FileNameExtensionFilter("Excel Files (*.xlsx)", "xlsx")
                fc.dialogTitle = "Pilih File Excel untuk Import"

                val response = fc.showOpenDialog(null)
                if (response == JFileChooser.APPROVE_OPTION) {
                    resultRef.set(fc.selectedFile.absolutePath)
                }
            } catch (_: Exception) {
            }
            // The countdown sits after the try block, so the await below is released even when the
            // dialog code throws.
            latch.countDown()
        }
        latch.await()
    }

    // Null means the dialog was cancelled or failed. Exceptions are swallowed, so they never reach
    // the caller.
    return resultRef.get()
}
