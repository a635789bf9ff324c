/*
 * Runs DataService commands and NewsFragment against a local HTTP server from StubServer whose
 * files live in serverFolder, then checks the results on disk under the app root. setUp points
 * Config's three server URLs at that server and the root at the app's external files folder. Each
 * test puts files on the server side, starts a command, runs the service itself through
 * Robolectric, and polls with waitFor until the expected file or toast appears. Downloads are
 * checked against the served bytes, and uploads by reading what lands under serverFolder/oss.
 */
package com.veldelio.rubikcubehelper.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;
import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.core.util.FileUtils;
import com.veldelio.rubikcubehelper.core.util.Log2;
import com.veldelio.rubikcubehelper.ui.NewsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

/** DataService's and NewsFragment's downloads and uploads against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceServerTest {
    /**
     * The server's file root: tests write what it should serve here and find uploads here; JUnit
     * gives each test a fresh one and deletes it afterwards.
     */
    @Rule public TemporaryFolder serverFolder = new TemporaryFolder();
    private HttpServer server;
    private Application app;
    private File root;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress() for the
        // URLs below.
        server = StubServer.start(0, serverFolder.getRoot());
        // Config's URLs are static, so each setUp sets them again for the new server's port.
        Config.RESOURCE_SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/res";
        Config.STORAGE_SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/oss";
        Config.USER_INFO_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/user/cityjson";
        app = RuntimeEnvironment.getApplication();
        // root is where the service saves downloads and where the tests put and look for pictures,
        // logs and tables.
        Config.setAppRootPath(app.getExternalFilesDir(null).toString());
        root = Config.getAppRoot();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Runs the service the last DataService.start(...) asked for, as the system would. */
    private void runStartedService() {
        // Under Robolectric, DataService.start only records an intent; it is taken here and handed
        // to a service built for it, whose onStartCommand gets flags 0 and start id 1.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DataService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, idling the main looper each time so
     * posted toasts and callbacks run; on timeout it returns quietly and the next assertion
     * reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void downloadResourceUnzipsHtmlZipAndToastsAMissingFile() throws Exception {
        File zip = new File(serverFolder.getRoot(), "res/html.zip");
        zip.getParentFile().mkdirs();
        // An explicit directory entry plus one file, so unzipping must create html/js and write
        // cube.js under the app root.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("html/"));
            out.putNextEntry(new ZipEntry("html/js/cube.js"));
            out.write("var x;".getBytes());
        }
        DataService.start(app, DataService.Command.DOWNLOAD_RESOURCE);
        runStartedService();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("资源包已下载", ShadowToast.getTextOfLatestToast());
        assertEquals("var x;", new String(Files.readAllBytes(new File(root, "html/js/cube.js").toPath())));

        // With the zip gone the server has nothing at that path, so the same command must end with
        // the other toast.
        zip.delete();
        // Clears the earlier toast, which would otherwise satisfy the wait at once.
        ShadowToast.reset();
        DataService.start(app, DataService.Command.DOWNLOAD_RESOURCE);
        runStartedService();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("资源包下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rawImagesUploadsTheZippedPicturesUnderSuccessOrFail() throws Exception {
        String[] faces = {"up.jpg", "front.jpg", "down.jpg", "right.jpg", "back.jpg", "left.jpg"};
        new File(root, "picture").mkdirs();
        for (String face : faces) {
            Files.write(new File(root, "picture/" + face).toPath(), face.getBytes());
        }
        // Upload folders are expected to carry today's date in yyyy_MM_dd form.
        String today = new SimpleDateFormat("yyyy_MM_dd").format(new Date());
        for (boolean success : new boolean[]{true, false}) {
            File folder = new File(serverFolder.getRoot(), "oss/raw_images/" + (success ? "success/" : "fail/") + today);
            DataService.start(app, DataService.Command.RAW_IMAGES, success, 3);
            runStartedService();
            // One file is not enough: its length must also match the local backup of the same
            // name, so the upload is complete before it is read.
            waitFor(() -> uploads(folder).size() == 1 && uploads(folder).get(0).toFile().length()
                    == new File(root, "CameraBackup/" + uploads(folder).get(0).getFileName()).length());
            Path upload = uploads(folder).get(0);
            // The last argument to start, 3, must be the folder holding the upload, as in
            // oss/raw_images/success/<date>/3/<zip>.
            assertEquals("3", upload.getParent().getFileName().toString());
            assertArrayEquals(Files.readAllBytes(new File(root, "CameraBackup/" + upload.getFileName()).toPath()),
                    Files.readAllBytes(upload));
            // The upload must be a zip of exactly the six face pictures, stored by bare file name.
            try (ZipFile received = new ZipFile(upload.toFile())) {
                assertEquals(6, received.size());
                for (String face : faces) {
                    assertTrue(face, received.getEntry(face) != null);
                }
            }
        }
    }

    @Test
    public void aBackupMissingAPictureIsNeitherReturnedNorUploaded() throws Exception {
        assertNull(FileUtils.backupCameraPictures());
        new File(root, "picture").mkdirs();
        // Only one of six faces exists, so the backup must fail and nothing is sent.
        Files.write(new File(root, "picture/up.jpg").toPath(), "up".getBytes());
        DataService.start(app, DataService.Command.RAW_IMAGES, true, 3);
        runStartedService();
        File uploaded = new File(serverFolder.getRoot(), "oss/raw_images");
        // Nothing should appear, so this waits the full five seconds before checking that the
        // folder is still absent.
        waitFor(uploaded::exists);
        assertFalse(uploaded.exists());
    }

    @Test
    public void logLinesNameTheCallersLine() throws Exception {
        // Line of the next statement: the two lines must stay adjacent, or the expected number is
        // off.
        int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
        new Log2(getClass()).i("logged here");
        String log = new String(Files.readAllBytes(new File(root, "logs/log4j.txt").toPath()));
        assertTrue(log, log.contains("-[" + line + "] logged here"));
    }

    @Test
    public void appInitAndKociembaTableSaveTheSolverTables() throws Exception {
        // Tables.ready is static; resetting it through reflection before each command forces the
        // tables to be built again rather than kept from an earlier test.
        Field ready = Class.forName("com.veldelio.rubikcubehelper.twophase.Tables").getDeclaredField("ready");
        ready.setAccessible(true);
        for (DataService.Command command : new DataService.Command[]{DataService.Command.APP_INIT, DataService.Command.KOCIEMBA_TABLE}) {
            ready.set(null, false);
            File tables = new File(root, "twophase");
            // listFiles gives null when twophase does not exist yet; deleting any saved tables
            // makes the count below come from this command alone.
            Stream.of(tables.listFiles() == null ? new File[0] : tables.listFiles()).forEach(File::delete);
            DataService.start(app, command);
            runStartedService();
            // Checked right after startCommand with no waiting, so each command must have written
            // all 10 table files before it returns.
            assertEquals(command.name(), 10, tables.list().length);
        }
    }

    @Test
    public void newsFragmentAttachedDownloadsDemoAndUserJson() throws Exception {
        File json = new File(serverFolder.getRoot(), "res/json/demo.json");
        json.getParentFile().mkdirs();
        Files.write(json.toPath(), "{\"news\":[]}".getBytes());
        File served = new File(serverFolder.getRoot(), "user/cityjson");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), "var returnCitySN = {};".getBytes());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, which starts both downloads.
        activity.getSupportFragmentManager().beginTransaction().add(new NewsFragment(), null).commitNow();
        File demo = new File(root, "json/demo.json");
        // Equal lengths show the whole body was written before its content is compared.
        waitFor(() -> demo.length() == json.length());
        assertEquals("{\"news\":[]}", new String(Files.readAllBytes(demo.toPath())));
        File user = new File(root, "json/user.json");
        waitFor(() -> user.length() == served.length());
        assertEquals("var returnCitySN = {};", new String(Files.readAllBytes(user.toPath())));
    }

    /**
     * Every regular file anywhere under folder, or an empty list while it does not exist, so
     * waitFor can call it before the upload begins.
     */
    private static List<Path> uploads(File folder) {
        if (!folder.exists()) {
            return new ArrayList<>();
        }
        try (Stream<Path> files = Files.walk(folder.toPath())) {
            return files.filter(Files::isRegularFile).collect(Collectors.toList());
        } catch (Exception e) {
            // BooleanSupplier cannot throw checked exceptions, so an I/O error while walking is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
