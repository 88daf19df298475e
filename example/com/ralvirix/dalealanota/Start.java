// The start example: runs the app under Robolectric, its host, and prints what the screen shows.
//   mvn -q test -Dtest=Start                       the song list
//   -Dsong=N                                       opens the song of row N, as a tap would
//   -Dsong=N -Dplay -Dshift=S -Dheadset=unplugged  presses play and sings S semitones off key
//   -Dtag=T                                        asks the event server (iamat.endpoint) for the tag T
package com.ralvirix.dalealanota;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirix.dalealanota.networkIamat.IamatExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * The last countdown, lyrics and points printed; printChanges compares each new reading with
     * these so that only changes are printed.
     */
    private String mLastWait = "", mLastLyrics = "", mLastScore = "";

    @Test
    public void run() throws Exception {
        // A tag skips the app: only the event server is asked and its answer printed.
        if (System.getProperty("tag") != null) {
            IamatExample.print(System.getProperty("tag"));
            return;
        }
        SongSelectorActivity selector = Host.startLauncher();
        final ListView list = (ListView) selector.findViewById(R.id.songs_list);
        // Without the song property this is -1, so the wait below ends at once (any count is above
        // -1) and the run stops after printing the list.
        final int songIndex = Integer.getInteger("song", -1);
        // the list is refreshed from the content server in the background
        Host.idleUntil(() -> list.getAdapter().getCount() > songIndex, 3000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(i + ": " + ((TextView) row.findViewById(android.R.id.text1)).getText()
                    + " - " + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        if (songIndex < 0) {
            return;
        }
        // The headset counts as plugged unless the property is exactly "unplugged"; the sticky
        // broadcast goes out before the tap so it is already there when the player starts.
        Host.plugHeadset(!"unplugged".equals(System.getProperty("headset")));
        final SongPlayerActivity player = Host.tapSong(selector, songIndex);
        final TextView lyrics = (TextView) player.findViewById(R.id.lyrics);
        // The player either shows its lyrics or finishes; a finish is handed back to the list,
        // which may show a network error as a toast.
        Host.idleUntil(() -> player.isFinishing() || lyrics.length() > 0, 30000);
        if (player.isFinishing()) {
            Host.returnResult(selector, player);
            System.out.println("The list tells: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        System.out.println("Title: " + ((TextView) player.findViewById(R.id.title)).getText());
        System.out.println("Artist: " + ((TextView) player.findViewById(R.id.artist)).getText());
        mLastLyrics = Host.shown(lyrics.getText()).replace("\n", " / ");
        System.out.println("Lyrics: " + mLastLyrics);
        if (System.getProperty("play") == null) {
            return;
        }
        OperationsHelper.SongData song = OperationsHelper.mSongsList.get(songIndex);
        // The fake media player plays for the real length of the song's mp3, so playback ends when
        // the song would.
        Host.mediaPlayerPlays(Host.songMp3Millis(song));
        Host.singWrittenNotes(Integer.getInteger("shift", 0));
        player.findViewById(R.id.play_song).performClick();
        final View repeat = player.findViewById(R.id.repetir);
        // Runs up to 120 s of clock in 20 ms steps, until the repeat button shows and the player
        // has stopped; printChanges runs after every step.
        Host.runClock(() -> repeat.getVisibility() == View.VISIBLE && !player.isPlaying,
                () -> printChanges(player), 120000);
        printChanges(player);
        System.out.println("Final screen: " + lyrics.getText().toString().replace("\n", " / ")
                + " | " + ((TextView) player.findViewById(R.id.wait)).getText());
        if (!song.free && !song.itemOwned) {
            System.out.println("The song stays locked: not bought.");
        }
    }

    private void printChanges(SongPlayerActivity player) {
        TextView wait = (TextView) player.findViewById(R.id.wait);
        String waitText = wait.getVisibility() == View.VISIBLE ? wait.getText().toString() : "";
        // A countdown prints only when it is new, visible and non-empty and the final screen is
        // not up, since the final screen shows the score in the same view.
        if (!waitText.equals(mLastWait) && !waitText.isEmpty()
                && player.findViewById(R.id.repetir).getVisibility() != View.VISIBLE) {
            System.out.println("Countdown: " + waitText);
        }
        // Kept even when empty, so a countdown that comes back with the same text prints again.
        mLastWait = waitText;
        String lyrics = Host.shown(((TextView) player.findViewById(R.id.lyrics)).getText()).replace("\n", " / ");
        if (!lyrics.equals(mLastLyrics)) {
            System.out.println("Lyrics: " + lyrics);
            mLastLyrics = lyrics;
        }
        String score = ((TextView) player.findViewById(R.id.score)).getText().toString();
        if (!score.equals(mLastScore)) {
            System.out.println("Points: " + score);
            mLastScore = score;
        }
    }
}
