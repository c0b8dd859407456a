/*
 * Base class for objects that round-trip through an Android Bundle. toBundle stores the concrete
 * class name under a fixed key and then lets the subclass write its fields. fromBundle reads that
 * name back, instantiates the class reflectively, attaches a Context and lets the subclass read
 * its fields. copy chains the two, so a subclass's writeToBundle and readFromBundle must stay
 * symmetric and should call the base versions, which only reject a null bundle.
 */
package ch.evvarix.nfcapp.model.config;

import android.content.Context;
import android.os.Bundle;

import com.google.common.base.Preconditions;

public abstract class BundleData<E extends BundleData> {

    private static final String KEY_CLASS_NAME = "BundleData.ClassName";

    public static <T extends BundleData> T fromBundle(Bundle bundle, Context context) {

        if (bundle == null) throw new IllegalArgumentException("Bundle must not be null");

        // retrieve the class of the BundleData object
        Class<T> type = resolveClass(bundle);

        try {
            // construct an object of the BundleData type
            T result = type.newInstance();
            // The context is attached before reading, so it is already available while
            // readFromBundle runs.
            result.attachContext(context);

            // fill the object with data from the bundle
            result.readFromBundle(bundle);
            return result;
        }
        catch (Exception e) {
            throw new ConfigurationException("Could not create BundleData object of type " + type.getSimpleName(), e);
        }
    }

    public static <T extends BundleData> T fromBundleOrNull(Bundle bundle, Context context) {
        return (bundle == null) ? null : BundleData.fromBundle(bundle, context);
    }

    private static <T extends BundleData> Class<T> resolveClass(Bundle bundle) {

        String className = bundle.getString(KEY_CLASS_NAME);
        if (null == className) {
            throw new IllegalArgumentException(
                    "Bundle[" + KEY_CLASS_NAME + "] must define a bundle type");
        }

        try {
            // noinspection unchecked
            return (Class<T>)Class.forName(className);
        }
        catch (ClassCastException e) {
            throw new IllegalArgumentException("Bundle has wrong type (not BundleData): " +
                    className, e);
        }
        catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Bundle has unknown type: " + className, e);
        }
    }

    protected static Bundle copyBundle(Bundle src) {
        // new Bundle(src) copies the mappings into a new Bundle; a null source passes through as
        // null.
        return (src == null) ? null : new Bundle(src);
    }

    protected abstract Context getContext();

    protected abstract void attachContext(Context context);

    protected void readFromBundle(Bundle bundle) {
        Preconditions.checkNotNull(bundle, "Bundle must not be null");
    }

    protected void writeToBundle(Bundle bundle) {
        Preconditions.checkNotNull(bundle, "Bundle must not be null");
    }

    public E copy() {
        return fromBundle(toBundle(), getContext());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + toBundle().toString();
    }

    public final Bundle toBundle() {
        Bundle result = new Bundle();
        // The class name is written before the subclass fields, so every bundle from toBundle can
        // be resolved again by fromBundle.
        result.putString(KEY_CLASS_NAME, getClass().getName());
        this.writeToBundle(result);
        return result;
    }
}
