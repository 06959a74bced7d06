/*
 * Kotlin no-argument function object that dismisses the given HighlightDialog and returns Unit.
 */
package tooltip;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DismissAction extends Lambda<Unit> implements Function0<Unit> {
    public final HighlightDialog popup;

    public DismissAction(HighlightDialog popup){
        // Declares arity zero, matching Function0.
        super(0);
        this.popup =popup;
    }

    @Override
    public Unit invoke() {
        this.popup.dismiss();
        return Unit.INSTANCE;
    }


}
