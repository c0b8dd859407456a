package ch.evvarix.nfcapp.resources;

import de.trox.flowcheck.R;

@SuppressWarnings("unused")
public final class ResourceIds {

    public static final int firstResId = R.raw.th0_mp19dev_0;
    public static final int secondResId = R.raw.th0_mp19dev_1;
    /**
     * Takes the _4 image, not _2; the _2 and _3 images are skipped.
     */
    public static final int thirdResId = R.raw.th0_mp19dev_4;

}
