/*
 * Robolectric tests of opening a song from the launcher list. A server song (row 1) fetches from
 * the local ContentServer only the mp3 and txt files it does not already have. A bundled song (row
 * 0) loads from the assets with its views laid out whole. A new ContentServer is made before each
 * test and stopped after it, and its recorded request paths show what was fetched. Files that
 * alreadyDownloaded puts in the app's private storage beforehand stand for earlier downloads.
 */
package com.ralvirix.dalealanota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongLoadingTest {

    private ContentServer mServer;

    @Before
    public void serve() throws Exception {
        mServer = new ContentServer();
    }

    @After
    public void stopServing() {
        mServer.stop();
    }

    private static void alreadyDownloaded(String name) throws Exception {
        // MODE_PRIVATE replaces any earlier copy, so the file from stubs/server/songs sits in the
        // app's files as if the app had downloaded it.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(Files.readAllBytes(Paths.get("stubs/server/songs", name)));
        }
    }

    /** Where a view shows on the screen, after checking that it shows whole and its text fits in it. */
    static Rect shownWhole(SongPlayerActivity player, int id) {
        View view = player.findViewById(id);
        Rect shown = new Rect();
        assertTrue(view.getGlobalVisibleRect(shown));
        // The sizes are compared as one "WxH" string, so a failure reports both dimensions, and a
        // clipped view gives a smaller visible rectangle and fails here.
        assertEquals(view.getWidth() + "x" + view.getHeight(), shown.width() + "x" + shown.height());
        if (view instanceof TextView) {
            // If the laid-out text is taller than the view, its last lines would be cut off.
            assertTrue(((TextView) view).getLayout().getHeight() <= view.getHeight());
        }
        return shown;
    }

    /** Opens the song of row 1 (Luna de papel, from the server) and waits for its lyrics. */
    private SongPlayerActivity openLuna() throws Exception {
        final SongPlayerActivity player = Host.tapSong(Host.startLauncher(), 1);
        final TextView lyrics = (TextView) player.findViewById(R.id.lyrics);
        // The lyrics fill in after loading, so this waits up to 5000 ms for a non-empty text
        // before checking it.
        assertTrue(Host.idleUntil(() -> lyrics.length() > 0, 5000));
        assertFalse(player.isFinishing());
        assertEquals("Luna de papel", ((TextView) player.findViewById(R.id.title)).getText().toString());
        assertEquals("LUNA DE PAPEL\nBRILLA SIN FIN", lyrics.getText().toString());
        assertEquals(4000, SongPlayerActivity.GAP);
        return player;
    }

    @Test
    public void aNewSongDownloadsItsMp3AndTxt() throws Exception {
        openLuna();
        assertTrue(mServer.requests.contains("/songs/luna.mp3"));
        assertTrue(mServer.requests.contains("/songs/luna.txt"));
        assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("luna.mp3").length() > 0);
        // The load must fill in row 1 of the shared static song list, because its cover and BPM
        // are read from there.
        assertEquals("luna.png", OperationsHelper.mSongsList.get(1).cover);
        assertEquals(120, OperationsHelper.mSongsList.get(1).BPM);
    }

    @Test
    public void aDownloadedMp3DownloadsOnlyTheTxt() throws Exception {
        alreadyDownloaded("luna.mp3");
        openLuna();
        assertFalse(mServer.requests.contains("/songs/luna.mp3"));
        assertTrue(mServer.requests.contains("/songs/luna.txt"));
    }

    @Test
    public void downloadedFilesAreReused() throws Exception {
        alreadyDownloaded("luna.mp3");
        alreadyDownloaded("luna.txt");
        openLuna();
        assertFalse(mServer.requests.contains("/songs/luna.mp3"));
        assertFalse(mServer.requests.contains("/songs/luna.txt"));
    }

    @Test
    public void aBundledSongOpensFromTheAssets() throws Exception {
        SongPlayerActivity player = Host.tapSong(Host.startLauncher(), 0);
        assertEquals("Escala", ((TextView) player.findViewById(R.id.title)).getText().toString());
        assertEquals("DO RE MI FA\nSOL LA SI DO",
                ((TextView) player.findViewById(R.id.lyrics)).getText().toString());
        // These counts follow from the bundled Escala song, so changing that song's data changes
        // them.
        assertEquals(10, OperationsHelper.mSyllabuseArrayList.size());
        assertEquals(38, OperationsHelper.mValidNotes.size());
        // Each of these views must show fully on screen after layout.
        for (int id : new int[] {R.id.title, R.id.artist, R.id.panel, R.id.lyrics, R.id.play_song}) {
            shownWhole(player, id);
        }
        // clickMenuItem returns true only if the player handles the up (home) item.
        assertTrue(shadowOf(player).clickMenuItem(android.R.id.home));
    }
}
