package snr.keikopos.feature.laporan

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.feature.shared.CariCustomer
import snr.keikopos.feature.shared.CariSupplier
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel

// Sheet content for the supplier, customer and item pickers, plus the unit search handlers.
@Composable
private fun ColumnScope.supplierSearchSection(
  onSupplierSelect: (SupplierModel) -> Unit,
  showSupplierSearch: MutableState<Boolean>) {
  // The picked supplier is handed on before the sheet is hidden. Dismissing without a pick only
  // hides it.
  CariSupplier(
    onDismiss = { setShowSupplierSearch(showSupplierSearch, false) },
    onSelect = {
      onSupplierSelect(it)
      setShowSupplierSearch(showSupplierSearch, false)
    },
  )
}

@Composable
private fun ColumnScope.customerSearchSection(
  onCustomerSelect: (CustomerModel) -> Unit,
  showCustomerSearch: MutableState<Boolean>) {
  CariCustomer(
    onDismiss = { setShowCustomerSearch(showCustomerSearch, false) },
    onSelect = {
      onCustomerSelect(it)
      setShowCustomerSearch(showCustomerSearch, false)
    },
  )
}

@Composable
private fun ColumnScope.barangSearchSection(
  onBarangSelect: (v_BarangModel) -> Unit,
  showBarangSearch: MutableState<Boolean>) {
  CariBarang(
    onDismiss = { setShowBarangSearch(showBarangSearch, false) },
    onSelect = {
      onBarangSelect(it)
      setShowBarangSearch(showBarangSearch, false)
    },
  )
}

private fun unitSearchQueryChanged(unitSearchQuery: MutableState<String>, it: String) {
  setUnitSearchQuery(unitSearchQuery, it)
}

// Applies the picked unit key as barcode or unit depending on the search mode, then closes the search.
private fun onUnitSearchConfirm(
  onBarcodeChange: (String) -> Unit,
  unitKey: String,
  onUnitChange: (String) -> Unit,
  unitSearchMode: MutableState<String>,
  showUnitSearch: MutableState<Boolean>,
  unitSearchQuery: MutableState<String>) {
  // Only the exact, case-sensitive string "barcode" sends the key to onBarcodeChange; any other
  // mode, including an empty one, sets the unit instead.
  if (getUnitSearchMode(unitSearchMode) == "barcode") onBarcodeChange(unitKey) else onUnitChange(unitKey)
  setShowUnitSearch(showUnitSearch, false)
  // Clearing the query means the unit search opens empty next time instead of showing the previous
  // text.
  setUnitSearchQuery(unitSearchQuery, "")
}
