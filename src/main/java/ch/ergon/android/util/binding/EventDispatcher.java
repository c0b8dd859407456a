/*
 * Callback the binder notifies after a target's handler has accepted and run an event.
 */
package ch.ergon.android.util.binding;

import androidx.annotation.NonNull;

public interface EventDispatcher {

    void dispatch(@NonNull Object target, @NonNull BindingEvent bindingEvent);

}
