package com.ralvirix.dalealanota;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PanelViewTest {

    /** Notes what is drawn on it. */
    static class RecordingCanvas extends Canvas {
        /**
         * Only filled round rects, the bars, are noted. Round rects of any other style are left
         * out.
         */
        final List<String> drawn = new ArrayList<>();

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            if (paint.getStyle() == Paint.Style.FILL) {
                // The alpha is masked off, leaving #rrggbb.
                drawn.add(String.format("bar %.0f,%.1f %.0f #%06x", rect.left, rect.top, rect.width(), paint.getColor() & 0xFFFFFF));
            }
        }

        @Override
        public void drawPoint(float x, float y, Paint paint) {
            drawn.add(String.format("point %.0f,%.1f #%06x", x, y, paint.getColor() & 0xFFFFFF));
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            drawn.add(String.format("line %.0f", startX));
        }
    }

    @Test
    public void drawsThePhraseTheSungPointsAndThePosition() {
        new OperationsHelperTest().loadTheBundledSong();
        // Phrase 0's sung samples start at index 0 of the list.
        OperationsHelper.mSingerNotesPhraseStart = new ArrayList<>(Arrays.asList(0));
        OperationsHelper.mActualPhrase = 0;
        OperationsHelper.calculatedDelta = 0;
        // on the note (an octave up), and a semitone sharp
        OperationsHelper.addSingerNote(4.5, 14, 1);
        OperationsHelper.addSingerNote(5.5, 3, 1);
        // x is the unit times 28 px, so sample 4.5 lands at 126 and the position line at 8 × 28 =
        // 224.
        SongPlayerActivity.mTimeOfCalculation = 8;

        PanelView panel = new PanelView(RuntimeEnvironment.getApplication());
        // 480 px less two 16 px margins: 448 px for the 16 units of phrase 1, 28 px a unit
        panel.setWidth(480);
        panel.setStartSyllabus(0);
        panel.setCurrentSyllabus(1);
        RecordingCanvas canvas = new RecordingCanvas();
        // Each bar spans 4 units, 112 px, and the current syllable's bar has its own colour. The
        // note-14 point folds to note 2's height and is green; the sharp one sits 10 px higher and
        // is red.
        panel.draw(canvas);

        // highest note (5) at the top margin (7.5 + 4), each semitone lower 10 px down
        assertEquals(Arrays.asList(
                "bar 0,61.5 112 #00bff3",
                "bar 112,41.5 112 #ed145b",
                "bar 224,21.5 112 #00bff3",
                "bar 336,11.5 112 #00bff3",
                "point 126,48.5 #00ff00",
                "point 154,38.5 #ff0000",
                "line 224"), canvas.drawn);

        // a range past the list's end holds no syllable: nothing is drawn
        panel.setStartSyllabus(OperationsHelper.mSyllabuseArrayList.size());
        canvas = new RecordingCanvas();
        panel.draw(canvas);
        assertEquals(new ArrayList<String>(), canvas.drawn);
    }
}
