package testsupport;

import android.support.v4.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * FileProvider keeps its roots per authority for the whole process, while each Robolectric test
 * gets new folders: forget them before a test that shares a file.
 */
public final class FileProviders {

    public static void reset() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }
}
