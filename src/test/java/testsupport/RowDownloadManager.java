package testsupport;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's DownloadManager, answering a query by id with a real row (status successful unless
 * the request's shadow was given another, local_uri the requested destination), as the system does
 * once a download is done. The last cursor handed out is kept in {@link #last}.
 */
@Implements(DownloadManager.class)
public class RowDownloadManager extends ShadowDownloadManager {

    public Cursor last;

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        long[] ids = ReflectionHelpers.getField(query, "mIds");
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "status", "local_uri"});
        for (long id : ids) {
            DownloadManager.Request request = getRequest(id);
            if (request != null) {
                int status = shadowOf(request).getStatus();
                cursor.addRow(new Object[]{id, status == 0 ? DownloadManager.STATUS_SUCCESSFUL : status, String.valueOf(shadowOf(request).getDestination())});
            }
        }
        return last = cursor;
    }
}
