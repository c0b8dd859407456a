package ch.evvarix.nfcapp.resources;

@SuppressWarnings("unused")
public final class ResourceIds {

    public static final int firstResId = R.string.TH0_MP19DEV_0;
    public static final int secondResId = R.string.TH0_MP19DEV_1;
    /**
     * Takes the _4 string, not _2; the _2 and _3 strings are skipped.
     */
    public static final int thirdResId = R.string.TH0_MP19DEV_4;

}
