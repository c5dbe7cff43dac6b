/*
 * Renders one row of a lazy list of supplier down payments. Given a position, it takes that entity
 * from the shared list and draws it as a full-width clickable surface card. A click runs a
 * per-item handler built from the three edit-related states. The card body gets those states plus
 * the delete-confirmation state. All four MutableState objects are passed on by reference, so
 * writes in either handler reach the screen that owns them.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier;

import androidx.compose.foundation.ClickableKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.internal.FunctionKeyMeta;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

import snr.keikopos.db.entities.UangMukaSupplierEntity;
import snr.keikopos.global.UIComponentsKt;

public final class UangMukaSupplierItemContent implements Function4 {
    /**
     * Read only by position, so an index outside its range makes get throw.
     */
    final List items;
    /**
     * These four states are handed unchanged to the click handler and the card content, which
     * share them with the owning screen.
     */
    final MutableState isEditDelegate;
    final MutableState editItemDelegate;
    final MutableState showFormDialogDelegate;
    final MutableState showDeleteConfirmIdDelegate;

    public UangMukaSupplierItemContent(List items, MutableState isEditDelegate, MutableState editItemDelegate,
            MutableState showFormDialogDelegate, MutableState showDeleteConfirmIdDelegate) {
        this.items = items;
        this.isEditDelegate = isEditDelegate;
        this.editItemDelegate = editItemDelegate;
        this.showFormDialogDelegate = showFormDialogDelegate;
        this.showDeleteConfirmIdDelegate = showDeleteConfirmIdDelegate;
    }

    @Composable
    @FunctionKeyMeta(key = 802480018, startOffset = 8824, endOffset = 8862)
    public final void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma");
        int dirty = changed;
        // When the caller has not settled the scope bits (mask 6), scope is compared now: 4 marks
        // it changed and 2 marks it unchanged.
        if ((changed & 6) == 0) {
            dirty |= composer.changed(scope) ? 4 : 2;
        }
        // The same check for index uses bits 0x30: 32 means changed and 16 means unchanged.
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // shouldExecute gets true unless the masked bits equal exactly 146. For example, dirty 18
        // (both unchanged) masks to 18, so the body still runs.
        if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(802480018, dirty, -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)");
            }
            // The cast fails if the list holds anything other than supplier entities.
            UangMukaSupplierEntity item = (UangMukaSupplierEntity) items.get(index);
            // Opens a replace group that endReplaceGroup must close before tracing ends, or the
            // group nesting breaks.
            composer.startReplaceGroup(-1055411660);
            ComposerKt.sourceInformation(composer,
                    "CN(item)*126@4777L195,131@5003L3264,125@4681L3586:UangMukaSupplierScreen.kt#bl5cop");
            Modifier modifier = SizeKt.fillMaxWidth$default(Modifier.Companion, 0.0F, 1, null);

            // The click handler is remembered per item and rebuilt only when the item changes.
            ComposerKt.sourceInformationMarkerStart(composer, 520143472,
                    "CC(remember):UangMukaSupplierScreen.kt#9igjgp");
            boolean invalid = composer.changedInstance(item);
            Object remembered = composer.rememberedValue();
            // Empty means nothing has been stored yet, so the first composition always builds a
            // handler.
            if (invalid || remembered == Composer.Companion.getEmpty()) {
                remembered = new UangMukaSupplierCardClick(item, isEditDelegate, editItemDelegate,
                        showFormDialogDelegate);
                composer.updateRememberedValue(remembered);
            }
            Function0 onClick = (Function0) remembered;
            ComposerKt.sourceInformationMarkerEnd(composer);

            // The mask 15 leaves clickable's first four arguments at their defaults, so the passed
            // false and nulls are ignored and only onClick is supplied.
            UIComponentsKt.CommonSurfaceCard_DTcfvLk(
                    ClickableKt.clickable_oSLSa3U$default(modifier, false, null, null, null, onClick, 15, null),
                    0L, 0L, null,
                    (Function2) ComposableLambdaKt.rememberComposableLambda(-66197814, true,
                            new UangMukaSupplierCardContent(item, isEditDelegate, editItemDelegate,
                                    showFormDialogDelegate, showDeleteConfirmIdDelegate),
                            composer, 54),
                    composer, 24576, 14);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Nothing changed, so the previously emitted row is kept.
            composer.skipToGroupEnd();
        }
    }

    /**
     * Generic entry point that unboxes index and changed from Number and returns Unit.
     */
    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer,
                ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
