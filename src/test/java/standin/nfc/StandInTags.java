package standin.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.os.Bundle;

import com.google.common.io.BaseEncoding;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.device.NfcTagDevice;

/**
 * Presents stand-in devices to the app as NFC tags under Robolectric: {@link #tagOf} builds a
 * Tag with the NfcA (and, for ISO-DEP chips, IsoDep) tech extras, {@link #intentOf} the tag intent
 * the app receives. The shadows {@link ShadowNfcA} and {@link ShadowIsoDep} (to be named in
 * {@code @Config(shadows = ...)}) pass transceive to the device with the tag's UID.
 */
public final class StandInTags {

    /** TagTechnology.NFC_A and ISO_DEP. */
    private static final int NFC_A = 1;
    private static final int ISO_DEP = 3;

    /**
     * Each tag gets its own cookie: the background readers an earlier test left running keep their
     * own tag and never reach a later test's device of the same UID (the runner empties the map
     * before each test).
     */
    private static final Map<String, NfcTagDevice> DEVICES = new ConcurrentHashMap<>();
    private static final AtomicLong COOKIES = new AtomicLong();

    private StandInTags() {
    }

    public static Tag tagOf(NfcTagDevice device) {
        long cookie = COOKIES.incrementAndGet();
        DEVICES.put(key(device.getUid(), cookie), device);
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) (device.isIsoDep() ? 0x20 : 0x00));
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[]{0x44, 0x00});
        if (!device.isIsoDep()) {
            return Tag.createMockTag(device.getUid(), new int[]{NFC_A}, new Bundle[]{nfcA}, cookie);
        }
        Bundle isoDep = new Bundle();
        isoDep.putByteArray(IsoDep.EXTRA_HIST_BYTES, new byte[0]);
        return Tag.createMockTag(device.getUid(), new int[]{ISO_DEP, NFC_A}, new Bundle[]{isoDep, nfcA}, cookie);
    }

    public static Intent intentOf(NfcTagDevice device) {
        Tag tag = tagOf(device);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, tag.getId());
    }

    static byte[] transceive(Tag tag, byte[] command) throws TagLostException {
        NfcTagDevice device = DEVICES.get(key(tag.getId(), cookie(tag)));
        byte[] answer = device == null ? null : device.transceive(command);
        if (answer == null) {
            throw new TagLostException("Tag was lost.");
        }
        return answer;
    }

    private static String key(byte[] uid, long cookie) {
        return BaseEncoding.base16().encode(uid) + "/" + cookie;
    }

    private static long cookie(Tag tag) {
        try {
            Field cookie = Tag.class.getDeclaredField("mCookie");
            cookie.setAccessible(true);
            return cookie.getLong(tag);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
