/*
 * Each constant fixes its string resource id at construction; getDescriptionResId returns that id,
 * and isRetryable compares by identity.
 */
package ch.evvarix.nfcapp.cloud;

import androidx.annotation.StringRes;

import de.trox.flowcheck.R;

/**
 * Kinds of report failures, each with the text shown for it; only RECOVERABLE_ERROR is worth a
 * retry.
 */
public enum CloudErrorType {
    GENERIC_ERROR(R.string.cloud_error_generic),
    MID_ROLE_MISSING(R.string.cloud_error_mid_role_missing),
    INVALID_LOGIN(R.string.cloud_error_invalid_login),
    CLOUD_DOWN(R.string.cloud_error_cloud_down),
    UNKNOWN_DEVICE(R.string.cloud_error_unknown_device),
    INVALID_REQUEST(R.string.cloud_error_invalid_request),
    UNKNOWN_TEMPLATE(R.string.cloud_error_unknown_template),
    RECOVERABLE_ERROR(R.string.cloud_error_recoverable);

    /**
     * A boxed Integer, but every constant passes a resource, so it is never null here.
     */
    @StringRes
    private final Integer descriptionResId;

    CloudErrorType(@StringRes Integer descriptionResId) {
        this.descriptionResId = descriptionResId;
    }

    @StringRes
    public Integer getDescriptionResId() {
        return descriptionResId;
    }

    /**
     * True for exactly one of the eight constants; every other type, GENERIC_ERROR included,
     * returns false.
     */
    public boolean isRetryable() {
        return this == RECOVERABLE_ERROR;
    }
}
