/*
 * Swing front end for runUpload. It builds a form whose defaults come from local.properties, found
 * by walking up from the working directory. Start runs the upload on a SwingWorker thread, and
 * publish forwards its info and error messages to process, which appends them to the log on the
 * event thread. Start and Cancel always hold opposite enabled states. Dry-run is checked by
 * default.
 */
package snr.keikopos.ui

import java.awt.BorderLayout
import java.awt.FlowLayout
import java.io.File
import java.io.FileInputStream
import java.util.Properties

import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JFileChooser
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JPasswordField
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.SwingUtilities
import javax.swing.SwingWorker
import javax.swing.border.EmptyBorder

import snr.keikopos.runUpload

/**
 * GUI creation is queued on the event dispatch thread, where Swing components are meant to be
 * built.
 */
fun main() = SwingUtilities.invokeLater { createAndShowGui() }

private fun createAndShowGui() {
    val frame = JFrame("FTPUploader GUI - SolleRo")
    frame.defaultCloseOperation = JFrame.EXIT_ON_CLOSE

    val main = buildMainPanel()
    frame.contentPane = main
    frame.pack()
    frame.setLocationRelativeTo(null)
    frame.isVisible = true
}

internal fun buildMainPanel(): JPanel {
    val props = loadLocalProperties()
    val projectRoot = detectProjectRoot() ?: File(System.getProperty("user.dir"))
    // Prefers build/updates when it exists. Otherwise it falls back to the build/libs path without
    // checking that it exists.
    val defaultLocal = File(projectRoot, "composeApp/build/updates").let {
        if (it.exists()) it.absolutePath else File(projectRoot, "composeApp/build/libs").absolutePath
    }

    // Each setting takes its built-in default when the key is absent or no local.properties was
    // found.
    val hostDefault = props.getProperty("ftp.host") ?: "ftp.updates.example"
    val userDefault = props.getProperty("ftp.user") ?: "Administrator"
    val passDefault = props.getProperty("ftp.password") ?: ""
    val remoteDefault = props.getProperty("ftp.remoteBase") ?: "/share/updater/sollero"

    val panel = JPanel(BorderLayout(8, 8))
    panel.border = EmptyBorder(8, 8, 8, 8)

    val form = JPanel()
    form.layout = javax.swing.BoxLayout(form, javax.swing.BoxLayout.Y_AXIS)

    val txtLocal = JTextField(defaultLocal, 40)
    val btnBrowse = JButton("Browse...")
    btnBrowse.addActionListener {
        val chooser = JFileChooser(txtLocal.text)
        chooser.fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
        val res = chooser.showOpenDialog(panel)
        if (res == JFileChooser.APPROVE_OPTION) txtLocal.text = chooser.selectedFile.absolutePath
    }

    val pLocal = JPanel(FlowLayout(FlowLayout.LEFT))
    pLocal.add(JLabel("Local updates dir: "))
    pLocal.add(txtLocal)
    pLocal.add(btnBrowse)

    val txtRemote = JTextField(remoteDefault, 40)
    val txtHost = JTextField(hostDefault, 20)
    val txtUser = JTextField(userDefault, 12)
    val txtPass = JPasswordField(passDefault, 12)

    form.add(pLocal)
    form.add(labeled(txtRemote, "Remote base:"))
    form.add(labeled(txtHost, "Host:"))
    form.add(labeled(txtUser, "Username:"))
    form.add(labeled(txtPass, "Password:"))

    val chkDry = JCheckBox("Dry-run (preview only)")
    chkDry.isSelected = true
    form.add(chkDry)

    val btnPanel = JPanel(FlowLayout(FlowLayout.LEFT))
    val btnStart = JButton("Start Upload")
    val btnCancel = JButton("Cancel")
    btnCancel.isEnabled = false
    btnPanel.add(btnStart)
    btnPanel.add(btnCancel)

    val txtLog = JTextArea()
    txtLog.isEditable = false
    txtLog.lineWrap = true
    val scroll = JScrollPane(txtLog)
    scroll.preferredSize = java.awt.Dimension(800, 320)

    panel.add(form, BorderLayout.NORTH)
    panel.add(btnPanel, BorderLayout.CENTER)
    panel.add(scroll, BorderLayout.SOUTH)

    // Shared by both listeners, so Cancel targets the worker from the latest Start. It stays null
    // until the first Start.
    var worker: SwingWorker<*, *>? = null

    btnStart.addActionListener {
        val local = File(txtLocal.text.trim())
        val remote = txtRemote.text.trim()
        val host = txtHost.text.trim()
        val user = txtUser.text.trim()
        // JPasswordField returns a char array, which is turned into a String for runUpload.
        val pass = String(txtPass.password)
        val dry = chkDry.isSelected

        txtLog.append("Starting upload (dryRun=$dry)\n")
        btnStart.isEnabled = false
        btnCancel.isEnabled = true

        worker = object : SwingWorker<Unit, String>() {
            // Any Throwable becomes a log line, so failures show in the log instead of staying
            // inside the worker.
            override fun doInBackground() {
                try {
                    runUpload(
                        localDir = local,
                        remoteBase = remote,
                        host = host,
                        user = user,
                        pass = pass,
                        dryRun = dry,
                        info = { publish(it) },
                        error = { publish("ERROR: $it") }
                    )
                } catch (t: Throwable) {
                    publish("EXCEPTION: ${t.message}")
                }
            }

            // Runs on the event thread and may receive several published messages batched into one
            // call.
            override fun process(chunks: MutableList<String>) {
                chunks.forEach { txtLog.append(it + "\n") }
            }

            // Runs on the event thread after the background work ends, including after
            // cancellation, so "Done." also follows a cancel.
            override fun done() {
                txtLog.append("Done.\n")
                btnStart.isEnabled = true
                btnCancel.isEnabled = false
            }
        }
        worker?.execute()
    }

    btnCancel.addActionListener {
        // The log and buttons are reset right away, without waiting for the worker to finish.
        worker?.cancel(true)
        txtLog.append("Cancelled by user.\n")
        btnStart.isEnabled = true
        btnCancel.isEnabled = false
    }

    return panel
}

private fun labeled(field: JComponent, label: String): JPanel {
    val p = JPanel(FlowLayout(FlowLayout.LEFT))
    p.add(JLabel(label))
    p.add(field)
    return p
}

private fun loadLocalProperties(): Properties {
    val props = Properties()
    // With no project root, an empty Properties is returned and every field uses its default.
    val root = detectProjectRoot() ?: return props
    val f = File(root, "local.properties")
    if (f.exists() && f.isFile) {
        FileInputStream(f).use { props.load(it) }
    }
    return props
}

private fun detectProjectRoot(): File? {
    var dir = File(System.getProperty("user.dir"))
    // Checks the working directory and at most nine ancestors. For example, from /a/b/c with
    // local.properties in /a, it returns /a on the third check, and it returns null after reaching
    // the filesystem root.
    repeat(10) {
        if (File(dir, "local.properties").exists()) return dir
        dir = dir.parentFile ?: return null
    }
    return null
}
