/*
 * A Kotlin function object that turns a Context into a new AppCompat AlertDialog.Builder. Its
 * shared instance is the default dialog factory that CloudLogoutHelper uses when none is passed
 * in.
 */
package ch.evvarix.nfcapp.cloud;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AlertDialogBuilderFactory extends Lambda<androidx.appcompat.app.AlertDialog.Builder> implements Function1<Context, androidx.appcompat.app.AlertDialog.Builder> {
    public static final AlertDialogBuilderFactory instance = new AlertDialogBuilderFactory();

    AlertDialogBuilderFactory() {
        super(1);
    }

    @Override
    public final androidx.appcompat.app.AlertDialog.Builder invoke(Context it) {
        return new androidx.appcompat.app.AlertDialog.Builder(it);
    }
}
