/*
 * Maps SAF document ids to files below a static rootFolder and serves them under AUTHORITY.
 * install sets rootFolder and registers the provider, so it must run before any request. A later
 * install replaces the folder for every instance. A document id is the tree id followed by a
 * slash-separated relative path. fileOf turns an id into a File, and addRow turns it into a cursor
 * row. query answers both single-document lookups and child listings, call creates and deletes
 * files, and openFile opens them. insert, delete and update throw.
 */
package ch.ergon.android.util.saf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the storage provider behind a folder the user grants through SAF. It serves
 * the files below one local folder under the tree document id "Evvarix" (the folder name the app asks for), answering the queries,
 * calls and opens that DocumentFile makes.
 */
public class FolderDocumentsProvider extends ContentProvider {

    /**
     * Authority of the tree URI that install returns, so requests on that URI reach this provider.
     */
    public static final String AUTHORITY = "test.documents";

    private static final String TREE_ID = "Evvarix";

    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

    /**
     * Static because install sets it before Robolectric builds the instance that answers requests.
     */
    private static File rootFolder;

    /** Registers the provider over folder and returns the tree URI a SAF grant would give. */
    public static Uri install(File folder) {
        rootFolder = folder;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        // create(info) registers the provider under AUTHORITY so that the content resolver routes
        // the tree's URIs to it.
        Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, TREE_ID);
    }

    private static File fileOf(String documentId) {
        // The tree id itself maps to the folder. Any other id drops the tree id and its slash, so
        // "<tree id>/logs/a.log" becomes rootFolder/logs/a.log.
        return documentId.equals(TREE_ID) ? rootFolder : new File(rootFolder, documentId.substring(TREE_ID.length() + 1));
    }

    private static void addRow(MatrixCursor cursor, String documentId) {
        File file = fileOf(documentId);
        cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_FLAGS, Document.FLAG_DIR_SUPPORTS_CREATE | Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE)
                .add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String documentId = DocumentsContract.getDocumentId(uri);
        // A null projection falls back to all six columns.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        File file = fileOf(documentId);
        // A children query is recognised by its last segment, "children". Child ids are the parent
        // id plus "/name". list() returns null for a missing folder or a plain file, and that case
        // leaves the cursor empty.
        if ("children".equals(uri.getLastPathSegment())) {
            String[] names = file.list();
            if (names != null) {
                for (String name : names) {
                    addRow(cursor, documentId + "/" + name);
                }
            }
        } else if (file.exists()) {
            // A missing document gives an empty cursor rather than an error.
            addRow(cursor, documentId);
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Both methods take the target from EXTRA_URI; for a create, the target is the parent
        // folder.
        Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        String documentId = DocumentsContract.getDocumentId(uri);
        Bundle out = new Bundle();
        try {
            if (DocumentsContract.METHOD_CREATE_DOCUMENT.equals(method)) {
                String childId = documentId + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME);
                File child = fileOf(childId);
                // A directory MIME type makes a folder, and any other type makes an empty file.
                // Either call returns false if the child already exists, which leads to the
                // IOException below.
                boolean created = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? child.mkdir() : child.createNewFile();
                if (!created) {
                    throw new IOException("cannot create " + child);
                }
                // The new document's URI is built under the same tree, so its id keeps the tree
                // prefix.
                out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, childId));
            } else if (DocumentsContract.METHOD_DELETE_DOCUMENT.equals(method)) {
                if (!fileOf(documentId).delete()) {
                    throw new IOException("cannot delete " + documentId);
                }
            } else {
                throw new UnsupportedOperationException(method);
            }
        } catch (IOException e) {
            // call declares no checked exceptions, so IOException is rethrown wrapped.
            throw new IllegalStateException(e);
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns a mode string such as "w" or "rw" into open flags, and the resolved file
        // is opened directly.
        return ParcelFileDescriptor.open(fileOf(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI; the MIME type is given only through the query's column.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
