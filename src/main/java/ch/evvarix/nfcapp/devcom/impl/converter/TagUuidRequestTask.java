/*
 * Carries a tag type onto the connection's executor, where it runs readTagUuid for that type, with
 * reads running one after another.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import ch.evvarix.nfcapp.devcom.impl.TagType;

final class TagUuidRequestTask implements Runnable {
    final NfcCommunicationCallback callback;
    final TagType tagType;

    TagUuidRequestTask(NfcCommunicationCallback nfcCommunicationCallback, TagType tagType) {
        this.callback = nfcCommunicationCallback;
        this.tagType = tagType;
    }

    @Override
    public final void run() {
        this.callback.readTagUuid(this.tagType);
    }
}
