/*
 * Caches the data blocks that come back in MP answers, keyed by a 16-bit block number, so that
 * repeated GET_DATA and GET_NEXT_BLOCK requests can be answered without a tag round trip. execute
 * works out a key from the command and answers from the cache when allowed. On SET_DATA or
 * SET_NEXT_BLOCK it drops that key's entry. Otherwise it frames the command, writes it to SRAM
 * through the channel and decodes the reply in handleResponse. addToCache parses plain answers
 * into blocks, which getShortened and getNextBlock later slice. currentKey links calls: the
 * next-block commands reuse the key left by the previous execute, so they only make sense after
 * the GET_DATA or SET_DATA they continue.
 */
package ch.evvarix.nfcapp.devcom.impl.cache;

import android.util.SparseArray;

import ch.evvarix.nfcapp.devcom.impl.MpMessageType;
import ch.evvarix.nfcapp.devcom.impl.MpOperation;
import ch.evvarix.nfcapp.devcom.impl.MpOperations;
import ch.evvarix.nfcapp.devcom.impl.MpProtocolException;
import ch.evvarix.nfcapp.devcom.impl.TagIoException;
import ch.evvarix.nfcapp.devcom.impl.MpTunnelErrorException;
import ch.evvarix.nfcapp.devcom.impl.NfcProtocolVersion;
import ch.ergon.android.util.ByteUtils;
import ch.ergon.android.util.AppLog.TaggedLogger;

import java.util.Arrays;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MpCommandCache {

	public static final Factory COMPANION = new Factory(null);
	private static final TaggedLogger LOG = new TaggedLogger(MpCommandCache.class);
	private static final byte[] EMPTY_BYTES = new byte[0];
	/**
	 * Used only by sendCommand; every uncached command and every write goes through it.
	 */
	private final SramOperations channel;
	/**
	 * Maps a block number to that block's data bytes, stored without the record's length byte and
	 * two-byte number.
	 */
	private final SparseArray<byte[]> cache;
	/**
	 * These counters only ever increase and are read back solely by getStatistics.
	 */
	private int commandCount;
	private int cacheHitCount;
	private int shortenedCount;
	private int nextBlockCount;
	private int addedCount;
	private int removedCount;
	/**
	 * -1 means no key; execute overwrites it on every call.
	 */
	private int currentKey;

	private MpCommandCache(SramOperations channel) {
		this.channel = channel;
		this.cache = new SparseArray<>();
		this.currentKey = -1;
	}

	public MpCommandCache(SramOperations sramOperations, DefaultConstructorMarker marker) {
		this(sramOperations);
	}

	private void addToCache(byte[] response) {

		// response[0] is the offset where the checksummed payload starts; the payload is a run of
		// records laid out as length byte, two-byte block number, data.
		int payloadLength = response[0];
		byte[] payload = extractPayload(response, payloadLength);

		int index = 0;
		// loop over data read
		while (index < payload.length) {

			// check if loop was terminated
			int blockLength = payload[index];
			// A length of 3 or less leaves no data bytes and ends the walk, as does a record
			// running past the payload; an empty payload from a failed checksum skips the loop.
			if (blockLength <= 3 || index + blockLength > payload.length) {
				break;
			}

			// extact blockNumber and block
			int blockNumber = readUint16(payload, index + 1);
			// Example: a record at index 0 with length 6 stores bytes 3..5 under the number in
			// bytes 1-2, then index moves to 6.
			byte[] block = ArraysKt.copyOfRange(payload, index + 2 + 1, index + blockLength);

			// cache block
			cache.put(blockNumber, block);
			addedCount++;

			// step to next block in loop
			index += blockLength;
		}
	}

	private int readUint16(byte[] payload, int start) {
		return ByteUtils.bytesToInt(payload, start, 2);
	}

	private byte[] sendCommand(MpOperation mpCommand, byte[] parameter, int sramBaseAddress) throws TagIoException {
		LOG.debug("Invoking MP command %s with parameters %s (sramOffset = %d)", mpCommand, Arrays.toString(parameter), sramBaseAddress);
		byte[] request = MpMessageType.MpFrameBuilder.encode(mpCommand, parameter);
		// With a nonzero SRAM offset the frame is placed at that offset in a zeroed 64-byte
		// buffer, and the reply loses the same number of leading bytes so handleResponse sees the
		// frame from its start.
		if (sramBaseAddress > 0) {
			byte[] paddingData = new byte[64];
			request = ArraysKt.copyInto(request, paddingData, sramBaseAddress, 0, request.length);
		}
		byte[] result = channel.writeSram(request);
		return sramBaseAddress > 0 ? ArraysKt.copyOfRange(result, sramBaseAddress, result.length) : result;
	}

	private byte[] getCached(int key) {
		byte[] cached = cache.get(key);
		// A missing key gives the shared empty array instead of null.
		return cached == null ? EMPTY_BYTES : cached;
	}

	/**
	 * Returns the first four cached bytes plus a fifth byte holding the count of the rest, e.g. an
	 * 18-byte entry gives 5 bytes ending in 14; the rest is then read through getNextBlock.
	 * Entries of 4 bytes or fewer are returned whole and count as plain hits.
	 */
	private byte[] getShortened(int key) {
		byte[] payload = getCached(key);
		if (payload.length > 4) {
			byte[] shortPayload = Arrays.copyOf(payload, 5);
			shortPayload[4] = (byte)(payload.length - 4);
			shortenedCount++;
			return shortPayload;
		} else {
			cacheHitCount++;
			return payload;
		}
	}

	private byte[] getNextBlock(int blockNumber) throws MpProtocolException {
		byte[] payload = getCached(currentKey);
		// Block n starts at 4 + 7(n-1): block 1 covers bytes 4..10, block 2 bytes 11..17; endIndex
		// clamps the last slice, so it can be shorter.
		int blockIndex = (blockNumber - 1) * 7 + 4;
		if (blockIndex >= payload.length) {
			throw MpProtocolException.Companion.fromErrorCode(0x11);
		} else {
			int endIndex = Math.min(blockIndex + 7, payload.length);
			nextBlockCount++;
			return ArraysKt.copyOfRange(payload, blockIndex, endIndex);
		}
	}

	private byte[] extractPayload(byte[] response, int payloadLength) {
		if (verifyChecksum(response, payloadLength)) {
			// The payload runs from offset payloadLength up to the two trailing checksum bytes; on
			// a mismatch nothing is cached.
			return ArraysKt.copyOfRange(response, payloadLength, response.length - 2);
		}
		return EMPTY_BYTES;
	}

	private int resolveKey(MpOperation mpCommand, byte[] parameters) {
		// resolveKey runs before execute assigns currentKey, so the next-block commands get the
		// key from the previous command; every other command resolves to -1.
		return (Intrinsics.areEqual(MpOperations.GET_DATA, mpCommand) || Intrinsics.areEqual(MpOperations.SET_DATA, mpCommand))
			? readUint16(parameters, 0)
			: (Intrinsics.areEqual(MpOperations.SET_NEXT_BLOCK, mpCommand) || Intrinsics.areEqual(MpOperations.GET_NEXT_BLOCK, mpCommand)) ? currentKey : -1;
	}

	private byte[] handleResponse(byte[] response) throws MpProtocolException, TagIoException, MpTunnelErrorException {
		MpMessageType messageType = MpMessageType.MpFrameBuilder.getMessageType(response);
		switch (messageType) {
			// Only plain answers fill the cache, and addToCache receives the whole frame, not the
			// answer payload.
			case MP_ANSWER:
				addToCache(response);
				return MpMessageType.MpFrameBuilder.getAnswerPayload(response);
			case MP_ANSWER_ERROR:
				throw MpProtocolException.Companion.fromErrorCode(MpMessageType.MpFrameBuilder.getStatus(response));
			case PROTOCOL_ERROR:
				throw MpTunnelErrorException.FACTORY.fromErrorCode((int)MpMessageType.MpFrameBuilder.getProtocolErrorCode(response));
			default:
				throw MpTunnelErrorException.FACTORY.unsupportedAnswer(messageType);
		}
	}

	private boolean verifyChecksum(byte[] response, int payloadLength) {
		byte[] checksummedData = ArraysKt.copyOfRange(response, payloadLength, response.length - 2);
		// The two trailing bytes are compared as a short against the computed checksum.
		return MpMessageType.MpFrameBuilder.calculateChecksum(checksummedData) == (short)ByteUtils.bytesToInt(response, response.length - 2, 2);
	}

	private boolean isCached(int key) {
		return cache.get(key) != null;
	}

	public final String getStatistics() {
		return commandCount + " MP commands invoked, " + cacheHitCount + " from cache, " + shortenedCount + " shortened from cache, " + nextBlockCount + " next block from cache, " + addedCount + " added, " + removedCount + " removed";
	}

	public final byte[] execute(MpOperation mpCommand, byte[] parameterBytes, boolean useCache, NfcProtocolVersion nfcProtocolVersion) throws MpProtocolException, TagIoException, MpTunnelErrorException {
		commandCount++;
		currentKey = resolveKey(mpCommand, parameterBytes);
		if (useCache) {
			if (Intrinsics.areEqual(MpOperations.GET_DATA, mpCommand) && isCached(currentKey)) {
				return getShortened(currentKey);
			}

			if (Intrinsics.areEqual(MpOperations.GET_NEXT_BLOCK, mpCommand) && isCached(currentKey)) {
				// The requested block number is the first parameter byte.
				return getNextBlock(parameterBytes[0]);
			}
		}
		if (Intrinsics.areEqual(MpOperations.SET_DATA, mpCommand) || Intrinsics.areEqual(MpOperations.SET_NEXT_BLOCK, mpCommand)) {
			// Entries are dropped for every write, whether or not useCache is set. removedCount is raised
			// even when nothing was cached.
			cache.remove(currentKey);
			removedCount++;
		}

		// The SRAM offset comes from the protocol version; any result is parsed and may refill the
		// cache.
		return handleResponse(sendCommand(mpCommand, parameterBytes, nfcProtocolVersion.getSramOffset()));
	}

	public static final class Factory {

		private Factory() {
		}

		public Factory(DefaultConstructorMarker marker) {
			this();
		}

		public final MpCommandCache create(SramOperations operations) {
			return new MpCommandCache(operations, null);
		}
	}
}
