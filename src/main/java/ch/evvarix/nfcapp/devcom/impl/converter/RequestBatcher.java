/*
 * Encodes each MpRequest with the delegate's sendMpCommand and groups the encoded arrays into
 * batches in input order. A new batch starts when the running size would go past 2048 bytes.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import ch.evvarix.nfcapp.devcom.impl.MpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RequestBatcher {
   public static final RequestBatcherCompanion Companion = new RequestBatcherCompanion();
   private final EepromAccess delegate;


   public RequestBatcher(EepromAccess delegate) {
      this.delegate = delegate;
   }

   // Splits the requests into batches of at most 2048 bytes (12 bytes per batch and 4 bytes per request overhead)
   public final List<List<byte[]>> batchRequests(List<MpRequest> requests) {
      List<List<byte[]>> batchedRequests = new ArrayList<>();
      List<byte[]> currentBatch = new ArrayList<>();
      int count = requests.size();
      // Starts at the 12-byte per-batch overhead.
      int requestsSize = 12;

      for(int index = 0; index < count; ++index) {
         MpRequest request = requests.get(index);
         byte[] params = request.getParams();
         // The params are copied, so the delegate cannot change the request's own array.
         byte[] rawRequest = delegate.sendMpCommand(request.getCommand(), Arrays.copyOf(params, params.length));
         int rawRequestSize = rawRequest.length + 4;
         requestsSize += rawRequestSize;
         // Three requests of 1000 encoded bytes give 12 + 1004 = 1016, then 2020, then 3024 >
         // 2048, so the third opens a new batch whose size restarts at 1016. An encoded request
         // over the limit is never split and ends up alone in its batch.
         if (requestsSize > 2048) {
            batchedRequests.add(currentBatch);
            currentBatch = new ArrayList<>();
            requestsSize = rawRequestSize + 12;
         }

         currentBatch.add(rawRequest);
      }

      // Empty input gives an empty list.
      if(!currentBatch.isEmpty()) {
         batchedRequests.add(currentBatch);
      }

      return batchedRequests;
   }

   /**
    * Has no members beyond its private constructor.
    */
   public static final class RequestBatcherCompanion {
      private RequestBatcherCompanion() {
      }
   }
}
