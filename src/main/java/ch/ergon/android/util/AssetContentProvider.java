package ch.ergon.android.util;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Content provider allowing access to the application assets
 * folder. The {@link #contentUri contentUri} denotes the root {@code content://} URI of this provider.
 * It is initialized during {@link #onCreate() onCreate}.
 */
public class AssetContentProvider extends ContentProvider {

    /**
     * Static logger.
     */
    private final static AppLog.TaggedLogger logger = new AppLog.TaggedLogger(AssetContentProvider.class);

    /**
     * Root URI of this provider, built from its authority.
     */
    private static Uri contentUri;

    private AssetManager assets;

    /**
     * Replaces the root URI used by buildUri for all later calls. onCreate sets it through
     * initContentUri, and the string is parsed as given.
     */
    public static void setContentUri(@NonNull String uriString) {
        contentUri = Uri.parse(uriString);
    }

    public static Uri buildUri(String assetPath) {
        Preconditions.checkNotNull(contentUri, AssetContentProvider.class.getSimpleName() + ".contentUri has not been initialized yet");
        return Uri.withAppendedPath(contentUri, assetPath);
    }

    /**
     * Reads the authority from the manifest entry of the runtime class, so a subclass uses its own
     * authority. If the lookup fails, contentUri stays unset and buildUri keeps throwing.
     */
    public void initContentUri() {
        Context context = getContext().getApplicationContext();
        final PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(context, getClass().getName());
        try {
            final ProviderInfo providerInfo = pm.getProviderInfo(component, 0);
            setContentUri("content://" + providerInfo.authority);
        } catch (PackageManager.NameNotFoundException e) {
            // provider is not declared in the manifest
            logger.errorWithException(e, "failed to initialize static field contentUri");
        }
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // cannot delete assets
        return 0;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        // media type cannot be determined
        return null;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // cannot insert assets
        return null;
    }

    @Override
    public boolean onCreate() {
        // The asset manager is fetched once here and reused by every openAssetFile call.
        assets = getContext().getAssets();
        initContentUri();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        // Example: the URI path "/fonts/a.ttf" becomes the asset path "fonts/a.ttf".
        String assetPath = uri.getPath().substring(1); // skip leading '/'
        try {
            // openFd only works for assets stored uncompressed in the package. Compressed ones
            // raise IOException and are reported as not found.
            return assets.openFd(assetPath);
        } catch (IOException e) {

            // throw FileNotFoundException if asset not found

            throw new FileNotFoundException("No asset found: " + uri);
        }
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // cannot query assets
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        // cannot update assets
        return 0;
    }
}
