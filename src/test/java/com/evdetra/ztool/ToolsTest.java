/*
 * Tests of plain-Java helpers: MD5 of a stream, Cache's JSON mapping, ZipUtil.unzip, FileTreeUtil
 * building and comparing two directory trees, and ProgressListener's step filter with Percent.
 * File tests build their inputs in a TemporaryFolder, while zip builds archives in memory.
 */
package com.evdetra.ztool;

import com.evdetra.ztool.file.tree.FileTreeUtil;
import com.evdetra.ztool.file.tree.NodeDiffListener;
import com.evdetra.ztool.file.tree.model.FileTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Cache reads and writes these public fields to and from JSON.
     */
    public static class Model {
        public String name;
        public long updateTime;
    }

    @Test
    public void md5AndCacheRoundTrip() {
        // The digest comes back as 32 lower-case hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.streamMd5(new ByteArrayInputStream("abc".getBytes())));
        Model m = new Model();
        m.name = "app";
        m.updateTime = 42L;
        Model back = Cache.get(Cache.toJson(m), Model.class);
        assertEquals("app", back.name);
        assertEquals(42L, back.updateTime);
        List<Model> list = new ArrayList<>();
        // populate adds one Model per array element, in array order.
        Cache.populate("[{\"name\":\"a\"},{\"name\":\"b\"}]", Model.class, list);
        assertEquals("b", list.get(1).name);
    }

    /**
     * Each entry's content is its own name, so reading a file back shows which entry wrote it.
     */
    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String n : names) {
                out.putNextEntry(new ZipEntry(n));
                out.write(n.getBytes());
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void unzipWritesEntriesAndRefusesOnesOutsideTheFolderOrNoZip() throws Exception {
        File dir = tmp.newFolder("out");
        assertTrue(ZipUtil.unzip(new ByteArrayInputStream(zip("a/index.html")), dir.getPath()));
        assertEquals("a/index.html", new String(Files.readAllBytes(new File(dir, "a/index.html").toPath())));
        // ../evil.txt would land beside dir, so unzip returns false and writes nothing there.
        assertFalse(ZipUtil.unzip(new ByteArrayInputStream(zip("../evil.txt")), dir.getPath()));
        assertFalse(new File(dir.getParentFile(), "evil.txt").exists());
        // Input that is not a zip, such as an HTML page, gives false rather than an empty success.
        assertFalse(ZipUtil.unzip(new ByteArrayInputStream("<html>not found</html>".getBytes()), dir.getPath()));
    }

    @Test
    public void treeCompareReportsEachKindOfDifference() throws Exception {
        // Both roots are named app, so node paths start with app/ on both sides.
        File remoteDir = tmp.newFolder("r", "app");
        File localDir = tmp.newFolder("l", "app");
        Files.write(new File(remoteDir, "same.txt").toPath(), "s".getBytes());
        Files.write(new File(localDir, "same.txt").toPath(), "s".getBytes());
        Files.write(new File(remoteDir, "changed.txt").toPath(), "new".getBytes());
        Files.write(new File(localDir, "changed.txt").toPath(), "old".getBytes());
        Files.write(new File(remoteDir, "new.txt").toPath(), "n".getBytes());
        new File(remoteDir, "sub").mkdir();
        Files.write(new File(remoteDir, "sub/inner.txt").toPath(), "i".getBytes());
        Files.write(new File(localDir, "gone.txt").toPath(), "g".getBytes());
        new File(localDir, "olddir").mkdir();

        FileTreeNode remote = new FileTreeNode();
        FileTreeNode local = new FileTreeNode();
        FileTreeUtil.instance.buildTree(remoteDir, remote, true);
        FileTreeUtil.instance.buildTree(localDir, local, true);
        List<String> diffs = new ArrayList<>();
        // The remote tree goes through a JSON round trip first, so comparing must also work on a
        // rebuilt tree. The listener records each type with the local node's path, which is set
        // even for new entries.
        boolean same = FileTreeUtil.instance.compare(Cache.get(Cache.toJson(remote), FileTreeNode.class), local,
                (type, r, l) -> diffs.add(type + ":" + l.getPath()));
        // Sorting removes any dependence on walk order; the expected list is sorted the same way.
        Collections.sort(diffs);
        assertFalse(same);
        // same.txt matches and is not reported, and different content gives CHANGED_FILE. The new
        // folder gives NEW_DIR plus NEW_FILE for its file. The local-only gone.txt and the empty
        // olddir give the two DELETED types.
        assertEquals("[" + NodeDiffListener.DiffType.NEW_FILE + ":app/new.txt, "
                + NodeDiffListener.DiffType.NEW_FILE + ":app/sub/inner.txt, "
                + NodeDiffListener.DiffType.CHANGED_FILE + ":app/changed.txt, "
                + NodeDiffListener.DiffType.NEW_DIR + ":app/sub, "
                + NodeDiffListener.DiffType.DELETED_FILE + ":app/gone.txt, "
                + NodeDiffListener.DiffType.DELETED_DIR + ":app/olddir]", diffs.toString());
        // A tree compared with itself reports no difference.
        assertTrue(FileTreeUtil.instance.compare(local, local, (type, r, l) -> diffs.add("x")));
    }

    @Test
    public void stepFilterPassesOnlyMovesOfAtLeastStep() {
        ProgressListener.StepFilter filter = new ProgressListener() {
            @Override
            public void onProgress(long done, long total) {
            }
        }.getStepFilter();
        // The filter compares each value with the last one it accepted. The first value is
        // accepted, 2 of 200 moves too little for a step of 2, and 4 of 200 moves enough.
        assertTrue(filter.accept(ProgressListener.Percent.of(0, 200), 2));
        assertFalse(filter.accept(ProgressListener.Percent.of(2, 200), 2));
        assertTrue(filter.accept(ProgressListener.Percent.of(4, 200), 2));
        // A negative total gives 0.
        assertEquals(0, ProgressListener.Percent.of(5, -1));
    }
}
