/*
 * Runs one singing session: it loads a song's audio and timed syllables, plays the audio while a
 * microphone thread detects the singer's pitch, and scores each phrase against the syllables. The
 * UI thread sets up playback. Once the MediaPlayer is prepared, a polling thread advances through
 * the syllable list every 10 ms and starts the TarsosDSP dispatcher thread, whose pitch handler
 * appends singer notes to OperationsHelper. Most session state lives in static OperationsHelper
 * fields and in the static BPM, UNIT_CONVERSION and GAP here, which all three threads read or
 * write, so startPlaying reloads the song data and resets those fields before each run. When the
 * syllables run out or playback stops, the collected phrase scores become a final score that is
 * saved and shown.
 */
package com.ralvirix.dalealanota;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralvirix.dalealanota.util.IabHelper;
import com.ralvirix.dalealanota.util.IabResult;
import com.ralvirix.dalealanota.util.Purchase;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class SongPlayerActivity extends ActionBarActivity {

    /**
     * Default tempo. loadAndShowSongData replaces it with the selected song's BPM before each run.
     */
    private static int BPM = 500;
    /**
     * Converts milliseconds to the song's time units, four per beat: units per ms = 4 * BPM / 60 /
     * 1000. At BPM 500 this is about 0.0333, so 3000 ms is 100 units. It is recomputed whenever
     * BPM changes.
     */
    public static double UNIT_CONVERSION = (4 * (BPM / 60d)) / 1000.0;

    public static final int SONG_SELECTOR_REQUEST_CODE = 1000;
    /**
     * Result code set before finish() when the mp3 or txt download fails.
     */
    public static final int NETWORK_ERROR_RESULT = 2000;

    ProgressDialog progress;
    /**
     * initializePitchDetectorThread builds a new one on each run, and stopPlaying stops it.
     */
    AudioDispatcher mAudioDispatcher;
    /**
     * Runs mAudioDispatcher. initializePitchDetectorThread creates it but does not start it; the
     * playing loop starts it once the audio position passes zero.
     */
    Thread mPitchThread;
    /**
     * Opened once from internal storage for a downloaded song and reused on replays. onDestroy
     * closes it.
     */
    FileInputStream mFileInputStream;
    AudioProcessor mPitchAudioProcessor;

    public static int INITIAL_NUMBER_OF_SAMPLES = 1024;
    /**
     * Samples per pitch analysis step. initializePitchDetectorThread sets it to 512 before the
     * pitch processor is built.
     */
    public static int ACTUAL_NUMBER_OF_SAMPLES;
    public static int INITIAL_OVERLAP_SAMPLES = INITIAL_NUMBER_OF_SAMPLES / 2;
    public static int ACTUAL_OVERLAP_SAMPLES;
    /**
     * Microphone sample rate: 11025 Hz, or 8000 Hz when the device rejects 11025.
     */
    public static int ACTUAL_RECORDING_SAMPLE_RATE = 11025;

    /**
     * Updated by PlugReceiver. While it is false, showFinalScore shows a headset message instead
     * of a score.
     */
    private boolean mHeadsetConnected = false;
    /**
     * Milliseconds of audio before the first syllable, taken from the song data. It marks time
     * zero of the syllable timeline.
     */
    public static long GAP = 0;

    MediaPlayer mMediaPlayer;

    ImageView mPlaySongIV;
    TextView mWaitTV;
    ImageView mReloadIV;
    ImageView mVolverIV;
    private ImageView mRateSign;
    AdView mAdView;
    LinearLayout mAdsContainer;
    View mPlayingProgress;


    /**
     * Index of the next syllable the playing loop will activate. It is also the count of syllables
     * reached, which drives the half-song check.
     */
    int mSyllabusNumber;
    PanelView mPanel;
    /**
     * Playback time past GAP in song units, recomputed on each loop tick.
     */
    double mTimeInBPMUnits;
    /**
     * Song-unit time of the latest pitch result, written by the dispatcher thread. It is negative
     * before GAP.
     */
    public static double mTimeOfCalculation = 0;
    TextView mLyricsTV;
    TextView mScoreTV;
    View mOpaqueCover;
    /**
     * Number of lyric lines passed to getLyrics for display.
     */
    int NUMBER_OF_LYRICS_LINES = 2;

    // frequency of note index 0: 110Hz * 2 ^ (3 / 12)
    private final double NOTE_CERO = 110 * Math.pow(2, 0.25);
    /**
     * ln 2 / 12; dividing the natural log of a frequency ratio by this gives semitones.
     */
    private final double LOG_QUOTIENT = Math.log(2) / 12;
    /**
     * Index into OperationsHelper.mSongsList. The "selection" extra replaces it when present.
     */
    private int mSongPlaying = 6;
    private ShareActionProvider mShareActionProvider;
    private PlugReceiver mPlugReceiver;

    /**
     * True from startPlaying until stopPlaying; it decides what the play button does.
     */
    boolean isPlaying = false;
    /**
     * Screen width in pixels, used for the panel and the progress bar.
     */
    int mScreenWidth;
    String TAG = "inapp";

    /**
     * Receives the end of the purchase flow started by launchPayingDialog. A failure is only
     * logged.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Nothing is done when the shared billing helper is null.
            if (SongSelectorActivity.mHelper == null) {
                return;
            }
            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
            }
            else {

                // Ownership is recorded only in the in-memory song list, and only for the SKU of
                // the song being played.
                if (purchase.getSku().equals(OperationsHelper.mSongsList.get(mSongPlaying).inAppId)) {
                    OperationsHelper.mSongsList.get(mSongPlaying).itemOwned = true;
                    MyApplication.sendEvent(SongPlayerActivity.this,"purchase_event","song",OperationsHelper.mSongsList.get(mSongPlaying).songId);
                    Log.d(TAG, "Purchase succesfull ");
                }
            }
        }
    };

    /**
     * Called on the UI thread after a run ends. It picks one of three screens in this order: no
     * headset, fewer than half the syllables reached, or the score. The first two show a message
     * on the wait background, and the third averages the phrase percentages.
     */
    private void showFinalScore () {

        // Fraction of syllables reached. For example, 30 of 80 gives 0.375, which falls into the
        // "not enough" branch.
        double songPorcentage = (double)mSyllabusNumber / OperationsHelper.mSyllabuseArrayList.size();

        if (!mHeadsetConnected) {
            String texto = getString(R.string.headset_not_connected);
            mLyricsTV.setText (texto);
            // Wraps the text in a span so the whole message can be drawn 1.2 times larger.
            Spannable str = new SpannableString(mLyricsTV.getText());
            str.setSpan(new RelativeSizeSpan(1.2f), 0, texto.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mLyricsTV.setText(str);
            mWaitTV.setVisibility(View.VISIBLE);
            mWaitTV.setText("");
            mWaitTV.setBackgroundResource(R.drawable.wait);
            mOpaqueCover.setVisibility(View.VISIBLE);
            mReloadIV.setVisibility(View.VISIBLE);
            mVolverIV.setVisibility(View.VISIBLE);
            MyApplication.sendEvent(this,"playerEvent","no_headset",OperationsHelper.mSongsList.get(mSongPlaying).title);
        }
        else if (songPorcentage < 0.5) {
            String texto = getString(R.string.not_enough_to_score);
            mLyricsTV.setText (texto);
            Spannable str = new SpannableString(mLyricsTV.getText());
            str.setSpan(new RelativeSizeSpan(1.2f), 0, texto.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mLyricsTV.setText(str);
            mWaitTV.setVisibility(View.VISIBLE);
            mWaitTV.setText("");
            mWaitTV.setBackgroundResource(R.drawable.wait);
            mOpaqueCover.setVisibility(View.VISIBLE);
            mReloadIV.setVisibility(View.VISIBLE);
            mVolverIV.setVisibility(View.VISIBLE);
            MyApplication.sendEvent(this,"playerEvent","not_half_song",OperationsHelper.mSongsList.get(mSongPlaying).title);
        }
        else {

            int size = OperationsHelper.mScorePhrases.size();

            // With no phrase scores nothing changes here, so the text set by the loop's end
            // handler stays.
            if (size > 0) {
                float score = 0;

                for (int i = 0; i < size; i++) {
                    score += OperationsHelper.mScorePhrases.get(i);
                }

                // Phrase scores are percentages from 0 to 100, so the average divided by 10 is a
                // score from 0 to 10. Scores of 80 and 60 give 7.0.
                score = (score / size) / 10f;

                String scoreString = OperationsHelper.getScoreText(score);
                String resultado;
                // The result of saveSongScore decides the message; true is treated as a new best.
                if (OperationsHelper.saveSongScore(this, OperationsHelper.mSongsList.get(mSongPlaying),score)) {
                    resultado = "Mejoraste tu puntuacion! Sigue practicando";
                    MyApplication.sendEvent(this,"playerEvent","points_best",OperationsHelper.mSongsList.get(mSongPlaying).title,(int) (score * 10));
                }
                else {
                    resultado = "No has podido mejorarte! Sigue practicando";
                }

                resultado = scoreString.toUpperCase() + "\n" + resultado;

                mLyricsTV.setText (resultado);
                Spannable str = new SpannableString(mLyricsTV.getText());
                // Only the leading score text, before the line break, is drawn three times larger.
                str.setSpan(new RelativeSizeSpan(3f), 0, scoreString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mLyricsTV.setText(str);
                mWaitTV.setVisibility(View.VISIBLE);
                // Shown as the score times 1000 with no decimals, so 7.0 shows as 7000. The events
                // log the score times 10, here 70.
                mWaitTV.setText(String.format("%.0f", score * 1000));
                mWaitTV.setBackgroundResource(OperationsHelper.getScoreResourse(score));
                mOpaqueCover.setVisibility(View.VISIBLE);
                mReloadIV.setVisibility(View.VISIBLE);
                mVolverIV.setVisibility(View.VISIBLE);
                // The progress bar is set to full width at the end.
                mPlayingProgress.getLayoutParams().width = mScreenWidth;
                MyApplication.sendEvent(this,"playerEvent","points",OperationsHelper.mSongsList.get(mSongPlaying).title,(int) (score * 10));

            }
        }
    }

    /**
     * Writes each phrase percentage and their integer mean into the score view. For example, 80,
     * 60 and 75 give "80 | 60 | 75 = 71". With no phrases the view keeps its text.
     */
    private void showPoints () {
        int size = OperationsHelper.mScorePhrases.size();

        if (size > 0) {
            String points = "";
            int sum = 0;
            for (int i = 0; i < size; i++) {
                sum += OperationsHelper.mScorePhrases.get(i);
                points +=  String.valueOf(OperationsHelper.mScorePhrases.get(i));
                if (i < size -1) {
                    points += " | ";
                }
            }
            points += " = " + sum / size;
            if (points != null) {
                mScoreTV.setText(points);
            }
        }
    }

    /**
     * Builds an FFT_YIN pitch processor sized from ACTUAL_RECORDING_SAMPLE_RATE and
     * ACTUAL_NUMBER_OF_SAMPLES, so those must be set first; initializePitchDetectorThread does
     * this. Its handler runs on the dispatcher thread once per analysis step.
     */
    public AudioProcessor getAudioProcessor() {
        PitchProcessor pitchProcessor = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.FFT_YIN,
                ACTUAL_RECORDING_SAMPLE_RATE, ACTUAL_NUMBER_OF_SAMPLES, new PitchDetectionHandler() {
            @Override
            public void handlePitch(PitchDetectionResult result, AudioEvent e) {

                // The event timestamp is the seconds of captured audio since the dispatcher
                // started, stored in the shared helper.
                OperationsHelper.secondsOfAudioPlayed = e.getTimeStamp();

                // Maps capture time onto the syllable timeline. At BPM 500 and GAP 4000, a 5 s
                // timestamp gives (5000 - 4000) * 0.0333, about 33.3 units. This depends on
                // capture starting as playback begins, which the playing loop arranges.
                mTimeOfCalculation = ((OperationsHelper.secondsOfAudioPlayed * 1000) - GAP) * UNIT_CONVERSION;
                final float pitchInHz = result.getPitch();
                final float probability = result.getProbability();

                // Counts every analysis step, voiced or not.
                OperationsHelper.numberOfCalculatedNotes++;

                // A pitch of -1 means no pitch was found in this step. Steps before GAP are
                // dropped as well.
                if ((pitchInHz != -1) && (mTimeOfCalculation >= 0)) {

                    OperationsHelper.numberOfValidSamples++;

                    // Fractional semitone offset from NOTE_CERO; about 261.6 Hz gives 12.
                    double midiNoteNumber = (Math.log(pitchInHz / NOTE_CERO) / LOG_QUOTIENT);

                    OperationsHelper.addSingerNote(mTimeOfCalculation,midiNoteNumber,probability);

                    //check whether the capture are good enough
                    if (OperationsHelper.numberOfValidSamples % (int)OperationsHelper.estimatedSampleRate == 0) {
                        // Drift between audio time and wall-clock time since capture started, in
                        // song units; it is only logged. At 11025 Hz with 512-sample steps this
                        // runs every 21 valid steps, about once a second.
                        double delta = ((OperationsHelper.secondsOfAudioPlayed * 1000) - (System.currentTimeMillis() - mStartCalculation)) * UNIT_CONVERSION;
                        Log.d("vector","delta time=" + delta);
                    }
                }
            }
        });
        return pitchProcessor;
    }

    /**
     * Returns the smallest power-of-two multiple of 512 that is at least minBufferSize: 800 gives
     * 1024, and 512 or less gives 512.
     */
    private int getOptimalBufferSize (int minBufferSize) {
        int bufferSize = 512; //smallest buffer size tried
        while (bufferSize < minBufferSize) {
            bufferSize *= 2;
        }
        return bufferSize;
    }


    /**
     * Sets up microphone capture for a new run and reports whether it worked. It tries 11025 Hz,
     * falls back to 8000 Hz, and gives up when both are rejected. A new dispatcher and thread are
     * made on each call because a Java thread can be started only once.
     */
    private boolean initializePitchDetectorThread() {
        ACTUAL_RECORDING_SAMPLE_RATE = 11025;

        boolean success = false;
        // getMinBufferSize returns a negative error code when the rate or format is not supported.
        int minInternalBufferSize = AudioRecord.getMinBufferSize(ACTUAL_RECORDING_SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        if (minInternalBufferSize < 0) {
            ACTUAL_RECORDING_SAMPLE_RATE = 8000;
            minInternalBufferSize = AudioRecord.getMinBufferSize(ACTUAL_RECORDING_SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            if (minInternalBufferSize < 0) {
                MyApplication.sendEvent(this,"debug","buffer","8000 failed");
                return success; //do not initialize microphone
            }
            else {
                MyApplication.sendEvent(this,"debug","buffer","8000 success");
            }

        }

        // The minimum size is in bytes, so halving gives a count of 16-bit samples for the
        // dispatcher buffer.
        int optimalBuffer = getOptimalBufferSize(minInternalBufferSize / 2);

        if (minInternalBufferSize > 0) {
            MyApplication.sendEvent(this,"debug","buffer","" + optimalBuffer);
            Log.d("buffer","optimal buffer=" + optimalBuffer + "min=" + minInternalBufferSize + "-Fs=" + ACTUAL_RECORDING_SAMPLE_RATE);
            MyApplication.sendEvent(this,"debug","buffer","buffer=" + optimalBuffer + "-Fs=" + ACTUAL_RECORDING_SAMPLE_RATE);


            mAudioDispatcher = AudioDispatcherFactory.fromDefaultMicrophone(ACTUAL_RECORDING_SAMPLE_RATE, optimalBuffer, 0);
            // Steps of 512 samples with no overlap. At 11025 Hz this yields about 21.5 pitch
            // results per second (15.6 at 8000 Hz), which becomes estimatedSampleRate below. It
            // must be set before getAudioProcessor reads it.
            ACTUAL_NUMBER_OF_SAMPLES = 512;
            ACTUAL_OVERLAP_SAMPLES = 0;

            mAudioDispatcher.setStepSizeAndOverlap(ACTUAL_NUMBER_OF_SAMPLES, ACTUAL_OVERLAP_SAMPLES);

            //analysis from the sampling rate and the step size
            OperationsHelper.estimatedSampleRate = (double) ACTUAL_RECORDING_SAMPLE_RATE / (ACTUAL_NUMBER_OF_SAMPLES - ACTUAL_OVERLAP_SAMPLES);

            //create new Pitch Processor
            mPitchAudioProcessor = getAudioProcessor();

            //add the pitch processor to the audio dispatcher object
            mAudioDispatcher.addAudioProcessor(mPitchAudioProcessor);

            //creates the audio capture thread
            mPitchThread = new Thread(mAudioDispatcher, "Audio Dispatcher");

            success = true;
        }

        return success;


    }

    /**
     * Posts a countdown digit, on the countdown background, to the UI thread, so it can be called
     * from the playing loop thread.
     */
    private void setNumber (final int number) {
        runOnUiThread(new Runnable() {
            public void run() {
                mWaitTV.setBackgroundResource(R.drawable.bg_cd);
                mWaitTV.setText("" + number);
            }
        });
    }

    /**
     * Wall-clock time at which the capture thread was started, used for the drift log.
     */
    long mStartCalculation;

    /**
     * Index of the first syllable of the lyric line on screen. It moves past each gap syllable.
     */
    private int mActualFirstLine = 0;

    /**
     * Runs on its own thread for the whole run, polling the player every 10 ms. On each tick it
     * starts the microphone at the first positive position and drives the countdown. After GAP it
     * activates, at most one per tick, each syllable whose start position has been reached. When
     * the loop ends it scores the open phrase and shows the final result on the UI thread.
     */
    private void playingLoopThread () {
        new Thread(new Runnable() {
            public void run() {
                mActualFirstLine = 0;
                // A placeholder syllable at position -1 means nothing is active yet.
                OperationsHelper.mActualSyllabus = new OperationsHelper.Syllabus();
                OperationsHelper.mActualSyllabus.position = -1;
                mSyllabusNumber = 0;
                boolean audioStarted = false;
                int countdownNumber = -1;

                try {
                    long audioMillis;
                    boolean panelActivated = false;

                    // Total length, used to scale the progress bar.
                    final long totalAudioDuration = mMediaPlayer.getDuration();

                    // The loop ends when playback stops, when it reaches its end, or when every
                    // syllable has been activated.
                    while (mMediaPlayer != null && mMediaPlayer.isPlaying() && mMediaPlayer.getCurrentPosition() < mMediaPlayer.getDuration() && mSyllabusNumber < OperationsHelper.mSyllabuseArrayList.size()) {
                        audioMillis = mMediaPlayer.getCurrentPosition();

                        //start audio capture Thread
                        if ((audioMillis > 0) && !audioStarted) {
                            // Capture starts only once the player reports a positive position, so
                            // that audio time and microphone time start close together.
                            audioStarted = true;
                            //save start timestamp
                            mStartCalculation = System.currentTimeMillis();
                            mPitchThread.start();
                        }

                        // Countdown 3, 2, 1 during the last three seconds before GAP. The checks
                        // run in ascending order so the latest threshold wins, and each guard
                        // takes only the number before its own, so each number is posted once
                        // instead of on every 10 ms tick.
                        if (audioMillis >= (GAP - 3000)) {

                            if (countdownNumber == -1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The ad banner is hidden when the countdown begins.
                                        mAdView.setVisibility(View.GONE);
                                    }
                                });
                                countdownNumber = 3;
                                setNumber(countdownNumber);
                            }
                        }

                        if (audioMillis >= (GAP - 2000)) {
                            if (countdownNumber == 3) {
                                countdownNumber = 2;
                                setNumber(countdownNumber);
                            }

                        }

                        if (audioMillis >= (GAP - 1000)) {
                            if (countdownNumber == 2) {
                                countdownNumber = 1;
                                setNumber(countdownNumber);
                            }
                        }

                        if (audioMillis >= GAP ) {

                            // Done once: show the panel, remove the wait cover, and check whether
                            // the song must be bought.
                            if (!panelActivated) {
                                panelActivated = true;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        mPanel.setVisibility(View.VISIBLE);
                                        mWaitTV.setVisibility(View.GONE);
                                        mOpaqueCover.setVisibility(View.GONE);
                                        launchPayingDialog();
                                    }
                                });
                            }

                            // Copied to a final local so the UI runnable can read it.
                            final long finalAudioMillis = audioMillis;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mPanel.invalidate();

                                    showPoints();
                                    // The progress bar width scales with position. Half of a
                                    // 200000 ms song on a 1080-pixel screen gives 540.
                                    int width = (int) (((double)finalAudioMillis / totalAudioDuration) * mScreenWidth);
                                    mPlayingProgress.getLayoutParams().width = width;
                                }
                            });
                            // From here on, time counts from GAP, in song units.
                            audioMillis -= GAP;
                            mTimeInBPMUnits = audioMillis * UNIT_CONVERSION;
                            int timeInBpmInt = (int) mTimeInBPMUnits;

                            // mSyllabusNumber is below the list size because the loop condition
                            // checks it.
                            final OperationsHelper.Syllabus syllabus = OperationsHelper.mSyllabuseArrayList.get(mSyllabusNumber);

                            if (syllabus != null) {
                                if (OperationsHelper.mActualSyllabus != null) {
                                    // A syllable becomes active once the truncated unit time
                                    // reaches its start position.
                                    if (timeInBpmInt >= syllabus.position) {
                                        OperationsHelper.mActualSyllabus = syllabus;
                                        // Expected pitch results for this syllable. Duration
                                        // divided by UNIT_CONVERSION gives ms, which is then
                                        // multiplied by results per second and divided by 1000.
                                        // Four units at BPM 500 are 120 ms, about 2.58 results at
                                        // 11025 Hz, truncated to 2.
                                        long newPotentialNotes = (long) ((syllabus.duration / UNIT_CONVERSION) * OperationsHelper.estimatedSampleRate / 1000);
                                        OperationsHelper.numberOfPotencialNotes += newPotentialNotes;

                                        // updateView posts to the UI thread and is given the index
                                        // before it is incremented.
                                        updateView(mSyllabusNumber);
                                        mSyllabusNumber++;
                                    }
                                }
                            }
                            }

                            try {
                                // One polling tick.
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                Log.d("sleep", "sleep error");
                            }
                        }
                    } catch(IllegalStateException e){
                        Log.d("error", "ilegalstate");
                    }

                    // Scores the phrase still open, from its recorded start index to the last
                    // singer note, then adds it unless a TYPE_END syllable already did.
                    runOnUiThread(new Runnable () {
                        public void run() {
                            mLyricsTV.setText("Muchas Gracias por participar!!!");
                            OperationsHelper.calculateHitsAndDelta(
                                    OperationsHelper.mSingerNotesPhraseStart.get(OperationsHelper.mActualPhrase),
                                    OperationsHelper.mSingerNotes.size() - 1);
                            // Percentage capped at 100. It is computed in double, so zero
                            // potential notes give 100 when there are hits and 0 when there are
                            // none.
                            OperationsHelper.hitsPercentageInPhrase = Math.min (100,(int)((100.0 * OperationsHelper.numberOfHitsInPhrase) / OperationsHelper.numberOfPotencialNotes));
                            addPointsToScore();
                            showPoints();
                            showFinalScore ();
                        }
                    });
                }
            }).start();
    }


    /**
     * Called on the UI thread when singing starts. For a paid song that is not yet owned, it stops
     * playback and opens the purchase flow with request code 10001. The outcome reaches
     * mPurchaseFinishedListener through onActivityResult.
     */
    private void launchPayingDialog () {

        try {
            OperationsHelper.SongData songData = OperationsHelper.mSongsList.get(mSongPlaying);

            if (!songData.free && !songData.itemOwned) {
                if (isPlaying) {
                    stopPlaying(); //Pause the player
                }
                SongSelectorActivity.mHelper.launchPurchaseFlow(this, songData.inAppId, 10001,
                        mPurchaseFinishedListener, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            }
        }
        catch (IllegalStateException e) {
            // An IllegalStateException from the helper is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh run: reset the screen and the shared counters, open the audio source, prepare
     * the player asynchronously, and build the microphone pipeline. Playback and the playing loop
     * start only in onPrepared, and only if microphone setup succeeded.
     */
    private void startPlaying() {

        MyApplication.sendEvent(this,"playerEvent","play",OperationsHelper.mSongsList.get(mSongPlaying).title);

        // Every counter and list a previous run may have filled is reset, so replay starts clean.
        // A run whose lyrics have ended may still be playing, so its player and microphone stop.
        if (isPlaying) {
            stopPlaying();
        }
        mPlayingProgress.getLayoutParams().width = 0;

        // A missing headset only brings up a warning dialog; the run goes on, and showFinalScore
        // will show no score.
        if (!mHeadsetConnected) {
           Utilities.showDialog(this,getResources().getString(R.string.unpluggedString), getResources().getString(R.string.no_headset_message));
        }

        mReloadIV.setVisibility(View.GONE);
        mVolverIV.setVisibility(View.GONE);

        mPanel.setKeepScreenOn(true);

        // initializeAndShowSongData replaces mSingerNotesPhraseStart with an empty list, so the
        // resets below must come after it. The 0 added afterwards gives the first phrase a start
        // index for calculateHitsAndDelta.
        initializeAndShowSongData (mSongPlaying);
        OperationsHelper.numberOfCalculatedNotes = 0;
        OperationsHelper.numberOfValidSamples = 0;
        OperationsHelper.numberOfPotencialNotes = 0;
        OperationsHelper.numberOfHitsInPhrase = 0;
        OperationsHelper.hitsPercentageInPhrase = 0;
        OperationsHelper.mActualPhrase = 0;
        OperationsHelper.mScorePhrases = new ArrayList<>();
        OperationsHelper.mSingerNotes = new ArrayList<>();
        OperationsHelper.mSingerNotesPhraseStart = new ArrayList<>();
        OperationsHelper.mSingerNotesPhraseStart.add(0);
        mTimeOfCalculation = 0;
        showPoints();

        isPlaying = true;
        mPlaySongIV.setImageResource(R.drawable.btn_stop);
        mLyricsTV.setText (Html.fromHtml(OperationsHelper.getLyrics (0,-1,NUMBER_OF_LYRICS_LINES)));
        mPanel.setStartSyllabus(0);
        mPanel.invalidate();

        try {
            String fileUrl = OperationsHelper.mSongsList.get(mSongPlaying).mp3URL;
            // Downloaded songs play from internal storage under songId.mp3; other songs play from
            // the assets by path.
            if (fileUrl.startsWith("http")) {
                try {

                    // The stream opened on the first run is reused on replays.
                    if (mFileInputStream == null) {
                        mFileInputStream = openFileInput(OperationsHelper.mSongsList.get(mSongPlaying).songId + ".mp3");
                    }
                    if (mFileInputStream != null) {
                        mMediaPlayer = new MediaPlayer();
                        mMediaPlayer.setDataSource(mFileInputStream.getFD());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            else {
                mMediaPlayer = new MediaPlayer ();
                // An asset descriptor covers a slice of the package file, so its offset and length
                // are passed along.
                AssetFileDescriptor afd = getAssets().openFd(fileUrl);
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Preparation runs in the background; the prepared listener set below starts playback.
        mMediaPlayer.prepareAsync();

        if (initializePitchDetectorThread()) {
            // The listener is set only when capture is ready; otherwise the player prepares but is
            // not started here.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();

                    // Natural completion goes through stopPlaying, which also makes the playing
                    // loop end.
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopPlaying();
                        }
                    });

                    playingLoopThread();

                }
            });
        }
        else {
            Toast.makeText(this,"Problemas para inicializar Procesador de Audio, recuerde que es una version DEMO. Todavia estamos trabando para hacerla compatible con mas dispositivos", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Returns the width of the default display in pixels.
     */
    private int getScreenWidth() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.x;
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops the player and the microphone; a new run needs the play button.
        if (isPlaying) {
            stopPlaying();
        }
        super.onPause();
    }

    /**
     * Downloads the mp3 and then the txt on a background thread, then on the UI thread parses the
     * syllables and shows the song. Either failure ends the activity.
     */
    private void loadMp3andTxtFromNetwork(final OperationsHelper.SongData songData) {

        progress.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The mp3 download reports to the horizontal progress dialog. The txt download
                // runs after it even when the mp3 download failed.
                final boolean mp3file = DownloadDataHelper.downloadAndSaveToInternal(SongPlayerActivity.this, progress, songData.mp3URL, songData.songId + ".mp3");
                final boolean midifile =  DownloadDataHelper.downloadAndSaveToInternal(SongPlayerActivity.this, songData.midiURL, songData.songId + ".txt");

                runOnUiThread(new Runnable() {
                    public void run() {
                        // Both files are needed. If either fails, the activity finishes with
                        // NETWORK_ERROR_RESULT.
                        if (mp3file && midifile) {
                            OperationsHelper.parseAndFillTxt(SongPlayerActivity.this, songData.songId + ".txt",songData);
                            initializeAndShowSongData(mSongPlaying);
                            progress.dismiss();
                        }
                        else {
                            progress.dismiss();
                            setResult(NETWORK_ERROR_RESULT);
                            SongPlayerActivity.this.finish();
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Used when the mp3 is on disk but the txt is not. It shows its own indeterminate dialog in
     * place of the horizontal one.
     */
    private void loadTxtFromNetwork(final OperationsHelper.SongData songData) {

        progress = ProgressDialog.show(this, "CANTAR LA NOTA", "Cargando MIDI ...", true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean midifile =  DownloadDataHelper.downloadAndSaveToInternal(SongPlayerActivity.this, songData.midiURL, songData.songId + ".txt");

                runOnUiThread(new Runnable () {
                    public void run() {
                        if (midifile) {
                            OperationsHelper.parseAndFillTxt(SongPlayerActivity.this, songData.songId + ".txt",songData);
                            initializeAndShowSongData(mSongPlaying);
                            progress.dismiss();
                        }
                        else {
                            progress.dismiss();
                            setResult (NETWORK_ERROR_RESULT);
                            SongPlayerActivity.this.finish();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Fills the title, artist and cover views and sets the static timing fields BPM,
     * UNIT_CONVERSION and GAP from the song; both the playing loop and the pitch handler read
     * these.
     */
    private void loadAndShowSongData (int songPlaying) {

        TextView title = (TextView)findViewById(R.id.title);
        title.setText (OperationsHelper.mSongsList.get(songPlaying).title);
        TextView artist = (TextView)findViewById(R.id.artist);
        artist.setText (OperationsHelper.mSongsList.get(songPlaying).artist);
        SimpleDraweeView cover = (SimpleDraweeView)findViewById(R.id.cover);
        String coverUrl = OperationsHelper.mSongsList.get(songPlaying).coverURL;
        // A null or empty cover URL leaves the cover image as it is.
        if (coverUrl != null &&  !coverUrl.equals("")) {
            Uri imageUri = Uri.parse(coverUrl);
            cover.setImageURI(imageUri);
        }
        BPM = OperationsHelper.mSongsList.get(songPlaying).BPM;
        // Kept in step with BPM: BPM 120 gives 4 * 2 / 1000 = 0.008 units per ms.
        UNIT_CONVERSION = (4 * (BPM / 60d)) / 1000.0;
        GAP = OperationsHelper.mSongsList.get(songPlaying).GAP;
    }

    /******************************************************************************
     ONCREATE()
     ******************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the dialogs, ads, headset receiver and views, then loads the selected song's
        // data, downloading it first if needed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_player);

        // A horizontal determinate dialog, used for mp3 download progress.
        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.setMessage("Bajando MP3. Por favor espere");


        mAdsContainer = (LinearLayout)findViewById(R.id.ads_container);
        // Create the adView.
            mAdView = new AdView(getApplicationContext());
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad in the background.
            mAdsContainer.removeAllViews();
            mAdsContainer.addView(mAdView);
            mAdView.loadAd(adRequest);

            // The banner loads either way and is only hidden when ads are turned off.
            if (SongSelectorActivity.mDontShowAds) {
                mAdView.setVisibility(View.GONE);

            }
            else {
            mAdView.setVisibility(View.VISIBLE);
            }

        // An interstitial is preloaded and a new one is requested after each close, so one is
        // ready when the play button stops a run.
        InterstitialSingleton.getInstance(this).requestNewInterstitial();
        InterstitialSingleton.getInstance(this).setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                InterstitialSingleton.getInstance(SongPlayerActivity.this).requestNewInterstitial();
            }
        });

        mScreenWidth = getScreenWidth();
        // Registered early so mHeadsetConnected is set before playback.
        registerPlugHS();


        Bundle passedInfo = getIntent().getExtras();
        if (passedInfo != null) {
            // Without the extra, the default index 6 is used.
            mSongPlaying = passedInfo.getInt("selection");
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Makes the action bar transparent and titleless, with only the up arrow.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
            actionBar.setElevation(0);
        }

        mPlaySongIV = (ImageView)findViewById(R.id.play_song);
        mScoreTV = (TextView)findViewById(R.id.score);
        mPanel = (PanelView)findViewById(R.id.panel);
        mPanel.setWidth(mScreenWidth);
        mWaitTV = (TextView)findViewById(R.id.wait);
        mOpaqueCover = findViewById(R.id.opaque_cover);
        mReloadIV = (ImageView)findViewById(R.id.repetir);
        mVolverIV = (ImageView)findViewById(R.id.volver);
        mPlayingProgress = findViewById(R.id.progress_line_status);
        mPlayingProgress.getLayoutParams().width = 0;
        mLyricsTV = (TextView)findViewById(R.id.lyrics);
        mRateSign = (ImageView)findViewById(R.id.rate_status_sign);

        mPlaySongIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The play button toggles between starting a run and stopping it.
                if (!isPlaying) {
                    startPlaying();
                }
                else {
                    stopPlaying();

                    if (!SongSelectorActivity.mDontShowAds) {
                        InterstitialSingleton.getInstance(SongPlayerActivity.this).show();
                    }
                }
            }
        });

        OperationsHelper.SongData songData = OperationsHelper.mSongsList.get(mSongPlaying);

        // The wait cover stays up until singing starts at GAP.
        showWait();

        // Downloaded songs need both the mp3 and the txt. A txt already present is parsed
        // directly. Asset songs are parsed from the assets.
        if (songData.mp3URL.startsWith("http")) {
            //first check if already downloaded

            boolean alreadyDownmloaded = DownloadDataHelper.checkIfDownloadedAlready(this, songData.songId + ".mp3");

            if (!alreadyDownmloaded) {
                loadMp3andTxtFromNetwork (songData);
            }
            else {
                // With the mp3 already present, only a missing txt is fetched.
                alreadyDownmloaded = DownloadDataHelper.checkIfDownloadedAlready(this, songData.songId + ".txt");

                if (!alreadyDownmloaded) {
                    loadTxtFromNetwork (songData);
                }
                else {
                    OperationsHelper.parseAndFillTxt(this, songData.songId + ".txt",songData);
                    initializeAndShowSongData(mSongPlaying);
                }
            }
        }
        else {
            OperationsHelper.parseAndFillTxt(getAssets(), songData);
            initializeAndShowSongData(mSongPlaying);
        }


        // Replay starts a new run with the same song.
        mReloadIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPlaying();
            }
        });

        // Returns to the previous screen.
        mVolverIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SongPlayerActivity.this.finish();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is shown with no items added.
        return true;
    }

    private Intent getDefaultShareIntent(){
        // Builds a plain-text send intent with a fixed subject and text.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "SUBJECT");
        intent.putExtra(Intent.EXTRA_TEXT, "Extra Text");
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass on the activity result to the helper for handling
        if (SongSelectorActivity.mHelper != null) {
            if (!SongSelectorActivity.mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled by the helper
                super.onActivityResult(requestCode, resultCode, data);
            }
            else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    /**
     * Puts up the wait cover and hides the replay and back buttons.
     */
    private void showWait () {
        mWaitTV.setVisibility(View.VISIBLE);
        mOpaqueCover.setVisibility(View.VISIBLE);
        mWaitTV.setBackgroundResource(R.drawable.wait);
        mWaitTV.setText("");
        mVolverIV.setVisibility(View.GONE);
        mReloadIV.setVisibility(View.GONE);
    }

    /**
     * Resets note counters and lists, reloads the syllables (from internal storage for downloaded
     * songs, otherwise from the assets), resets the panel to the first syllable, refreshes the
     * title and timing data, and shows the wait cover. It runs after each load and at each
     * startPlaying.
     */
    private void initializeAndShowSongData(int songIndex) {
        OperationsHelper.numberOfCalculatedNotes = 0;
        OperationsHelper.numberOfValidSamples = 0;
        OperationsHelper.numberOfPotencialNotes = 0;
        OperationsHelper.numberOfHitsInPhrase = 0;
        OperationsHelper.hitsPercentageInPhrase = 0;
        OperationsHelper.mSingerNotes = new ArrayList<>();
        OperationsHelper.mSingerNotesPhraseStart = new ArrayList<>();
        mTimeOfCalculation = 0;

        if (OperationsHelper.mSongsList.get(songIndex).mp3URL.startsWith("http")) {
            OperationsHelper.loadSyllabusesFromFile(this,OperationsHelper.mSongsList.get(songIndex).songId + ".txt", OperationsHelper.mSongsList.get(songIndex));
        }
        else {
            OperationsHelper.loadSyllabusesFromFile(getAssets(), OperationsHelper.mSongsList.get(songIndex));
        }
        mActualFirstLine = 0;
        mPanel.setCurrentSyllabus(mActualFirstLine); //set the panel in default state
        mPanel.setStartSyllabus(mActualFirstLine);


        // Passes mSongPlaying rather than songIndex; every caller here passes mSongPlaying.
        loadAndShowSongData(mSongPlaying);
        mLyricsTV.setText(Html.fromHtml(OperationsHelper.getLyrics(0, -1, NUMBER_OF_LYRICS_LINES)));
        mPanel.invalidate();

        showWait();
    }

    /**
     * Ends a run: clears keep-screen-on, switches the button back to play, stops and releases the
     * player, and stops the dispatcher. The released player is what makes the playing loop exit.
     */
    private void stopPlaying () {
        mPanel.setKeepScreenOn(false);
        isPlaying = false;
        mPlaySongIV.setImageResource(R.drawable.btn_play);
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }

            mMediaPlayer.release();
        }

        if (mAudioDispatcher != null) {
            mAudioDispatcher.removeAudioProcessor(mPitchAudioProcessor);
            mAudioDispatcher.stop();
        }
    }

    /**
     * Appends the current phrase percentage only when mActualPhrase equals the list size, so each
     * phrase index gets one entry. After TYPE_END adds its entry, the list is one longer than
     * mActualPhrase, so the end-of-loop call adds nothing.
     */
    private void addPointsToScore () {

        //if we already added, do nothing
        if (OperationsHelper.mActualPhrase == OperationsHelper.mScorePhrases.size()) {
            OperationsHelper.mScorePhrases.add(OperationsHelper.hitsPercentageInPhrase);
        }
    }

    /**
     * Runs on the UI thread for each syllable the loop activates and acts on its type. A TYPE_GAP
     * closes a phrase, TYPE_END closes the last one, and any other syllable is highlighted while
     * the open phrase is scored so far. The lyrics are refreshed from mActualFirstLine in every
     * case.
     */
    private void updateView (final int silabusNumber) {
        runOnUiThread(new Runnable() {
            public void run() {

                if (OperationsHelper.mSyllabuseArrayList != null && OperationsHelper.mSyllabuseArrayList.size() >= 1) {

                    OperationsHelper.Syllabus syllabus = OperationsHelper.mSyllabuseArrayList.get(silabusNumber);

                    if (syllabus.type == OperationsHelper.TYPE_GAP) {

                        // The current phrase covers singer notes from its recorded start index to
                        // the last note captured so far.
                        OperationsHelper.calculateHitsAndDelta(
                                OperationsHelper.mSingerNotesPhraseStart.get(OperationsHelper.mActualPhrase),
                                OperationsHelper.mSingerNotes.size() - 1);

                        // The next phrase starts at the next note to be captured.
                        OperationsHelper.mSingerNotesPhraseStart.add(OperationsHelper.mSingerNotes.size());
                        OperationsHelper.hitsPercentageInPhrase = Math.min (100,(int)((OperationsHelper.numberOfHitsInPhrase * 100.0) / OperationsHelper.numberOfPotencialNotes));
                        // The potential count restarts for the next phrase, and the loop thread
                        // keeps adding to it.
                        OperationsHelper.numberOfPotencialNotes = 0;
                        // The next lyric line starts after the gap syllable.
                        mActualFirstLine = silabusNumber + 1;
                        mPanel.setCurrentSyllabus(silabusNumber);
                        mPanel.setStartSyllabus(mActualFirstLine);
                        mPanel.invalidate();
                        addPointsToScore();
                        // Incremented after addPointsToScore so that its guard saw the index and
                        // the list size equal.
                        OperationsHelper.mActualPhrase++;
                        // The percentage divided by 10 gives the 0 to 10 scale; 70 gives 7.0.
                        OperationsHelper.setScoreSignResourse(mRateSign, OperationsHelper.hitsPercentageInPhrase / 10.0);
                        mRateSign.setVisibility(View.VISIBLE);

                        // hide the rate sign shortly after showing it
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mRateSign.setVisibility(View.GONE);
                            }
                        }, 500);


                    }
                    else if (syllabus.type == OperationsHelper.TYPE_END) {
                        OperationsHelper.calculateHitsAndDelta(
                                OperationsHelper.mSingerNotesPhraseStart.get(OperationsHelper.mActualPhrase),
                                OperationsHelper.mSingerNotes.size() - 1);
                        OperationsHelper.hitsPercentageInPhrase = Math.min (100,(int)((OperationsHelper.numberOfHitsInPhrase * 100.0) / OperationsHelper.numberOfPotencialNotes));
                        addPointsToScore();
                        showPoints();
                    }
                    else {
                        mPanel.setCurrentSyllabus(silabusNumber);
                        OperationsHelper.calculateHitsAndDelta(
                                OperationsHelper.mSingerNotesPhraseStart.get(OperationsHelper.mActualPhrase),
                                OperationsHelper.mSingerNotes.size() - 1);

                        mPanel.invalidate();

                    }
                    mLyricsTV.setText(Html.fromHtml(OperationsHelper.getLyrics(mActualFirstLine, silabusNumber, NUMBER_OF_LYRICS_LINES)));

                }
            }
        });
    }

    //Register plug receiver when app is up
    private void registerPlugHS () {
        mPlugReceiver = new PlugReceiver();
        // ACTION_HEADSET_PLUG is a sticky broadcast, so the current state arrives right after
        // registering.
        registerReceiver(mPlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    /**
     * Tracks the headset from the "state" extra. A value of 1 means connected. Anything else,
     * including a missing extra read as -1, means disconnected and shows a toast.
     */
    class PlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG )) {
                int st = intent.getIntExtra("state", -1);

                if (st == 1) {

                    mHeadsetConnected = true;
                }
                else {
                    mHeadsetConnected = false;

                    Toast.makeText(SongPlayerActivity.this,getResources().getString(R.string.unpluggedString), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();


        // Detaches the banner from its listener and container, then destroys it.
        if (mAdView != null) {
            Log.d("adview","delete adview");
            mAdView.setAdListener(null);
            mAdsContainer.removeAllViews();
            mAdView.destroy();
        }

        // Closes the stream kept open for replays.
        if (mFileInputStream != null) {
            try {
                mFileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // unregisterReceiver throws when the receiver is not registered; any exception here is
            // ignored.
            unregisterReceiver(mPlugReceiver);
        }
        catch (Exception e) {
            ;
        }
    }

}
