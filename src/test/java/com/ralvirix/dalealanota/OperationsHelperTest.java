/*
 * Unit tests of OperationsHelper's song parsing, note vector, lyrics, hit counting, delay search
 * and score bands, run against the bundled scale song that the setup loads before each test. The
 * helper keeps its state in static fields (syllables, valid notes, singer notes, delta, hit
 * counts), so the setup clears the singer notes and each test sets any other field it relies on
 * before calling. singPhraseOneLate supplies a known take, the first phrase sung three units late,
 * from which the expected hit counts and delays follow.
 */
package com.ralvirix.dalealanota;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OperationsHelperTest {

    /**
     * The value the valid-notes vector holds for a unit with no note to sing.
     */
    private static final int MIN = Integer.MIN_VALUE;

    /** The bundled song: phrase 1 is syllables 0-3 (notes 0, 2, 4, 5, four units each), 4 is a gap. */
    @Before
    public void loadTheBundledSong() {
        OperationsHelper.SongData data = new OperationsHelper.SongData();
        data.midiURL = "songs/escala.txt";
        OperationsHelper.loadSyllabusesFromFile(RuntimeEnvironment.getApplication().getAssets(), data);
        // Cleared so that samples from an earlier test do not count.
        OperationsHelper.mSingerNotes = new ArrayList<>();
    }

    /** Sings phrase 1 exactly, three units late, one sample per unit, shifted by some semitones. */
    private static void singPhraseOneLate(double semitones) {
        for (int t = 0; t < 16; t++) {
            // Sample t sits in the middle of unit t + 3 and carries the note written for unit t,
            // so only a delay of 3 lines every sample up with its note; e.g. t = 0 carries note 0
            // plus the shift at 3.5.
            OperationsHelper.addSingerNote(t + 3.5, OperationsHelper.mValidNotes.get(t) + semitones, 1);
        }
    }

    @Test
    public void theParserMakesSyllablesGapsAndTheEnd() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = context.openFileOutput("corta.txt", Context.MODE_PRIVATE)) {
            // Two syllables, an x line, a gap at 6 and the end; the x line yields no entry, and
            // the blank lines before the cover must not stop the header from being read.
            out.write("#TITLE:Corta\n\n\n\n\n\n#COVER:c.png\n#BPM:90\n#GAP:500\n: 0 2 3 la \nF 2 2 5 ra\nx 9\n- 6\nE\n".getBytes("ISO-8859-1"));
        }
        OperationsHelper.SongData data = new OperationsHelper.SongData();
        OperationsHelper.parseAndFillTxt(context, "corta.txt", data);
        OperationsHelper.loadSyllabusesFromFile(context, "corta.txt", data);
        // BPM is an int and GAP a long, so the expected list uses 90 and 500L for the boxed values
        // to compare equal.
        assertEquals(Arrays.asList("c.png", 90, 500L), Arrays.asList(data.cover, data.BPM, data.GAP));
        assertEquals(4, OperationsHelper.mSyllabuseArrayList.size());
        assertEquals("ra", OperationsHelper.mSyllabuseArrayList.get(1).silaba);
        assertEquals(OperationsHelper.TYPE_GAP, OperationsHelper.mSyllabuseArrayList.get(2).type);
        // after a gap the end falls on the gap's position
        assertEquals(OperationsHelper.TYPE_END, OperationsHelper.mSyllabuseArrayList.get(3).type);
        assertEquals(6, OperationsHelper.mSyllabuseArrayList.get(3).position);

        loadTheBundledSong();
        // after a syllable the end falls one more duration past its end: 32 + 2 * 6
        assertEquals(44, OperationsHelper.mSyllabuseArrayList.get(9).position);
        assertEquals(18, OperationsHelper.mSyllabuseArrayList.get(4).position);
    }

    @Test
    public void theValidNotesVectorPadsBetweenSyllables() {
        OperationsHelper.mSyllabuseArrayList = new ArrayList<>();
        // Each row is position, duration, note; a duration of 0 makes the entry a gap.
        int[][] syllables = {{2, 2, 5}, {4, 0, 0}, {5, 1, 7}};
        for (int[] values : syllables) {
            OperationsHelper.Syllabus syllabus = new OperationsHelper.Syllabus();
            syllabus.position = values[0];
            syllabus.duration = values[1];
            syllabus.note = values[2];
            syllabus.type = values[1] == 0 ? OperationsHelper.TYPE_GAP : OperationsHelper.TYPE_SYLLABUS;
            OperationsHelper.mSyllabuseArrayList.add(syllabus);
        }
        OperationsHelper.createValidNotesVector();
        // Units 0-1 come before the first syllable and unit 4 is the gap, so they hold MIN; the
        // first syllable fills units 2-3 with 5, the last fills unit 5 with 7, and the vector ends
        // where that syllable ends.
        assertEquals(Arrays.asList(MIN, MIN, 5, 5, MIN, 7), OperationsHelper.mValidNotes);
    }

    @Test
    public void lyricsMarkTheCurrentSyllableAndBreakPhrases() {
        // From syllable 0 with syllable 1 current, both phrases show, joined by a break, with RE
        // coloured; from syllable 5 with -1 only the second phrase shows, with nothing coloured.
        assertEquals("DO <FONT COLOR=\"#5EB4BF\">RE </FONT>MI FA<BR>SOL LA SI DO", OperationsHelper.getLyrics(0, 1, 2));
        assertEquals("SOL LA SI DO", OperationsHelper.getLyrics(5, -1, 2));
    }

    @Test
    public void hitsFoldOctavesWithinTheAdmittedError() {
        singPhraseOneLate(12);
        // An octave up and three units late: with delta 3 all 16 samples hit because octaves fold;
        // with delta 0 only t = 0, 4, 8 and 12 hit, where unit t + 3 still has unit t's note.
        assertEquals(16, OperationsHelper.calculateHits(0, 15, 3));
        assertEquals(4, OperationsHelper.calculateHits(0, 15, 0));
        // the best delta and its hits
        assertEquals(3, OperationsHelper.calculateHitsAndDelta(0, 15));
        assertEquals(16, OperationsHelper.numberOfHitsInPhrase);
        // no phrase: hits stay as they were
        OperationsHelper.numberOfHitsInPhrase = 99;
        assertEquals(0, OperationsHelper.calculateHitsAndDelta(0, 0));
        assertEquals(99, OperationsHelper.numberOfHitsInPhrase);

        // exactly the admitted error off is a miss, a little less a hit
        OperationsHelper.mSingerNotes = new ArrayList<>();
        OperationsHelper.addSingerNote(0.5, 0.75, 1);
        OperationsHelper.addSingerNote(0.5, -0.75, 1);
        OperationsHelper.addSingerNote(0.5, 0.7, 1);
        OperationsHelper.addSingerNote(40.5, 0, 1);
        // and a sample between the phrases, whatever its pitch, is a miss
        OperationsHelper.addSingerNote(17.5, 4, 1);
        // Only the sample 0.7 off note 0 hits: 0.75 either way is the limit itself, and the
        // samples at 17.5 and 40.5 lie outside phrase 1.
        assertEquals(1, OperationsHelper.calculateHits(0, 4, 0));
    }

    @Test
    public void correlationCountsSameOctaveHitsAndBothClimbsFindTheDelay() {
        singPhraseOneLate(0);
        // At delay 3 all 16 same-octave samples match; at delay 0 the same four as in
        // calculateHits do.
        assertEquals(16, OperationsHelper.correlationProduct(3, 0, 3), 0);
        assertEquals(4, OperationsHelper.correlationProduct(0, 0, 3), 0);
        assertEquals(3, OperationsHelper.calculateDeltaWithCorrelation(0, 3));

        // Preset so that it can be seen whether V2 adopts the delay it finds, which it does only
        // when its hits are more than half of numberOfPotencialNotes.
        OperationsHelper.calculatedDelta = 6;
        OperationsHelper.numberOfPotencialNotes = 40;
        assertEquals(3, OperationsHelper.calculateDeltaWithCorrelationV2(0, 3));
        assertEquals(16, OperationsHelper.numberOfHitsInPhrase);
        // 16 of 40 is not more than half: the delta in use stays
        assertEquals(6, OperationsHelper.calculatedDelta);
        // 16 of 20 is more than half, so the found delay 3 replaces 6.
        OperationsHelper.numberOfPotencialNotes = 20;
        OperationsHelper.calculateDeltaWithCorrelationV2(0, 3);
        assertEquals(3, OperationsHelper.calculatedDelta);

        // an octave up hits in calculateHits but not in the correlation
        OperationsHelper.mSingerNotes = new ArrayList<>();
        singPhraseOneLate(12);
        assertEquals(0, OperationsHelper.correlationProduct(3, 0, 3), 0);
    }

    @Test
    public void theErrorClimbStopsAtTheDelayWithNoError() {
        singPhraseOneLate(0);
        // With the take three units late, delay 3 gives zero squared error, so the MSE climb stops
        // there.
        assertEquals(0, OperationsHelper.MSE(3), 0);
        assertEquals(3, OperationsHelper.calculateDeltaWithMSE());
    }

    @Test
    public void scoreBandsAgreeInTextSignAndColour() {
        // Scores sit on both sides of each edge, e.g. 2 reads Muy mal and 2.1 Mal, 4 Mal and 4.1
        // Regular, 9 Muy bien and 9.1 Excelente, so a score on an edge falls in the lower band.
        double[] scores = {0, 2, 2.1, 4, 4.1, 5, 7, 9, 9.1};
        String[] texts = {"Horrible", "Muy mal", "Mal", "Mal", "Regular", "Regular", "Bien", "Muy bien", "Excelente"};
        int[] signs = {R.drawable.horrible, R.drawable.muymal, R.drawable.mal, R.drawable.mal, R.drawable.regular,
                R.drawable.regular, R.drawable.bien, R.drawable.muybien, R.drawable.excelente};
        int[] colours = {R.drawable.red_points_circle, R.drawable.red_points_circle, R.drawable.red_points_circle,
                R.drawable.red_points_circle, R.drawable.yellow_points_circle, R.drawable.yellow_points_circle,
                R.drawable.yellow_points_circle, R.drawable.green_points_circle, R.drawable.green_points_circle};
        ImageView sign = new ImageView(RuntimeEnvironment.getApplication());
        for (int i = 0; i < scores.length; i++) {
            assertEquals(texts[i], OperationsHelper.getScoreText(scores[i]));
            assertEquals(colours[i], OperationsHelper.getScoreResourse(scores[i]));
            OperationsHelper.setScoreSignResourse(sign, scores[i]);
            // The sign is checked through the resource id that Robolectric records for the
            // drawable the view was given.
            assertEquals(signs[i], shadowOf(sign.getDrawable()).getCreatedFromResId());
        }
    }
}
