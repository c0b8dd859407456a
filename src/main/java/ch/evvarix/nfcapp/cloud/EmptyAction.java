/*
 * A no-op Kotlin Function0 that returns Unit. Its shared instance fills the before-logout slot
 * when CloudLogoutHelper.logout() is called.
 */
package ch.evvarix.nfcapp.cloud;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EmptyAction extends Lambda implements Function0 {
    public static final EmptyAction instance = new EmptyAction();

    EmptyAction() {
        super(0);
    }

    public final void invokeAction() {
    }

    @Override
    public Object invoke() {
        invokeAction();
        return Unit.INSTANCE;
    }
}
