package snr.keikopos.feature.master

import snr.keikopos.models.BiayaModel
import snr.keikopos.models.EDCModel
import snr.keikopos.models.UsersModel

/** Kode yang layak dicari di daftar master saat Enter di isian kode: tidak kosong. */
fun kodeMasterBisaDicek(kode: String): Boolean = kode.isNotBlank()

/**
 * Baris pertama di [modelSources] yang kodenya [kodeBersih] (tanpa beda huruf besar/kecil), untuk
 * dimuat ke form; [idForm] baris yang sedang di form.
 */
private fun <T> cariKode(modelSources: List<List<T>>, kodeBersih: String, @Suppress("UNUSED_PARAMETER") idForm: String?, kode: (T) -> String): T? =
    if (!kodeMasterBisaDicek(kodeBersih)) null
    else modelSources.asSequence().flatten().firstOrNull { kode(it).equals(kodeBersih, ignoreCase = true) }

fun edcUntukKode(modelSources: List<List<EDCModel>>, kodeBersih: String, idEdcForm: String?): EDCModel? =
    cariKode(modelSources, kodeBersih, idEdcForm) { it.noAccount }

fun biayaUntukKode(modelSources: List<List<BiayaModel>>, kodeBersih: String, idBiayaForm: String?): BiayaModel? =
    cariKode(modelSources, kodeBersih, idBiayaForm) { it.kode }

fun userUntukKode(modelSources: List<List<UsersModel>>, kodeBersih: String, idUserForm: String?): UsersModel? =
    cariKode(modelSources, kodeBersih, idUserForm) { it.userId }
