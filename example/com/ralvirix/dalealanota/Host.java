// The host's part under Robolectric, for the start example and the tests: what Android and the
// device give the app (the launcher, the headset broadcast, the microphone, the media player and
// the clock). It is not the app's code.
package com.ralvirix.dalealanota;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Host {

    /**
     * Robolectric time the clock moves per step; 20 ms lets the microphone hand out rate / 50
     * samples, 882 at 44100 Hz.
     */
    static final long STEP_MILLIS = 20;
    /**
     * Pitch of written note 0: 110 Hz raised three semitones, 110 × 2^(3/12) ≈ 130.8 Hz. Each note
     * number above it adds a semitone.
     */
    static final double NOTE_CERO = 110 * Math.pow(2, 0.25);

    /** Builds the activity that the manifest names as the launcher, as Android would. */
    public static SongSelectorActivity startLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume. The cast throws
        // ClassCastException if the manifest's launcher is another activity.
        return (SongSelectorActivity) Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** Taps a row of the list and starts the activity that the tap asks for. */
    public static SongPlayerActivity tapSong(SongSelectorActivity selector, int index) {
        ListView list = (ListView) selector.findViewById(R.id.songs_list);
        // A fresh row view is built only to stand for the clicked one. The position doubles as the
        // row id.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        // This is null when the tap started no activity for a result, and then the next line
        // throws.
        ShadowActivity.IntentForResult started = shadowOf(selector).getNextStartedActivityForResult();
        // The player gets the tap's own intent, so it reads the extras the list put in.
        return Robolectric.buildActivity(SongPlayerActivity.class, started.intent).setup().get();
    }

    /** Hands the result of a finished player back to the list, as Android would. */
    public static void returnResult(SongSelectorActivity selector, SongPlayerActivity player) {
        // The player's intent stands for the request. No result data is handed back.
        shadowOf(selector).receiveResult(player.getIntent(), shadowOf(player).getResultCode(), null);
    }

    /** Runs the main looper, in real time, until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // The condition is checked only after the looper has run, so posted work is seen. A
            // false return means the time ran out.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Sends the sticky headset broadcast, as the system does when a headset is plugged or not. */
    public static void plugHeadset(boolean plugged) {
        // A "state" of 1 means plugged and 0 means unplugged.
        Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0);
        // The broadcast is sticky, so a receiver registered later still gets the last state at
        // once.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
    }

    /** The media player plays any source for the given length. */
    public static void mediaPlayerPlays(final int durationMillis) {
        // Every data source reports this length and prepares with no delay (the 0).
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
    }

    /** Length of a constant bit rate mp3, from the bit rate of its first frame. */
    public static int mp3Millis(InputStream mp3, long size) throws IOException {
        DataInputStream in = new DataInputStream(mp3);
        int header = in.readInt();
        // Slides in one byte at a time until the top 11 bits, the MPEG audio frame sync, are all
        // set. With no sync in the stream, readUnsignedByte ends with an EOFException.
        while ((header & 0xFFE00000) != 0xFFE00000) {
            header = (header << 8) | in.readUnsignedByte();
        }
        in.close();
        // Layer III bit rates in kbit/s, looked up by the header's 4-bit index: MPEG-1, then
        // MPEG-2/2.5.
        int[] mpeg1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int[] mpeg2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int bitrateIndex = (header >> 12) & 0xF;
        // Version bits 19-20 equal to 11 mean MPEG-1.
        int kbps = ((header >> 19) & 3) == 3 ? mpeg1[bitrateIndex] : mpeg2[bitrateIndex];
        // kbit/s are bits per millisecond, so 480000 bytes at 128 kbit/s give 3840000 / 128 =
        // 30000 ms. The size counts any tags too.
        return (int) (size * 8 / kbps);
    }

    /** The length of the mp3 that the player plays for a song of the list. */
    public static int songMp3Millis(OperationsHelper.SongData song) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // A downloaded song is read from the app's files as songId.mp3, and a bundled one from the
        // assets.
        if (song.mp3URL.startsWith("http")) {
            File file = context.getFileStreamPath(song.songId + ".mp3");
            return mp3Millis(new FileInputStream(file), file.length());
        }
        long size = context.getAssets().openFd(song.mp3URL).getLength();
        return mp3Millis(context.getAssets().open(song.mp3URL), size);
    }

    /**
     * A microphone that sings, at each moment of the song, its written note shifted by the given
     * semitones, and is silent between notes. Its samples come no faster than Robolectric's clock,
     * from the first read of each recording.
     */
    public static void singWrittenNotes(final int shiftSemitones) {
        ShadowAudioRecord.setSourceProvider(audioRecord -> {
            // The recording threads and waitForTheMicrophone share this map.
            synchronized (sSingers) {
                // There is one Singer per recording, kept across reads so its start time and phase
                // carry on. Weak keys let a released recording drop out.
                if (!sSingers.containsKey(audioRecord)) {
                    sSingers.put(audioRecord, new Singer(audioRecord.getSampleRate(), shiftSemitones));
                }
                return sSingers.get(audioRecord);
            }
        });
    }

    private static final Map<AudioRecord, Singer> sSingers = new WeakHashMap<>();

    /** Waits, in real time, until each recording microphone has been read up to the clock. */
    private static void waitForTheMicrophone() throws InterruptedException {
        // After 2 s of real time it returns even if a microphone still lags.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            boolean caughtUp = true;
            synchronized (sSingers) {
                for (Map.Entry<AudioRecord, Singer> singer : sSingers.entrySet()) {
                    // A recording that is not recording counts as caught up.
                    caughtUp &= singer.getKey().getRecordingState() != AudioRecord.RECORDSTATE_RECORDING
                            || singer.getValue().mWaiting;
                }
            }
            if (caughtUp) {
                return;
            }
            Thread.sleep(1);
        }
    }

    /**
     * Sings 16-bit little-endian PCM at the recording's rate, timed from its first read.
     */
    static class Singer implements ShadowAudioRecord.AudioRecordSource {
        final int mRate;
        final int mShift;
        long mStartMillis = -1;
        long mDelivered = 0;
        double mPhase = 0;
        /** Everything up to the clock has been read, and the next read waits for the clock. */
        volatile boolean mWaiting = false;

        Singer(int rate, int shiftSemitones) {
            mRate = rate;
            mShift = shiftSemitones;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
            long now = SystemClock.uptimeMillis();
            if (mStartMillis < 0) {
                // Time zero of the song is the first read, not the press of play.
                mStartMillis = now;
            }
            // This is the number of samples due by the clock, less those already handed out,
            // capped at what fits at 2 bytes each.
            int samples = (int) Math.min((now - mStartMillis) * mRate / 1000 - mDelivered, size / 2);
            mWaiting = samples <= 0;
            if (mWaiting) {
                try {
                    // The short sleep keeps a thread that polls with nothing due from spinning.
                    // Returning 0 bytes tells it nothing came.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // Keeps the interrupt for the reading thread to see.
                    Thread.currentThread().interrupt();
                }
                return 0;
            }
            for (int i = 0; i < samples; i++) {
                // Notes start GAP ms in, so an earlier sample falls on a negative unit and stays
                // silent.
                double songMillis = (mDelivered + i) * 1000.0 / mRate - SongPlayerActivity.GAP;
                int unit = (int) Math.floor(songMillis * SongPlayerActivity.UNIT_CONVERSION);
                short value = 0;
                if (unit >= 0 && unit < OperationsHelper.mValidNotes.size()
                        && OperationsHelper.mValidNotes.get(unit) != Integer.MIN_VALUE) {
                    int note = OperationsHelper.mValidNotes.get(unit) + mShift;
                    // The phase is carried from sample to sample, so a change of note does not
                    // make the waveform jump.
                    mPhase += 2 * Math.PI * NOTE_CERO * Math.pow(2, note / 12.0) / mRate;
                    // The amplitude is 12000 of the 32767 a short can hold.
                    value = (short) (Math.sin(mPhase) * 12000);
                }
                // Low byte first, then high.
                data[offset + 2 * i] = (byte) value;
                data[offset + 2 * i + 1] = (byte) (value >> 8);
            }
            mDelivered += samples;
            return samples * 2;
        }
    }

    /**
     * Moves Robolectric's clock in small steps while the player's threads run, until the
     * condition holds; after each step the main looper has run what the threads posted.
     */
    public static void runClock(BooleanSupplier done, Runnable afterEachStep, long maxMillis)
            throws InterruptedException {
        // maxMillis counts Robolectric time, not real time.
        for (long t = 0; t < maxMillis && !done.getAsBoolean(); t += STEP_MILLIS) {
            // The clock moves first, so the microphone has new samples due.
            shadowOf(Looper.getMainLooper()).idleFor(STEP_MILLIS, TimeUnit.MILLISECONDS);
            // the player's loop looks at the position every 10 ms of real time
            Thread.sleep(15);
            waitForTheMicrophone();
            // Runs what the player's threads posted during the step.
            shadowOf(Looper.getMainLooper()).idle();
            afterEachStep.run();
        }
    }

    /** A text as the screen shows it, with the coloured (current) syllable in brackets. */
    public static String shown(CharSequence text) {
        if (!(text instanceof Spanned)) {
            return text.toString();
        }
        Spanned spanned = (Spanned) text;
        StringBuilder out = new StringBuilder(text.toString());
        ForegroundColorSpan[] spans = spanned.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Each span's end is inserted before its start, so the ']' does not move the start offset.
        for (int i = spans.length - 1; i >= 0; i--) {
            out.insert(spanned.getSpanEnd(spans[i]), ']').insert(spanned.getSpanStart(spans[i]), '[');
        }
        return out.toString();
    }
}
