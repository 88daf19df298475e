/*
 * Robolectric tests of the launcher's song list. The two bundled songs are always listed. A
 * catalogue served by ContentServer adds a third row and is saved to shared preferences for later
 * starts. Neither a missing server nor a connection that drops partway through the response
 * changes what is listed. The last test checks that a failed download finishes the player and that
 * the selector shows the network error toast once it gets the player's result. Rows are read
 * through the list's adapter as "title - subtitle" strings.
 */
package com.ralvirix.dalealanota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SongSelectorActivityTest {

    private static ListView list(SongSelectorActivity selector) {
        return (ListView) selector.findViewById(R.id.songs_list);
    }

    private static String row(ListView list, int position) {
        // A fresh row view is built for each text field rather than read from on-screen children,
        // so rows that are off screen can be read too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText()
                + " - " + ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text2)).getText();
    }

    @Test
    public void theLauncherListsTheBundledSongs() throws Exception {
        SongSelectorActivity selector = Host.startLauncher();
        assertTrue(selector.getApplication() instanceof MyApplication);

        ListView list = list(selector);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Escala - Coro de prueba", row(list, 0));
        assertEquals("Luna de papel - Coro de prueba", row(list, 1));
    }

    @Test
    public void theServedCatalogueIsListedAndSavedForTheNextStart() throws Exception {
        ContentServer server = new ContentServer();
        try {
            final ListView list = list(Host.startLauncher());
            // The served catalogue arrives after the launcher starts, so the count is polled for
            // up to five seconds until it reaches three.
            assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 3, 5000));
            assertEquals("Estrella fugaz - Coro de prueba", row(list, 2));
        } finally {
            server.stop();
        }
        // the server is gone: the next start lists the saved catalogue
        assertEquals(3, list(Host.startLauncher()).getAdapter().getCount());

        // a connection that drops partway through the catalogue keeps the saved one
        try (ServerSocket dropping = new ServerSocket(8000, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread answer = new Thread(() -> {
                try (Socket socket = dropping.accept()) {
                    // The socket reads the request once and sends the headers and one two-byte
                    // chunk "[{" with no closing chunk. It then closes, so the JSON is cut off
                    // partway.
                    socket.getInputStream().read(new byte[4096]);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n2\r\n[{\r\n".getBytes());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            answer.start();
            Host.startLauncher();
            answer.join(5000);
            // The condition never holds, so this only waits the full 1000 ms, giving the launcher
            // time to handle the broken answer.
            Host.idleUntil(() -> false, 1000);
        }
        assertEquals(3, list(Host.startLauncher()).getAdapter().getCount());
    }

    @Test
    public void anUnreachableServerLeavesTheListAsItWas() throws Exception {
        SongSelectorActivity selector = Host.startLauncher();
        final ListView list = list(selector);
        // This waits up to one second for any change. With no server the count must stay at two
        // and nothing may be saved under the catalogue key.
        Host.idleUntil(() -> list.getAdapter().getCount() != 2, 1000);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(null, Utilities.loadStringFromSharedPrefs(selector,
                OperationsHelper.SHARED_KEY, OperationsHelper.JSON_SHARED_KEY, null));
    }

    @Test
    public void aFailedDownloadEndsThePlayerAndTheListTellsTheUser() throws Exception {
        SongSelectorActivity selector = Host.startLauncher();
        final SongPlayerActivity player = Host.tapSong(selector, 1);
        // No ContentServer runs in this test, so the download for row 1 fails and the player must
        // finish within five seconds.
        assertTrue(Host.idleUntil(player::isFinishing, 5000));

        // The player's result goes back to the selector, and handling it there shows the network
        // error toast.
        Host.returnResult(selector, player);
        assertEquals(selector.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
