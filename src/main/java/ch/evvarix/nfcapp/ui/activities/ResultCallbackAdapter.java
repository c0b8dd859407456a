/*
 * Lets a Kotlin function serve as an ActivityResultCallback by passing each result straight to
 * invoke.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.annotation.SuppressLint;

import androidx.activity.result.ActivityResultCallback;

import kotlin.jvm.functions.Function1;

final class ResultCallbackAdapter implements ActivityResultCallback {
    private final Function1 function;

    ResultCallbackAdapter(Function1 function) {
        this.function = function;
    }

    @Override
    public final void onActivityResult(@SuppressLint("UnknownNullness") Object result) {
        function.invoke(result);
    }

}
