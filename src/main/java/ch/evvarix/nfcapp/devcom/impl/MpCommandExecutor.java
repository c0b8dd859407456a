/*
 * Sends a list of MP requests one after another through a DeviceSession and turns the raw reply
 * bytes into TunnelParams. Requests run in list order, and each reply is collected before the next
 * request is sent. The thread's interrupt status is checked before each request. When a send fails
 * with an IOException, the replies gathered so far travel inside an MpTunnelException, so the
 * caller can see how far the sequence got.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.assistantlog.InvalidArgumentException;
import ch.ergon.android.util.ByteUtils;
import ch.ergon.android.util.AppLog.TaggedLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class MpCommandExecutor {

    private static final TaggedLogger LOG = new TaggedLogger(MpCommandExecutor.class);

    public static final Companion Companion = new Companion();

    /**
     * Wraps each raw reply in a TunnelParams in the same order, with the list presized to the
     * number of replies.
     */
    private final List<TunnelParams> toResponses(List<byte[]> mpReplies) {
        List<TunnelParams> responses = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(mpReplies, 10));
        for (byte[] reply : mpReplies) {
            responses.add(new TunnelParams(reply));
        }
        return responses;
    }

    public final List<TunnelParams> executeRequests(List<MpRequest> requests, DeviceSession readerWriter) throws MpTunnelException {
        List<byte[]> mpReplies = new ArrayList<>();

        for (MpRequest mpRequest : requests) {
            // Thread.interrupted also clears the interrupt flag, so the interrupt is used up when
            // this aborts the loop.
            if (Thread.interrupted()) {
                throw new InvalidArgumentException("Thread was interrupted.");
            }
            try {
                String symbolicName = mpRequest.getCommand().getSymbolicName();
                LOG.debug("Invoking MP command " + (symbolicName != null ? symbolicName : ""));
                MpOperation operation = mpRequest.getCommand();
                byte[] params = mpRequest.getParams();
                // The session receives a fresh copy of the parameter bytes rather than the array
                // returned by getParams.
                byte[] reply = readerWriter.sendMpOperation(operation, Arrays.copyOf(params, params.length));
                String resultSymbolicName = mpRequest.getCommand().getSymbolicName();
                LOG.debug("Result of MP command " + (resultSymbolicName != null ? resultSymbolicName : "") + ": " + ByteUtils.toHexStringWithSeparator(reply, ' '));
                mpReplies.add(reply);

            } catch (IOException e) {
                // Only replies from requests that succeeded are included. With three requests and
                // a failure on the second, the exception carries one response.
                throw new MpTunnelException("Not all mpRequests processed.",
                      new NfcTunnelException("Exception when tunneling MP over NFC", e),
                      this.toResponses(mpReplies));
            }
        }

        return this.toResponses(mpReplies);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
