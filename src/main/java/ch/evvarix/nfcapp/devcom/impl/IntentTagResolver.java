/*
 * Turns an NFC discovery intent into a TagConnection for the tag it carries. It takes the Tag
 * extra, hex-encodes its UID, and wraps the tag as IsoDep if it supports that, else as NfcA; any
 * other tag is rejected with its UID and technology list.
 */
package ch.evvarix.nfcapp.devcom.impl;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;

import com.google.common.base.Joiner;
import com.google.common.io.BaseEncoding;

public class IntentTagResolver implements IntentTunnelResolver {

    @Override
    public TagConnection resolveTunnel(Intent intent) {

        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null)
            throw new IllegalArgumentException("Cannot extract tag from intent");

        String uid = BaseEncoding.base16().encode(tag.getId());
        // IsoDep is checked first, so a tag that supports both IsoDep and NfcA always gets the
        // IsoDep connection.
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep != null)
            return new IsoDepNfcTag(isoDep, uid);

        NfcA nfcA = NfcA.get(tag);
        if (nfcA != null)
            return new NfcTagConnection(nfcA, uid);

        Joiner joiner = Joiner.on(", ").skipNulls();
        throw new IllegalArgumentException("Unsupported tag with UID " + uid + " and technology list: " + joiner.join(tag.getTechList()));

    }

}
