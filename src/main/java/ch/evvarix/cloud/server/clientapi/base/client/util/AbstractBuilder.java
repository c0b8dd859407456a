package ch.evvarix.cloud.server.clientapi.base.client.util;

import java.util.function.Consumer;

/**
 * Base class for entity builders. Modifying the builder fails once the
 * entity has been built.
 * 
 * @param <T> the entity
 * 
 */
public class AbstractBuilder<T> {

	private boolean mutable = true;
	private final T data;

	protected AbstractBuilder(T data) {
		this.mutable = true;
		this.data = data;
	}

	protected void assertMutable() {
		if (!mutable) {
			throw new IllegalStateException("This builder is invalid, create() has already been called.");
		}
	}

	/**
	 * preCreate runs while the builder is still mutable, so subclasses may call modify there.
	 * After create, modify throws. A second create runs preCreate again and returns the same
	 * instance.
	 */
	public final T create() {
		this.preCreate();
		this.mutable = false;
		return data;
	}

	protected void modify(Consumer<T> consumer) {
		assertMutable();
		consumer.accept(data);
	}
	
	protected void preCreate() {
		// defaulted to nothing
	}
}
