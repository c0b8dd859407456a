package ch.evvarix.nfcapp.profile;

import com.fasterxml.jackson.annotation.ObjectIdResolver;
import com.fasterxml.jackson.annotation.SimpleObjectIdResolver;

/**
 * Resolves references to TranslatedStrings by their name, one resolver per profile read.
 */
public class TranslatableObjectIdResolver extends SimpleObjectIdResolver {

    @Override
    public ObjectIdResolver newForDeserialization(Object context) {
        return new TranslatableObjectIdResolver();
    }
}
