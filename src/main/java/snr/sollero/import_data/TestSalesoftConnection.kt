package snr.sollero.import_data

/** Menguji koneksi ke SQL Server lewat [SqlServerReader]. */
internal fun testSalesoftConnection(r: SqlServerReader): String = r.testConnection()
