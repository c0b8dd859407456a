package ch.evvarix.cloud.server.deviceapi.v2.builder;

import java.util.function.Consumer;

/**
 * Wraps one instance. Every change goes through modify() until create() seals the builder, and
 * after that any modify() throws.
 */
public class AbstractBuilder<T> {
    
    private final T data;
    private boolean mutable;

    protected AbstractBuilder(T data) {
        this.mutable = true;
        this.data = data;
    }

    protected void assertMutable() {
        if (!mutable) {
            throw new IllegalStateException("This builder is invalid, create() has already been called.");
        }
    }
    
    public final T create() {
        // Runs before sealing so that overrides can still call modify().
        preCreate();
        mutable = false;
        return data;
    }
    
    protected void modify(Consumer<T> c) {
        assertMutable();
        c.accept(data);
    }

    protected void preCreate() {
        // nothing here, override this method to execute code before create() and to seal the builder afterwards
    }
    
}
