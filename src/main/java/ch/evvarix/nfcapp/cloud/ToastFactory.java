/*
 * A Kotlin function object that makes a Toast from a context, text and duration. It is the default
 * toast factory of CloudLogoutHelper.
 */
package ch.evvarix.nfcapp.cloud;

import android.content.Context;
import android.widget.Toast;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

final class ToastFactory extends Lambda implements Function3 {
    public static final ToastFactory instance = new ToastFactory();

    ToastFactory() {
        super(3);
    }

    public final Toast createToast(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3) {
        // The arguments arrive untyped, so wrong types throw ClassCastException. The duration is
        // accepted as any Number and converted to int.
        return createToast((Context) obj, (String) obj2, ((Number) obj3).intValue());
    }
}
