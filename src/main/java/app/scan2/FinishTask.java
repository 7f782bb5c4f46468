/*
 * Completes the auto-dismiss path of the scan-reminder dialog: ScanResultHandler posts this with a
 * delay, and when run it lets the scan continue with true and closes the dialog.
 */
package app.scan2;

import app.base.AlertDialogFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class FinishTask extends Lambda implements Function0 {
    public final Ref.BooleanRef $finished;
    public final Function1<Boolean, Unit> $block;
    public final AlertDialogFragment $dialog;

    public FinishTask(Ref.BooleanRef booleanRef, Function1<? super Boolean, Unit> function1, AlertDialogFragment alertDialogFragment) {
        super(0);
        this.$finished = booleanRef;
        this.$block = (Function1<Boolean, Unit>) function1;
        this.$dialog = alertDialogFragment;
    }

    @Override
    public Object invoke() {
        runFinish();
        return Unit.INSTANCE;
    }

    public final void runFinish() {
        // Set first, so the dialog's dismiss listener, fired by dismissFragment below, sees the
        // task as done and does not try to remove it.
        this.$finished.element = true;
        this.$block.invoke(true);
        this.$dialog.dismissFragment();
    }
}
