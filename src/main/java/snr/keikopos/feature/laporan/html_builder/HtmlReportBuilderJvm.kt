/*
 * JVM implementations of the shared clock helpers, reading the system clock in the default time
 * zone.
 */
package snr.keikopos.feature.laporan.html_builder

actual fun getCurrentYear(): Int {
    return java.time.Year.now().value
}

actual fun getCurrentDateTime(): String {
    return java.time.LocalDateTime.now()
        .format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm"))
}
