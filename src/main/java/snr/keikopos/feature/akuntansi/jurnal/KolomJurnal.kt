/*
 * Plain enum naming three journal columns, KODE, KETERANGAN and NOMINAL, with no behaviour
 * attached.
 */
package snr.keikopos.feature.akuntansi.jurnal

enum class KolomJurnal { KODE, KETERANGAN, NOMINAL }
