/*
 * Jackson map-key deserializer that parses each key with Integer.decode, so "0x10" gives 16, "010"
 * gives 8, and malformed keys throw NumberFormatException.
 */
package ch.evvarix.nfcapp.profile;

import androidx.annotation.Keep;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.KeyDeserializer;

@Keep
public class DecodingIntegerKeyDeserializer extends KeyDeserializer {

    @Override
    public Object deserializeKey(String key, DeserializationContext ctxt) {
        return Integer.decode(key);
    }

}
