package snr.sollero

import java.awt.BorderLayout
import java.awt.Component
import java.awt.FlowLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.io.File
import java.io.FileInputStream
import java.io.PrintWriter
import java.io.StringWriter

import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JFileChooser
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JPasswordField
import javax.swing.JProgressBar
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.SwingUtilities

import kotlin.concurrent.thread

import org.apache.commons.net.ftp.FTPClient

fun main() {
    SwingUtilities.invokeLater { createAndShowGUI() }
}

/**
 * Builds the uploader window; all widget setup runs on the Swing event thread via invokeLater in
 * main.
 */
private fun createAndShowGUI() {
    val frame = JFrame("FTPUploader GUI")
    frame.defaultCloseOperation = JFrame.EXIT_ON_CLOSE
    frame.layout = BorderLayout(8, 8)

    val panel = JPanel(GridBagLayout())
    val c = GridBagConstraints()
    c.insets = Insets(4, 4, 4, 4)
    c.fill = GridBagConstraints.HORIZONTAL

    // Fields
    val localField = JTextField()
    val browseBtn = JButton("Browse...")
    val localPanel = JPanel(BorderLayout())
    localPanel.add(localField, BorderLayout.CENTER)
    localPanel.add(browseBtn, BorderLayout.EAST)

    val remoteBaseField = JTextField("/share/updater/sollero")
    val hostField = JTextField()
    val userField = JTextField()
    val passField = JPasswordField()
    val dryCheck = JCheckBox("Dry run (do not upload)")

    addRow(c, panel, "Local dir:", localPanel, 0)
    addRow(c, panel, "Remote base:", remoteBaseField, 1)
    addRow(c, panel, "Host:", hostField, 2)
    addRow(c, panel, "Username:", userField, 3)
    addRow(c, panel, "Password:", passField, 4)
    addRow(c, panel, "", dryCheck, 5)

    // Buttons
    val uploadBtn = JButton("Upload")
    val clearBtn = JButton("Clear Log")
    val buttons = JPanel(FlowLayout(FlowLayout.RIGHT))
    buttons.add(clearBtn)
    buttons.add(uploadBtn)

    // Buttons span both grid columns on row 6, just below the five field rows and the checkbox
    // row.
    c.gridx = 0; c.gridy = 6; c.gridwidth = 2; c.weightx = 1.0
    panel.add(buttons, c)

    val logArea = JTextArea(20, 80)
    logArea.isEditable = false
    val scroll = JScrollPane(logArea)

    val progressBar = JProgressBar()
    progressBar.isStringPainted = true

    frame.add(panel, BorderLayout.NORTH)
    frame.add(scroll, BorderLayout.CENTER)
    frame.add(progressBar, BorderLayout.SOUTH)

    frame.pack()
    frame.setLocationRelativeTo(null)
    frame.isVisible = true

    // Event handlers
    browseBtn.addActionListener {
        val chooser = JFileChooser()
        chooser.fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
        chooser.dialogTitle = "Select local updates directory"
        val res = chooser.showOpenDialog(frame)
        if (res == JFileChooser.APPROVE_OPTION) {
            localField.text = chooser.selectedFile.absolutePath
        }
    }

    clearBtn.addActionListener { logArea.text = "" }

    // Validates the local directory on the event thread before any network work starts.
    uploadBtn.addActionListener {
        val localPath = localField.text.trim()
        if (localPath.isEmpty()) {
            JOptionPane.showMessageDialog(frame, "Please select a local directory", "Missing", JOptionPane.WARNING_MESSAGE)
            return@addActionListener
        }
        val localDir = File(localPath)
        if (!localDir.exists() || !localDir.isDirectory) {
            JOptionPane.showMessageDialog(frame, "Local directory not found: $localPath", "Error", JOptionPane.ERROR_MESSAGE)
            return@addActionListener
        }

        val remoteBase = remoteBaseField.text.trim()
        val host = hostField.text.trim()
        val user = userField.text.trim()
        // The password is read from the char array into a String for FTPClient.login.
        val pass = String(passField.password)
        val dry = dryCheck.isSelected

        // Disable UI, start upload in background thread
        uploadBtn.isEnabled = false
        progressBar.isIndeterminate = true
        progressBar.string = "Connecting..."

        // The upload runs off the event thread so the window stays responsive; runUpload must hand
        // every widget change back through invokeLater.
        thread(start = true) {
            runUpload(host, user, pass, localDir, progressBar, logArea, remoteBase, dry, uploadBtn)
        }
    }
}

private fun addRow(c: GridBagConstraints, panel: JPanel, labelText: String, comp: Component, row: Int) {
    c.gridx = 0; c.gridy = row; c.weightx = 0.0
    panel.add(JLabel(labelText), c)
    c.gridx = 1; c.gridy = row; c.weightx = 1.0
    panel.add(comp, c)
}

/**
 * Safe to call from the worker thread; appends on the event thread and scrolls to the end.
 */
private fun appendLog(logArea: JTextArea, line: String) {
    SwingUtilities.invokeLater {
        logArea.append(line + "\n")
        logArea.caretPosition = logArea.document.length
    }
}

/**
 * Uploads each local file whose remote copy is missing or differs in size; equal size counts as
 * unchanged even if the content differs.
 */
private fun runUpload(host: String, user: String, pass: String, localDir: File, progressBar: JProgressBar, logArea: JTextArea, remoteBase: String, dry: Boolean, uploadBtn: JButton) {
    val ftp = FTPClient()
    var totalFiles = 0
    var uploadedCount = 0
    val uploadedFiles = mutableListOf<String>()
    val skippedFiles = mutableListOf<String>()
    try {
        appendLog(logArea, "Connecting to $host ...")
        ftp.connect(host)
        val login = ftp.login(user, pass)
        if (!login) {
            appendLog(logArea, "FTP login failed for user $user")
            // Returning here still runs the finally block, so the button is re-enabled.
            return
        }
        // Passive mode has the client open the data connections.
        ftp.enterLocalPassiveMode()
        // Binary mode keeps jars and other non-text files byte-exact.
        ftp.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE)

        // Walk files
        val files = localDir.walkTopDown().filter { it.isFile }.toList()
        totalFiles = files.size
        appendLog(logArea, "Total local files scanned: $totalFiles")

        var processed = 0
        progressBar.isIndeterminate = false
        progressBar.minimum = 0
        progressBar.maximum = totalFiles

        for (file in files) {
            val relPath = file.relativeTo(localDir).invariantSeparatorsPath
            // Example: base "/share/x" and relPath "lib/a.jar" give "/share/x/lib/a.jar"; a
            // trailing slash on the base is not doubled.
            val remotePath = if (remoteBase.endsWith("/")) "$remoteBase$relPath" else "$remoteBase/$relPath"
            // A path with no slash falls back to "/", which ensureRemoteDirs skips.
            val remoteDir = remotePath.substringBeforeLast('/', "/")

            // make sure remote dirs exist
            ensureRemoteDirs(ftp, remoteDir)

            // check remote file
            val remoteFiles = ftp.listFiles(remotePath)
            // An empty listing means the remote file does not exist.
            val remoteFile = remoteFiles.firstOrNull()
            val localSize = file.length()

            val needUpload = if (remoteFile == null) {
                true
            } else {
                val remoteSize = remoteFile.size
                remoteSize != localSize
            }

            if (needUpload) {
                if (dry) {
                    appendLog(logArea, "[DRY] Would upload: $relPath -> $remotePath")
                    // In dry run the counter and list report what would be uploaded.
                    uploadedCount++
                    uploadedFiles.add(relPath)
                } else {
                    FileInputStream(file).use { input ->
                        val ok = ftp.storeFile(remotePath, input)
                        if (ok) {
                            appendLog(logArea, "Uploaded: $relPath -> $remotePath")
                            uploadedCount++
                            uploadedFiles.add(relPath)
                        } else {
                            // A failed file is logged but not counted, and the loop goes on to the
                            // next file.
                            appendLog(logArea, "Failed to upload: $relPath -> $remotePath")
                        }
                    }
                }
            } else {
                appendLog(logArea, "Skipped (unchanged): $relPath")
                skippedFiles.add(relPath)
            }

            // processed is copied into the lambda at capture, so each queued update shows the
            // count at that moment.
            processed++
            SwingUtilities.invokeLater { progressBar.value = processed; progressBar.string = "$processed/$totalFiles" }
        }

        appendLog(logArea, "--- Upload summary ---")
        appendLog(logArea, "Total local files scanned: $totalFiles")
        appendLog(logArea, "Uploaded: $uploadedCount")
        appendLog(logArea, "Skipped (unchanged): ${skippedFiles.size}")

    } catch (ex: Throwable) {
        appendLog(logArea, "Error: ${ex.message}")
        val sw = StringWriter()
        ex.printStackTrace(PrintWriter(sw))
        appendLog(logArea, sw.toString())
    } finally {
        // Logout and disconnect errors are swallowed so cleanup always reaches the UI reset.
        if (ftp.isConnected) {
            try { ftp.logout() } catch (_: Exception) {}
            try { ftp.disconnect() } catch (_: Exception) {}
        }
        SwingUtilities.invokeLater {
            uploadBtn.isEnabled = true
            progressBar.isIndeterminate = false
            progressBar.string = "Done"
        }
    }
}

/**
 * Creates each missing level of an absolute remote path, shallowest first, e.g. "/a/b" tries "/a"
 * then "/a/b".
 */
private fun ensureRemoteDirs(ftp: FTPClient, remoteDir: String) {
    if (remoteDir.isEmpty() || remoteDir == "/") return
    val asal = ftp.printWorkingDirectory()
    val penuh = if (remoteDir.startsWith("/") || asal == null) remoteDir else asal.trimEnd('/') + "/" + remoteDir
    val parts = penuh.trimStart('/').split("/")
    var cur = ""
    for (p in parts) {
        cur = "$cur/$p"
        if (!ftp.changeWorkingDirectory(cur)) {
            // A failed makeDirectory is not reported; the later storeFile then fails and is
            // logged.
            if (ftp.makeDirectory(cur)) {
                ftp.changeWorkingDirectory(cur)
            }
        }
    }
    if (asal != null) ftp.changeWorkingDirectory(asal)
}
