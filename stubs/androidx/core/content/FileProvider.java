/*
 * Stand-in for androidx's FileProvider (androidx is not served): getUriForFile, and getType, which
 * ClipData asks for. getUriForFile reads the cache-path roots from the paths resource that the
 * provider's manifest meta-data android.support.FILE_PROVIDER_PATHS names, and refuses any file
 * outside them. Nothing here reads, writes or lists the files.
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

/**
 * Turns a file under the cache folder into a content URI, named by the paths resource, and answers
 * its MIME type by its extension.
 */
public class FileProvider extends ContentProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            PackageManager pm = context.getPackageManager();
            ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
            XmlResourceParser paths = info.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS");
            String path = file.getCanonicalPath();
            for (int event = paths.next(); event != XmlPullParser.END_DOCUMENT; event = paths.next()) {
                // Only cache-path roots count here, unlike androidx's FileProvider, which also
                // maps files-path, external-path and others.
                if (event != XmlPullParser.START_TAG || !"cache-path".equals(paths.getName())) continue;
                String sub = paths.getAttributeValue(null, "path");
                String root = new File(context.getCacheDir(), sub == null ? "" : sub).getCanonicalPath();
                if (path.startsWith(root + File.separator)) {
                    return new Uri.Builder().scheme("content").authority(authority)
                            .appendPath(paths.getAttributeValue(null, "name"))
                            .appendEncodedPath(Uri.encode(path.substring(root.length() + 1), "/")).build();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read the paths of " + authority, e);
        }
        throw new IllegalArgumentException("no path of the provider holds " + file);
    }

    /** The MIME type of the file's extension, or application/octet-stream. */
    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // androidx answers a query with the file's name and size; this stub throws.
        throw new UnsupportedOperationException("not part of the stand-in");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("not part of the stand-in");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not part of the stand-in");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not part of the stand-in");
    }
}
