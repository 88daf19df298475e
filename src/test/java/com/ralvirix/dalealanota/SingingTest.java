/*
 * End-to-end tests of a sung take: each opens a song through the launcher and a tapped row, fakes
 * the headset, media player and microphone through Host, presses a button and runs Robolectric's
 * clock until the final screen. They check the message and score shown, the saved best score, the
 * layout of the final screen, that a replay releases the earlier player and microphone, that an
 * early stop or an unplugged headset is not scored, and that a paid song counts only once bought.
 * mPlayer holds the activity that text reads from.
 */
package com.ralvirix.dalealanota;

import static com.ralvirix.dalealanota.SongLoadingTest.shownWhole;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import be.tarsos.dsp.AudioDispatcher;

import com.ralvirix.dalealanota.util.IabHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingingTest {

    private SongPlayerActivity mPlayer;

    private SongPlayerActivity open(int song, boolean headset) throws Exception {
        Host.plugHeadset(headset);
        SongSelectorActivity selector = Host.startLauncher();
        // The catalogue may still be refreshing in the background, so the test waits until the row
        // to tap exists.
        Host.idleUntil(() -> OperationsHelper.mSongsList.size() > song, 5000);
        mPlayer = Host.tapSong(selector, song);
        final TextView lyrics = (TextView) mPlayer.findViewById(R.id.lyrics);
        // The lyrics appearing is taken as the sign that the song is loaded, before anything is
        // pressed.
        Host.idleUntil(() -> lyrics.length() > 0, 5000);
        // The fake media player plays for the real length of the song's mp3.
        Host.mediaPlayerPlays(Host.songMp3Millis(OperationsHelper.mSongsList.get(song)));
        return mPlayer;
    }

    private String text(int id) {
        return ((TextView) mPlayer.findViewById(id)).getText().toString();
    }

    /** Sings with the given shift from a press of the button until the final screen and, if asked, the mp3's end. */
    private List<String> sing(int button, int shift, boolean toTheMp3sEnd) throws Exception {
        final List<String> countdown = new ArrayList<>();
        final TextView wait = (TextView) mPlayer.findViewById(R.id.wait);
        final View repeat = mPlayer.findViewById(R.id.repetir);
        // Set before the press, so the first read of the new recording already sings with this
        // shift.
        Host.singWrittenNotes(shift);
        mPlayer.findViewById(button).performClick();
        // Ends once the final screen shows or, when asked, once playback has also stopped; at most
        // 30 s of clock.
        Host.runClock(() -> repeat.getVisibility() == View.VISIBLE && !(toTheMp3sEnd && mPlayer.isPlaying), () -> {
            String shown = wait.getText().toString();
            // A value is noted only while the wait view shows it before the final screen, and only
            // when it differs from the last one noted, so each number appears once.
            if (wait.getVisibility() == View.VISIBLE && repeat.getVisibility() != View.VISIBLE && !shown.isEmpty()
                    && (countdown.isEmpty() || !countdown.get(countdown.size() - 1).equals(shown))) {
                countdown.add(shown);
            }
        }, 30000);
        return countdown;
    }

    @Test
    public void singingOnKeyScoresHighAndOffKeyLow() throws Exception {
        open(0, true);
        // On key the countdown is 3, 2, 1 and every phrase scores 100.
        assertEquals("[3, 2, 1]", sing(R.id.play_song, 0, false).toString());
        assertEquals("100 | 100 = 100", text(R.id.score));
        assertEquals("EXCELENTE\nMejoraste tu puntuacion! Sigue practicando", text(R.id.lyrics));
        assertEquals("10000", text(R.id.wait));
        // The best score saved for the song is 10 after a perfect take.
        assertEquals(10f, OperationsHelper.getSongScore(mPlayer, "escala"), 0);
        shownWhole(mPlayer, R.id.lyrics);
        // On the final screen the wait view shows the score circle; it must not overlap the title
        // or the artist.
        Rect circle = shownWhole(mPlayer, R.id.wait);
        assertFalse(Rect.intersects(circle, shownWhole(mPlayer, R.id.title)));
        assertFalse(Rect.intersects(circle, shownWhole(mPlayer, R.id.artist)));
        for (int button : new int[] {R.id.play_song, R.id.repetir, R.id.volver}) {
            shownWhole(mPlayer, button);
        }

        // the final screen comes before the mp3's end: a replay stops what still plays
        assertTrue(mPlayer.isPlaying);
        MediaPlayer first = mPlayer.mMediaPlayer;
        AudioDispatcher microphone = mPlayer.mAudioDispatcher;
        // replay a tritone off key, which no octave of the written note matches
        sing(R.id.repetir, 6, true);
        // The replay released the first player and stopped the first microphone.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(microphone.isStopped());
        assertTrue(text(R.id.lyrics), text(R.id.lyrics).matches("(HORRIBLE|MUY MAL)\nNo has podido mejorarte! Sigue practicando"));
        // The worse take leaves the saved best of 10 as it was.
        assertEquals(10f, OperationsHelper.getSongScore(mPlayer, "escala"), 0);
    }

    @Test
    public void stoppingEarlyIsNotScoredAndShowsTheInterstitial() throws Exception {
        open(0, true);
        mPlayer.findViewById(R.id.play_song).performClick();
        // Six seconds of clock that never end early; the second press of play then stops the song.
        Host.runClock(() -> false, () -> { }, 6000);
        assertTrue(mPlayer.isPlaying);
        mPlayer.findViewById(R.id.play_song).performClick();
        final View repeat = mPlayer.findViewById(R.id.repetir);
        Host.idleUntil(() -> repeat.getVisibility() == View.VISIBLE, 5000);

        assertFalse(mPlayer.isPlaying);
        assertEquals(mPlayer.getString(R.string.not_enough_to_score), text(R.id.lyrics));
        // The interstitial is seen only through its log line.
        assertTrue(ShadowLog.getLogsForTag("interstitial").stream().anyMatch(log -> log.msg.equals("showed!!!")));

        mPlayer.findViewById(R.id.volver).performClick();
        assertTrue(mPlayer.isFinishing());
    }

    @Test
    public void withoutHeadsetTheSongIsNotScored() throws Exception {
        open(0, false);
        assertEquals(mPlayer.getString(R.string.unpluggedString), ShadowToast.getTextOfLatestToast());
        sing(R.id.play_song, 0, true);
        assertEquals(mPlayer.getString(R.string.headset_not_connected), text(R.id.lyrics));
        // No score is saved: the stored value stays -1.
        assertEquals(-1f, OperationsHelper.getSongScore(mPlayer, "escala"), 0);
    }

    @Test
    public void aPaidSongStaysLockedUnlessBought() throws Exception {
        // The paid song's content comes from the local server, which is stopped in finally so the
        // next test can bind the port.
        ContentServer server = new ContentServer();
        try {
            open(2, true);
            // Without a purchase the take is not scored and the song stays unowned.
            sing(R.id.play_song, 0, true);
            assertFalse(OperationsHelper.mSongsList.get(2).itemOwned);
            assertEquals(mPlayer.getString(R.string.not_enough_to_score), text(R.id.lyrics));

            // The billing helper answers that the song is paid, so the next take marks it owned;
            // it is reset in finally so that other tests get the unpaid answer.
            IabHelper.setPaidAnswerForTest(true);
            sing(R.id.repetir, 0, true);
            assertTrue(OperationsHelper.mSongsList.get(2).itemOwned);
        } finally {
            IabHelper.setPaidAnswerForTest(false);
            server.stop();
        }
    }
}
