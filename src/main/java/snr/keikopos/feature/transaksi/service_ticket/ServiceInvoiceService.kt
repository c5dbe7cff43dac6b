package snr.keikopos.feature.transaksi.service_ticket

import java.util.UUID
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.shared.hpp.MetodeHppAktif
import snr.keikopos.shared.hpp.hppTerpakai
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType

/**
 * Invoice untuk tiket service saat selesai — MEMAKAI Transaksi/Jual yang EXISTING.
 *
 *  - header: JualHeadModel (bayar = tunai+nonTunai, sisa = total−bayar, lunas,
 *    jumlahTunai/NonTunai + bankNonTunaiKode).
 *  - items: JualDetailModel dari ticket_item, satuan JASA/PCS, diskon 0, laba per item 0.
 *  - pembayaran: rincian tunai/non-tunai dari pilihan operator; tanpa rincian → tunai = bayar (atau total).
 *    Non-tunai memakai akun bank yang dipilih operator sendiri.
 *  - VALIDASI AKUN: akun PENJUALAN/KAS/PIUTANG/HPP/PERSEDIAAN yang dibutuhkan wajib sudah dipetakan di
 *    Connected Account + bank-EDC dipilih. Kalau ada yang belum → invoice TIDAK dibuat.
 *  - dibuat SEKALI. Tiket disambung lewat ticket.noTrx (linkage).
 *  - jurnal: Dr KAS(+bank NonTunai) / Dr PIUTANG / Dr HPP / Cr PERSEDIAAN / Cr PENDAPATAN_JASA|PART.
 */
object ServiceInvoiceService {

    private const val STATUS_SELESAI = "SELESAI"
    private const val STATUS_DIAMBIL = "DIAMBIL"

    private const val TIPE_PART = "KOMPONEN"
    private const val TIPE_JASA = "JASA"

    private suspend fun akunCoA(functionCode: String): String {
        val db = DatabaseHelper.database
        // An unmapped function code returns "", which callers treat as "not mapped".
        return db.connectedAccountDao().selectByFunctionCode(functionCode)?.kodeAkun ?: ""
    }

    data class InvoiceResult(
        val success: Boolean,
        val noTrx: String? = null,
        val total: Double = 0.0,
        val message: String = ""
    )

    /** Rincian pembayaran hasil pemilihan operator di layar (split tunai / non-tunai / sisa piutang). */
    data class PembayaranService(
        val tunai: Double = 0.0,
        val nonTunai: Double = 0.0,
        val bankKode: String? = null,   // akun bank-EDC yang dipilih operator (hanya saat nonTunai > 0)
        val noBG: String? = null,
        val bankBG: String? = null
    )

    suspend fun createInvoice(
        noTicket: String,
        bayar: Double? = null,
        userId: String? = null,
        pembayaran: PembayaranService? = null
    ): InvoiceResult = try {
        /**
         * Any exception from lookup, saving or journaling becomes a failed result. Saves that
         * already completed are not undone here.
         */
        doCreateInvoice(noTicket, bayar, userId, pembayaran)
    } catch (e: Exception) {
        println("[ServiceInvoiceService] Gagal buat invoice $noTicket: ${e.message}")
        InvoiceResult(success = false, message = "Gagal buat invoice: ${e.message}")
    }

    private suspend fun doCreateInvoice(noTicket: String, bayar: Double?, userId: String?, pembayaran: PembayaranService?): InvoiceResult {
        val db = DatabaseHelper.database
        val sumberStok = RepositoryHelper.switcher.sumberDataStok

        val ticket = db.serviceTicketDao().selectByNoTicket(noTicket)
            ?: return InvoiceResult(false, message = "Tiket $noTicket tidak ditemukan")

        // Sekali buat: invoice sudah ada → jangan buat ulang.
        if (!ticket.noTrx.isNullOrBlank())
            return InvoiceResult(false, ticket.noTrx, message = "Tiket sudah dibuatkan invoice (${ticket.noTrx})")

        // Hanya bisa di-invoice saat SELESAI atau DIAMBIL
        if (ticket.status != STATUS_SELESAI && ticket.status != STATUS_DIAMBIL) {
            return InvoiceResult(false, message = "Status tiket harus SELESAI/DIAMBIL, saat ini ${ticket.status}")
        }

        // Ambil items Part/Jasa dari ticket_item
        val items = db.ticketItemDao().selectByTicket(noTicket).filter { it.isDeleted == 0 }
        if (items.isEmpty())
            return InvoiceResult(false, message = "Tiket tidak memiliki item part/jasa")

        val device = ticket.deviceId?.let { db.deviceCustomerDao().selectAll().find { d -> d.id == it } }
        val customer = device?.customerKode?.let { db.customerDao().selectByKode(it) }

        // The number is generated before validation, so a blocked invoice still consumes a
        // PENJUALAN number if the generator advances a sequence.
        val noTrx = RepositoryHelper.switcher.jualRepository.nextNoTrx()
        val now = DateTimeUtils.getCurrentDateTimeString()

        // Hitung total per kategori dari ticket_item
        val totalPart = items.filter { it.tipeItem == TIPE_PART }.sumOf { it.subTotal }
        val totalJasa = items.filter { it.tipeItem == TIPE_JASA }.sumOf { it.subTotal }
        val total = totalPart + totalJasa

        // Pembayaran dari pilihan operator di layar. Tanpa rincian → tunai = bayar (atau total);
        // non-tunai (bank akun) hanya dari pilihan operator.
        val tunaiFinal = pembayaran?.tunai ?: bayar ?: total
        val nonTunaiFinal = pembayaran?.nonTunai ?: 0.0
        // A bank code is kept only when nonTunai > 0. A non-cash amount with no bank code leaves
        // bankKode null, and the BANK check below then blocks the invoice.
        val bankKode = pembayaran?.bankKode?.takeIf { nonTunaiFinal > 0.0 && it.isNotBlank() }
        val bayarFinal = (tunaiFinal + nonTunaiFinal).coerceAtLeast(0.0)
        // Overpayment is clamped away: tunai 120 on a total of 100 gives sisa 0 and lunas true,
        // while bayar still records 120. Any change is not posted as a separate line.
        val sisa = (total - bayarFinal).coerceAtLeast(0.0)
        val lunas = sisa <= 0.0

        val namaDevice = device?.let { listOfNotNull(it.merek, it.model).joinToString(" ").trim() }

        // Header Transaksi/Jual existing.
        val head = JualHeadModel(
            id = UUID.randomUUID().toString(),
            noTrx = noTrx,
            tanggal = now,
            customer = device?.customerKode,
            namaCustomer = customer?.nama ?: namaDevice?.ifBlank { null } ?: "Pelanggan",
            userId = userId ?: "admin",
            subTotal = total,
            total = total,
            bayar = tunaiFinal,
            nonTunai = nonTunaiFinal,
            bank = bankKode,
            sisa = sisa,
            metodeBayar = if (lunas) "TUNAI" else "KREDIT",
            keterangan = "Servis $noTicket",
            isDeleted = 0
        )

        // Item Transaksi: JASA/PCS, laba 0.
        val details = mutableListOf<JualDetailModel>()
        var totalHpp = 0.0 // total HPP part terpakai → jurnal HPP
        items.forEachIndexed { idx, item ->
            val isPart = item.tipeItem == TIPE_PART
            // PART: HPP dari stok kode barang (utamakan yang punya lokasi & stok > 0) → hppTerpakai; JASA: 0.
            var hpp = 0.0
            var lokasi: String? = null
            if (isPart && !item.kodeBarang.isNullOrBlank()) {
                // Prefer a stock row with a location and positive stock. Otherwise take the first
                // row, which may have no location or zero stock. With no rows, stock is null and
                // the HPP comes only from hppTerpakai with null inputs.
                val stock = sumberStok.stockKode(item.kodeBarang!!).let { list -> list.firstOrNull { it.lokasi.isNotBlank() && it.stok > 0 } ?: list.firstOrNull() }
                hpp = hppTerpakai(MetodeHppAktif.sekarang(), hppSaatJual = null, hppStok = stock?.hpp, hppTerakhir = stock?.lastHpp)
                lokasi = stock?.lokasi
            }
            // For example, an HPP of 25,000 with qty 2 gives subHpp 50,000. JASA items keep an HPP
            // of 0, so they add nothing to totalHpp.
            val subHpp = hpp * item.qty
            totalHpp += subHpp
            details.add(JualDetailModel(
                id = UUID.randomUUID().toString(),
                idTrx = noTrx,
                waktu = now,
                no = idx + 1,
                jenis = if (isPart) "PART" else "JASA",
                kodeBarang = if (isPart) item.kodeBarang else null,
                namaBarang = item.namaItem ?: (if (isPart) item.kodeBarang ?: "Spare Part" else "Jasa Servis"),
                hpp = if (isPart) hpp else 0.0,
                harga = item.harga,
                discount = 0.0,
                qty = item.qty.toDouble(),
                satuan = if (isPart) "PCS" else "JASA",
                subHpp = subHpp,
                subTotal = item.subTotal,
                lokasi = lokasi,
                varianId = item.varianId,
                noBatch = item.noBatch,
                unitId = item.unitId,
            ))
        }

        // Validasi akun: akun yang dibutuhkan wajib sudah dipetakan di Connected Account + bank-EDC dipilih.
        // Kalau ada yang belum → invoice tidak dibuat.
        val fungsiWajib = buildList {
            // PENJUALAN is always required, even though revenue may post to PENDAPATAN_PART/JASA
            // instead.
            add("PENJUALAN")
            if (tunaiFinal > 0.0) add("KAS")
            if (nonTunaiFinal > 0.0) add("BANK (akun pilihan operator)")
            if (sisa > 0.0) add("PIUTANG")
            // HPP and PERSEDIAAN are only needed when some part carried a cost. A ticket with only
            // JASA items skips them.
            if (totalHpp > 0.0) { add("HPP"); add("PERSEDIAAN") }
        }
        val belumDipetakan = mutableListOf<String>()
        for (fungsi in fungsiWajib) {
            // The BANK entry is a label, not a function code. It is satisfied by the operator's
            // bankKode, and every other entry must resolve to a non-blank kodeAkun.
            val ok = if (fungsi == "BANK (akun pilihan operator)") !bankKode.isNullOrBlank() else akunCoA(fungsi).isNotBlank()
            if (!ok) belumDipetakan.add(fungsi)
        }
        if (belumDipetakan.isNotEmpty())
            return InvoiceResult(false, message = "Invoice TIDAK dibuat: akun ${belumDipetakan.joinToString(", ")} belum dipetakan di Akuntansi > Connected Account${if (belumDipetakan.any { it.startsWith("BANK") }) " / pilih Bank-EDC pada layar bayar" else ""}.")

        // Simpan Transaksi + Items (alur existing).
        RepositoryHelper.switcher.jualRepository.saveJual(head, details)

        // Jurnal penjualan: Dr KAS/BANK/PIUTANG, Cr PENDAPATAN_PART / PENDAPATAN_JASA.
        createJurnal(noTicket, noTrx, head.id, now, tunaiFinal, nonTunaiFinal, bankKode, sisa, totalPart, totalJasa, totalHpp, userId)

        // Tautkan invoice ke tiket.
        db.serviceTicketDao().upsert(ticket.copy(noTrx = noTrx, updatedAt = System.currentTimeMillis()))

        return InvoiceResult(success = true, noTrx = noTrx, total = total, message = "Invoice $noTrx berhasil dibuat")
    }

    /**
     * Jurnal penjualan service, satu jurnal multi-detail:
     *  Dr KAS (tunai) + Dr BANK (non tunai) + Dr PIUTANG (sisa), Dr HPP / Cr PERSEDIAAN,
     *  Cr PENDAPATAN_PART + Cr PENDAPATAN_JASA.
     * Pendapatan tanpa akun khusus memakai akun PENJUALAN.
     */
    private suspend fun createJurnal(
        noTicket: String,
        noTrxJual: String,
        sourceId: String,
        tanggal: String,
        tunai: Double,
        nonTunai: Double,
        bankKode: String?,
        sisa: Double,
        totalPart: Double,
        totalJasa: Double,
        totalHpp: Double,
        userId: String?
    ) {
        val db = DatabaseHelper.database
        val penjualanAkun = akunCoA("PENJUALAN")
        val kasAkun = akunCoA("KAS")
        val piutangAkun = akunCoA("PIUTANG")
        // If no PENDAPATAN_PART or PENDAPATAN_JASA mapping exists, income falls back to PENJUALAN.
        // That is why only PENJUALAN is required during validation.
        val pendapatanPart = akunCoA("PENDAPATAN_PART").ifBlank { penjualanAkun }
        val pendapatanJasa = akunCoA("PENDAPATAN_JASA").ifBlank { penjualanAkun }
        val hppAkun = akunCoA("HPP")
        val persediaanAkun = akunCoA("PERSEDIAAN")

        val jurnalNo = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        // totalDebet is the invoice total plus the HPP debit; any overpayment (change) is kept out
        // of the KAS line.
        val debetJual = totalPart + totalJasa // total Cr Pendapatan = total invoice (terpisah Part/Jasa)
        val kembalian = (tunai + nonTunai - debetJual).coerceAtLeast(0.0)
        val kasDebet = (tunai - kembalian).coerceAtLeast(0.0)
        val note = "Invoice Service $noTicket → $noTrxJual"

        val head = JurnalHeadEntity(
            id = jurnalNo, noTrx = jurnalNo, tanggal = tanggal,
            tipe = "JUAL-SERVICE", totalDebet = debetJual + totalHpp, keterangan = note,
            referensi = "JualHead", referensiId = sourceId, isAuto = 1, userId = userId ?: ""
        )
        val details = mutableListOf<JurnalDetailEntity>()
        var idx = 0

        suspend fun add(kodeAkun: String, debet: Double, kredit: Double, keterangan: String) {
            // If the account is not in the chart of accounts, the code itself is used as the name.
            val namaAkun = db.akunDao().selectByKodeAkun(kodeAkun)?.nama ?: kodeAkun
            details.add(JurnalDetailEntity(
                id = "${jurnalNo}-${idx + 1}", headId = jurnalNo, urutan = idx++,
                kodeAkun = kodeAkun, namaAkun = namaAkun, debet = debet, kredit = kredit, keterangan = keterangan
            ))
        }

        // ── Debet: aset (cash di tangan → bank EDC → piutang) ──
        if (kasDebet > 0.0) add(kasAkun, kasDebet, 0.0, "Tunai")
        // The bank code chosen by the operator is used directly as the account code. It is not
        // looked up in Connected Account.
        if (nonTunai > 0.0 && !bankKode.isNullOrBlank()) add(bankKode, nonTunai, 0.0, "Non Tunai (Bank/EDC)")
        if (sisa > 0.0) add(piutangAkun, sisa, 0.0, "Piutang")
        // ── HPP: Dr HPP / Cr PERSEDIAAN (hanya bagian PART) — biaya produk keluar ──
        if (totalHpp > 0.0) { add(hppAkun, totalHpp, 0.0, "HPP Part"); add(persediaanAkun, 0.0, totalHpp, "Persediaan") }
        // ── Kredit: pendapatan dipisah Part vs Jasa (total = total invoice) ──
        if (totalPart > 0.0) add(pendapatanPart, 0.0, totalPart, "Pendapatan Part")
        if (totalJasa > 0.0) add(pendapatanJasa, 0.0, totalJasa, "Pendapatan Jasa")

        RepositoryHelper.switcher.jurnalRepository.saveHeadAndDetails(head, details)
    }

}
