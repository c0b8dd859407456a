/*
 * Immutable value holding a base64-encoded image with its comment, width and height. The
 * constructor rejects a null image string or comment. equals, hashCode and toString cover all four
 * fields, so two images are equal only when every field matches.
 */
package ch.evvarix.nfcapp.ui.activities.mid;

import kotlin.jvm.internal.Intrinsics;

public final class MidReportImage {

    private final String base64EncodedImage;
    private final String comment;
    private final int width;
    private final int height;

    public final String getBase64EncodedImage() {
        return base64EncodedImage;
    }

    public final String getComment() {
        return comment;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public MidReportImage(String base64EncodedImage, String comment, int width, int height) {
        Intrinsics.checkNotNullParameter(base64EncodedImage, "base64EncodedImage");
        Intrinsics.checkNotNullParameter(comment, "comment");
        this.base64EncodedImage = base64EncodedImage;
        this.comment = comment;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof MidReportImage) {
                MidReportImage other = (MidReportImage) o;
                if (Intrinsics.areEqual(base64EncodedImage, other.base64EncodedImage) && Intrinsics.areEqual(comment, other.comment)
                        && width == other.width && height == other.height) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String base64EncodedImage = this.base64EncodedImage;
        // Combines the fields from left to right with multiplier 31 and wraps on int overflow; for
        // string hashes 1 and 1, width 2 and height 5, the result is ((1*31+1)*31+2)*31+5 = 30819.
        int result = (base64EncodedImage != null ? base64EncodedImage.hashCode() : 0) * 31;
        String comment = this.comment;
        return ((result + (comment != null ? comment.hashCode() : 0)) * 31 + width) * 31 + height;
    }

    @Override
    public String toString() {
        // Includes the whole base64 string, so the text grows with the image.
        return "MidReportImage(base64EncodedImage=" + base64EncodedImage + ", comment=" + comment + ", width=" + width + ", height=" + height + ")";
    }
}
