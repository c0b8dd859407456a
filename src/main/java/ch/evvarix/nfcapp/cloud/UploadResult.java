package ch.evvarix.nfcapp.cloud;

import androidx.annotation.NonNull;

/**
 * Immutable result that answers three separate questions: did the request succeed, should the
 * upload go on, and should the stored request be deleted. They combine freely, so ERROR may come
 * with CONTINUE_UPLOAD.
 */
public class UploadResult {

    public enum UploadStatus {
        /** The request was uploaded successfully.  */
        SUCCESS,

        /** The upload failed.  */
        ERROR,
    }

    public enum UploadAction {

        /** May continue with the next request.  */
        CONTINUE_UPLOAD,

        /** Aborts the whole upload process.  */
        ABORT_UPLOAD
    }

    public enum RequestDisposition {

        /** The current request should not be deleted.  */
        KEEP_REQUEST,

        /** The current request should be deleted.  */
        DELETE_REQUEST
    }

    private final RequestDisposition disposition;
    private final UploadAction action;
    private final UploadStatus status;

    public UploadResult( @NonNull final UploadStatus status, @NonNull final UploadAction action,
            @NonNull final RequestDisposition disposition ) {
        this.status = status;
        this.action = action;
        this.disposition = disposition;
    }

    @NonNull
    public UploadAction getAction() {
        return action;
    }

    @NonNull
    public RequestDisposition getDisposition() {
        return disposition;
    }

    @NonNull
    public UploadStatus getStatus() {
        return status;
    }
}
