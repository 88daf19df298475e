/*
 * Holds the whole singing session as static state shared by every caller: a song text file is read
 * into a list of timed syllables, then expanded into one expected note per time step. Pitch
 * samples from the singer are appended with addSingerNote and compared against those notes, trying
 * timing offsets of 0 to 19 steps to find how many samples hit. Scores map to Spanish labels and
 * drawables, and the best score per song is kept in SharedPreferences. The song catalogue is built
 * from a JSON array, from an asset or from a stored string. A song must be loaded before the
 * lyric, delta or hit methods run, because they read the lists it fills.
 */
package com.ralvirix.dalealanota;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationsHelper {

    /**
     * Name of the SharedPreferences file where the best score of each song is stored under its
     * songId.
     */
    public static final String SHARED_KEY = "darlanota.shared_key";
    /**
     * Key handed to DownloadDataHelper.getJSONFromShared to fetch the stored catalogue JSON.
     */
    public static final String JSON_SHARED_KEY = "json_shared_key";

    /**
     * One entry of a parsed song. Gap and end entries set only position and type, so their
     * duration and note stay 0.
     */
    public static class Syllabus{
        /**
         * Start in the same time steps as SingerPoint.time and as the indexes of mValidNotes.
         */
        int position;
        int duration;
        int note;
        String silaba;
        int type;
    }

    /**
     * One pitch sample of the singer. MSE and correlationProduct walk the samples in a single
     * forward pass, so they expect ascending time.
     */
    public static class SingerPoint{
        double time;
        double note;
        float probability;
    }

    public static class SongData{
        String title;
        String artist;
        String midiURL;
        String mp3URL;
        int BPM;
        long GAP;
        String cover;
        String songId;
        String tileURL;
        String inAppId;
        String coverURL;
        boolean itemOwned = false;
        String price = "";
        boolean free = false;
        /**
         * -1 matches the default that getSongScore returns when nothing is stored, so any real
         * score above -1 is accepted by saveSongScore.
         */
        double songRate = -1;
    }


    /**
     * Filled by loadSyllabusesFromFile. getLyrics, MSE, correlationProduct and
     * createValidNotesVector all index into it.
     */
    public static ArrayList<Syllabus> mSyllabuseArrayList;
    public static Syllabus mActualSyllabus;
    public static int mActualPhrase;
    /**
     * One entry per time step. It holds the written note while a syllable lasts, and
     * Integer.MIN_VALUE before and between syllables.
     */
    public static ArrayList<Integer> mValidNotes;
    /**
     * Offset added in calculateHits before the modulo 12. It keeps the dividend positive, because
     * Java's % keeps the sign of the dividend.
     */
    public static int mOctavesBelowWritten = 60;

    public static long numberOfCalculatedNotes = 0;
    public static int numberOfHitsInPhrase = 0;
    public static int hitsPercentageInPhrase = 0;


    public static long numberOfPotencialNotes = 0;
    public static double secondsOfAudioPlayed = 0;
    public static long numberOfValidSamples = 0;




    /**
     * Not created in this class, so it must hold a list before addSingerNote or any scoring method
     * runs.
     */
    public static ArrayList<SingerPoint> mSingerNotes;
    public static ArrayList<Integer> mSingerNotesPhraseStart;
    public static ArrayList<SongData> mSongsList;
    public static ArrayList<Integer> mScorePhrases;



    public static double estimatedSampleRate;
    /**
     * Default offset in time steps. It is overwritten only by calculateDeltaWithCorrelationV2, and
     * only when more than half of the potential notes were hit.
     */
    public static int calculatedDelta = 6;
    /**
     * Tolerance in semitones. correlationProduct compares it directly, and calculateHits uses it
     * inside an octave-folded window.
     */
    static double errorAdmited = .75;


    /**
     * Index of the first line read as note data. parseAndFillTxt reads the header from indexes 6
     * to 8.
     */
    private static int INITIAL_LINE = 9;

    /**
     * Values for Syllabus.type. Only TYPE_SYLLABUS entries carry a note and lyric text.
     */
    public static int TYPE_SYLLABUS = 0;
    public static int TYPE_GAP = 1;
    public static int TYPE_END = 2;
    /**
     * Store item ids of paid songs, collected by addSongToList. It is recreated by
     * addSongsFromJSON.
     */
    public static ArrayList<String> mAdditionalSkuList;


    public static void addSingerNote(double time, double note, float probability){
        SingerPoint singerPoint = new SingerPoint();
        singerPoint.time = time;
        singerPoint.note = note;
        singerPoint.probability = probability;
        mSingerNotes.add(singerPoint);
    }

    /**
     * Reads header data only. It takes the cover from line index 6 minus its first 7 characters,
     * and parses BPM and GAP from indexes 7 and 8 after dropping 5 characters each. A file shorter
     * than 9 lines, or a non-numeric value, throws an unchecked exception that escapes the
     * IOException catch. The syllable list is reset to empty here but not filled.
     */
    public static void parseAndFillTxt(AssetManager asset, SongData data){

        mSyllabuseArrayList = new ArrayList<>();
        InputStream is;
        try {
            is = asset.open(data.midiURL);
            BufferedReader buffer = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
            ArrayList<String> lines = new ArrayList<>();
            String str;
            while ((str = buffer.readLine()) != null) {
                lines.add(str);
            }
            buffer.close();
            data.cover = lines.get(6);
            data.cover  = data.cover.substring(7);
            data.BPM = Integer.parseInt(lines.get(7).substring(5));
            data.GAP = Integer.parseInt(lines.get(8).substring(5));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same header parsing as the asset version, but the file comes from app-private storage. Here
     * the syllable list is replaced only after the file opens, so if the open fails the previous
     * list is kept.
     */
    public static void parseAndFillTxt(Context context, String songId, SongData data){

        FileInputStream fis;
        try {
            fis = context.openFileInput(songId);
            mSyllabuseArrayList = new ArrayList<>();
            BufferedReader buffer = new BufferedReader(new InputStreamReader(fis, "ISO-8859-1"));
            ArrayList<String> lines = new ArrayList<>();
            String str;
            while ((str = buffer.readLine()) != null) {
                lines.add(str);
            }
            buffer.close();
            data.cover = lines.get(6);
            data.cover  = data.cover.substring(7);
            data.BPM = Integer.parseInt(lines.get(7).substring(5));
            data.GAP = Integer.parseInt(lines.get(8).substring(5));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Expands the syllables into one expected note per time step, ignoring gap and end entries.
     * Example: syllables (position 2, duration 3, note 5) and (position 6, duration 1, note 7)
     * give [MIN, MIN, 5, 5, 5, MIN, 7].
     */
    public static void createValidNotesVector(){
        int i = 0;
        mValidNotes = new ArrayList<>();
        Syllabus actualSyllabus;
        for (int j = 0; j < mSyllabuseArrayList.size() ; j++) {
            actualSyllabus = mSyllabuseArrayList.get(j);
            if(actualSyllabus.type == TYPE_SYLLABUS) {
                // Fills the silence before this syllable. If it starts before i (overlapping the
                // previous one), nothing is added.
                while (actualSyllabus.position > i) {
                    mValidNotes.add(Integer.MIN_VALUE);
                    i++;
                }
                // Only steps beyond i are written, so an overlapping syllable adds just its part
                // that extends past what is already filled.
                while (actualSyllabus.position + actualSyllabus.duration > i) {
                    mValidNotes.add(actualSyllabus.note);
                    i++;
                }
            }
        }
    }


    /**
     * Parses every line from INITIAL_LINE on into the syllable list, then builds mValidNotes.
     * Lines whose first token is not ":", "F", "-" or "E" are skipped, including empty lines.
     */
    public static void loadSyllabusesFromFile(AssetManager asset, SongData data){

        mSyllabuseArrayList = new ArrayList<>();
        mValidNotes = new ArrayList<>();
        InputStream is;
        try {
            is = asset.open(data.midiURL);
            BufferedReader buffer = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
            ArrayList<String> lines = new ArrayList<>();
            String str;
            while ((str = buffer.readLine()) != null) {
                lines.add(str);
            }
            buffer.close();
            String[] words;
            Syllabus syllabus;
            Syllabus lastSyllabus;
            for (int i = INITIAL_LINE; i < lines.size(); i++) {
                // The limit of 5 keeps everything after the note number in words[4], so lyric text
                // containing spaces survives. A syllable line with fewer than 5 fields throws
                // ArrayIndexOutOfBoundsException, which is not caught.
                words = lines.get(i).split(" ",5);
                syllabus = new Syllabus();
                if(words[0].equals(":")||words[0].equals("F")){
                    syllabus.position = Integer.parseInt(words[1]);
                    syllabus.duration = Integer.parseInt(words[2]);
                    syllabus.note = Integer.parseInt(words[3]);
                    syllabus.silaba = words[4];
                    syllabus.type = TYPE_SYLLABUS;
                    mSyllabuseArrayList.add(syllabus);

                }else if(words[0].equals("-")){
                    // A gap records only its position. It ends the current phrase in getLyrics.
                    syllabus.position = Integer.parseInt(words[1]);
                    syllabus.type = TYPE_GAP;
                    mSyllabuseArrayList.add(syllabus);
                }else if(words[0].equals("E")){
                    // An "E" line before any other entry throws, because the list is empty.
                    lastSyllabus = mSyllabuseArrayList.get(mSyllabuseArrayList.size()-1);
                    // The end entry is placed one extra duration after the last entry ends.
                    // Example: position 100 with duration 4 gives 108. After a gap, duration is 0,
                    // so the end shares the gap's position.
                    syllabus.position = lastSyllabus.position + lastSyllabus.duration*2;
                    syllabus.type = TYPE_END;
                    mSyllabuseArrayList.add(syllabus);
                }
            }
            // Runs only when the whole file parsed, so mValidNotes always matches the syllables
            // just read.
            createValidNotesVector();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }




    /**
     * Same parsing as the asset version, reading a file from app-private storage by name.
     */
    public static void loadSyllabusesFromFile(Context context,String fileName, SongData data){
        FileInputStream fis;
        // Both lists are cleared before the open, so on failure they stay empty.
        mSyllabuseArrayList = new ArrayList<>();
        mValidNotes = new ArrayList<>();
            try {
                fis = context.openFileInput(fileName);

                BufferedReader buffer = new BufferedReader(new InputStreamReader(fis, "ISO-8859-1"));
                ArrayList<String> lines = new ArrayList<>();
                String str;
                while ((str = buffer.readLine()) != null) {
                    lines.add(str);
                }
                buffer.close();
                String[] words;
                Syllabus syllabus;
                Syllabus lastSyllabus;

                for (int i = INITIAL_LINE; i < lines.size(); i++) {
                    words = lines.get(i).split(" ",5);
                    syllabus = new Syllabus();
                    if(words[0].equals(":")||words[0].equals("F")){
                        syllabus.position = Integer.parseInt(words[1]);
                        syllabus.duration = Integer.parseInt(words[2]);
                        syllabus.note = Integer.parseInt(words[3]);
                        syllabus.silaba = words[4];
                        syllabus.type = TYPE_SYLLABUS;
                        mSyllabuseArrayList.add(syllabus);

                    }else if(words[0].equals("-")){
                        syllabus.position = Integer.parseInt(words[1]);
                        syllabus.type = TYPE_GAP;
                        mSyllabuseArrayList.add(syllabus);
                    }else if(words[0].equals("E")){
                        lastSyllabus = mSyllabuseArrayList.get(mSyllabuseArrayList.size()-1);
                        syllabus.position = lastSyllabus.position + lastSyllabus.duration*2;
                        syllabus.type = TYPE_END;
                        mSyllabuseArrayList.add(syllabus);
                    }
                }
                createValidNotesVector();
            } catch (IOException e) {
                e.printStackTrace();
            }

    }



    /**
     * Builds HTML for phrase lines starting at list index position; each non-syllable entry ends a
     * phrase. Example with [la, lo, gap, mi, end] and getLyrics(0, 1, 2): "LA<FONT
     * COLOR="#5EB4BF">LO</FONT><BR>MI". If position is not a syllable, the first line is empty.
     */
    public static String getLyrics(int position , int bolded, int phrase){

        String string = "";
        Syllabus actualSyllabus = mSyllabuseArrayList.get(position);
        int j = 0;
        for(int i = 0;i <  phrase;i++){
            // The size check stops the loop at the list end, because actualSyllabus is not
            // advanced past the last index.
            while(actualSyllabus.type == TYPE_SYLLABUS && position + j < mSyllabuseArrayList.size()){
                String silaba = actualSyllabus.silaba;
                if(bolded == position + j){
                    silaba = "<font color=\"#5EB4BF\">" + silaba + "</font>";
                }
                string = string + silaba;
                j++;
                if(position + j < mSyllabuseArrayList.size()) {
                    actualSyllabus = mSyllabuseArrayList.get(position + j);
                }
            }
            // Steps over the entry that ended the phrase.
            j++;
            if(position + j < mSyllabuseArrayList.size()) {
                actualSyllabus = mSyllabuseArrayList.get(position + j);
                // A break is added only between the requested phrases and only when more entries
                // follow, so the text never ends with <BR>.
                if(i < phrase-1) {
                    string = string + "<BR>";
                }
            }
        }
        // Upper-casing also affects the font tag and the color value.
        return string.toUpperCase();
    }





    /**
     * Sums the squared semitone difference between each entry's note and every sample whose time
     * minus delta falls in [position, position + duration). It returns a total, not a mean. Gap
     * and end entries have duration 0 and cover no samples.
     */
    public static double MSE(int delta){
        int singerIndex = 0;
        int j = 0;
        int realNote;
        int size = mSyllabuseArrayList.size();
        double totalError = 0;
        for (int i = 0; i < size; i++) {
            realNote = mSyllabuseArrayList.get(i).note;
            // singerIndex only moves forward across entries, so samples must be sorted by time for
            // each one to be matched once.
            while (singerIndex < mSingerNotes.size() && ((mSingerNotes.get(singerIndex)).time - delta) < mSyllabuseArrayList.get(i).position) {
                singerIndex++;
            }
            // The last sample examined becomes the start for the next entry, so overlapping
            // entries never count the same sample twice.
            for (j = singerIndex; j < mSingerNotes.size() && (mSyllabuseArrayList.get(i).position + mSyllabuseArrayList.get(i).duration >  (mSingerNotes.get(j)).time - delta); j++) {
                double aux = (realNote - ( mSingerNotes.get(j)).note);
                totalError += aux*aux;
            }
            singerIndex = j;
        }
        return totalError;
    }


    /**
     * Counts samples lying within errorAdmited semitones of the note of each syllable between
     * indexes initialPhrase and endPhrase inclusive, with sample times shifted by delta. There is
     * no octave folding, unlike calculateHits.
     */
    public static double correlationProduct(int delta, int initialPhrase, int endPhrase){
        int realNote;
        int singerIndex = 0;
        int j = 0;
        int actualNumberOfHits = 0;
        for (int i = initialPhrase; i <= endPhrase; i++) {

            // Gaps and end entries have no note to compare.
            if(mSyllabuseArrayList.get(i).type != TYPE_SYLLABUS){
                continue;
            }
            realNote = mSyllabuseArrayList.get(i).note;
            while (singerIndex < mSingerNotes.size() && ((mSingerNotes.get(singerIndex)).time - delta) < mSyllabuseArrayList.get(i).position) {
                singerIndex++;
            }
            j = singerIndex;
            while(j < mSingerNotes.size() && (mSyllabuseArrayList.get(i).position + mSyllabuseArrayList.get(i).duration >  (mSingerNotes.get(j)).time - delta)){
                double singerNote = ( mSingerNotes.get(j++)).note;
                double aux = singerNote - realNote;
                // Example: note 60 and sample 60.6 is a hit, while 60.8 is not.
                if (Math.abs(aux) <errorAdmited){
                    actualNumberOfHits++;
                }
            }
            singerIndex = j;
        }
        return actualNumberOfHits;
    }


    /**
     * Hill-climbs delta from 0 upward by 1 while MSE keeps falling, and returns the last delta
     * that improved. Example: MSE(0)=10, MSE(1)=8, MSE(2)=9 returns 1. If MSE(1) is not lower than
     * MSE(0), it returns 0.
     */
    public static int calculateDeltaWithMSE(){
        double mse;
        double oldMse =  MSE(0);
        int factor = 1;
        int delta = 1;
        mse = MSE(1);
        // Once delta shifts every sample out of all syllables the total is 0, which can no longer
        // fall, so the loop ends.
        while(oldMse > mse){
            oldMse = mse;
            delta+= factor;
            mse = MSE(delta);
        }
        return delta - factor;
    }


    /**
     * Mirror of calculateDeltaWithMSE that climbs while the hit count rises. It returns 0 when
     * delta 1 gives no more hits than delta 0.
     */
    public static int calculateDeltaWithCorrelation(int initialPhrase, int endPhrase){
        double correlation = 0, old = 0;
        correlation = correlationProduct(0,initialPhrase,endPhrase);
        int factor = 1;
        int delta = 1;
        old =  correlation;
        correlation = correlationProduct(1,initialPhrase,endPhrase);
        while(old < correlation){
            old = correlation;
            delta += factor;
            correlation = correlationProduct(delta,initialPhrase,endPhrase);
        }
        return (delta - factor);
    }


    /**
     * Exhaustive search over offsets 0 to 19. The strict > keeps the smallest delta among ties,
     * and delta stays 0 if no offset hits anything.
     */
    public static int calculateDeltaWithCorrelationV2(int initialPhrase, int endPhrase){
        double corr = 0;
        double max = corr;
        int delta = 0;
        for (int i = 0; i < 20; i++) {
            corr = correlationProduct(i,initialPhrase,endPhrase);
            if(corr > max) {
                max = corr;
                delta = i;
            }
        }
        numberOfHitsInPhrase = (int)max;
        // Example: 12 hits of 20 potential gives 60, so calculatedDelta is updated; exactly 50% is
        // not. With numberOfPotencialNotes 0 the double division gives infinity, cast to
        // Integer.MAX_VALUE, so any hit updates it; 0 hits gives NaN, cast to 0, so nothing
        // changes.
        if((int)(100.0 * numberOfHitsInPhrase / numberOfPotencialNotes) > 50) {
            calculatedDelta = delta;
        }
        return delta;
    }


    /**
     * Same 0 to 19 search using calculateHits, whose range indexes singer samples. It stores the
     * best count in numberOfHitsInPhrase but never touches calculatedDelta.
     */
    public static int calculateHitsAndDelta(int initialPhrase, int endPhrase){
        double corr = 0;
        double max = 0;
        int delta = 0;
        // When both bounds are 0, nothing is computed, numberOfHitsInPhrase keeps its old value
        // and 0 is returned.
        if(initialPhrase != 0 || endPhrase != 0) {
            for (int i = 0; i < 20; i++) {
                corr = calculateHits(initialPhrase, endPhrase, i);
                if (corr > max) {
                    max = corr;
                    delta = i;
                }
            }
            numberOfHitsInPhrase = (int) max;
        }
        return delta;
    }


    /**
     * Bands: up to 0, then up to 2, 4, 5, 7 and 9, and Excelente above 9. NaN fails every
     * comparison and also gives Excelente.
     */
    public static String getScoreText(double score){
        String text = "Excelente";
        if(score <= 0){
            text = "Horrible";
        }else{
            if(score <= 2){
                text = "Muy mal";
            }else {
                if (score <= 4) {
                    text = "Mal";
                } else {
                    if (score <= 5) {
                        text = "Regular";
                    } else {
                        if (score <= 7) {
                            text = "Bien";
                        } else {
                            if (score <= 9) {
                                text = "Muy bien";
                            }
                        }
                    }
                }
            }
        }
        return text;
    }

    /**
     * Uses the same bands as getScoreText, so label and image always agree for the same score.
     */
    public static void  setScoreSignResourse(ImageView imageView,double score){
        if(score <= 0){
            imageView.setImageResource(R.drawable.horrible);
        }else{
            if(score <= 2){
                imageView.setImageResource(R.drawable.muymal);
            }else {
                if (score <= 4) {
                    imageView.setImageResource(R.drawable.mal);
                } else {
                    if (score <= 5) {
                        imageView.setImageResource(R.drawable.regular);
                    } else {
                        if (score <= 7) {
                            imageView.setImageResource(R.drawable.bien);
                        } else {
                            if (score <= 9) {
                                imageView.setImageResource(R.drawable.muybien);
                            } else {
                                imageView.setImageResource(R.drawable.excelente);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Coarser colors: red up to 4, yellow above 4 up to 7, green above 7.
     */
    public static int getScoreResourse(double score){
        int resource = R.drawable.green_points_circle;
        if(score <= 0){
            resource =  R.drawable.red_points_circle;
        }else{
            if(score <= 2){
                resource = R.drawable.red_points_circle;
            }else {
                if (score <= 4) {
                    resource = R.drawable.red_points_circle;
                } else {
                    if (score <= 5) {
                        resource = R.drawable.yellow_points_circle;
                    } else {
                        if (score <= 7) {
                            resource = R.drawable.yellow_points_circle;
                        } else {
                            if (score <= 9) {
                                resource = R.drawable.green_points_circle;
                            }
                        }
                    }
                }
            }
        }
        return resource;
    }


    /**
     * Returns -1 when the song has no stored score, which SongData.songRate treats as unrated.
     */
    public static float getSongScore(Context context, String songId) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_KEY,Context.MODE_PRIVATE);
        return preferences.getFloat(songId,-1);
    }

    /**
     * Stores only a strictly better score, updating both the in-memory rate and the preferences.
     * Example: rate 6.5 and score 6.5 returns false.
     */
    public static boolean saveSongScore(Context context, SongData data, float score){
        boolean saved = false;
        if(score > data.songRate){
            data.songRate = score;
            SharedPreferences sharedPref = context.getSharedPreferences(SHARED_KEY,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putFloat(data.songId,score);
            // apply writes asynchronously, so the return value reflects the in-memory change, not
            // a finished disk write.
            editor.apply();
            saved = true;
        }
        return saved;
    }






    /**
     * Requires mSongsList and mAdditionalSkuList to exist already; addSongsFromJSON creates both
     * before calling it.
     */
    public static void addSongToList(Context context,String songId, String title, String artist, String midiUrl, String mp3Url,
                                     String tile, String coverUrl, String inAppIdAux, String price,  boolean free, boolean owned){
        SongData data = new SongData();
        data.songId = songId;
        data.midiURL = midiUrl;
        data.title = title;
        data.artist = artist;
        data.mp3URL = mp3Url;
        data.tileURL = tile;
        data.coverURL = coverUrl;
        data.inAppId = inAppIdAux;
        data.free = free;
        data.price = price;
        data.itemOwned = owned;
        data.songRate = getSongScore(context,songId);
        // Free songs and entries with an empty store id are left out of the store item list.
        // optString yields "" for a missing key, so those are excluded too.
        if(!free && inAppIdAux != null && !inAppIdAux.equals("")) {
            Log.d("inapp", "added=" + inAppIdAux);
            mAdditionalSkuList.add(inAppIdAux);
        }

        mSongsList.add(data);
    }


    /**
     * The list assigned here is replaced again by addSongsFromJSON.
     */
    public static void setSongsList(Activity activity){
        mSongsList = new ArrayList<>();
        AssetManager assetManager = activity.getAssets();

        InputStream input = null;
        String jsonData;
        try {
            input = assetManager.open("songs.json");
            // The buffer is sized by available() and filled by a single read, and the result is
            // not checked.
            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            input.close();
            // Decoded with the platform default charset.
            jsonData = new String(buffer);
            addSongsFromJSON(activity,jsonData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Rebuilds both the song and store item lists from a JSON array of song objects. Missing
     * string keys become "" and missing booleans become false. On a JSONException, songs added
     * before the bad element stay in the list.
     */
    public static void addSongsFromJSON(Activity activity, String jsonData){
        mSongsList = new ArrayList<>();
        mAdditionalSkuList = new ArrayList<>();
        try {
            JSONArray songsArray = new JSONArray(jsonData);
            for (int i = 0; i < songsArray.length(); i++) {
                JSONObject songObject = songsArray.getJSONObject(i);
                String id = songObject.optString("id");
                String title = songObject.optString("title");
                String artist = songObject.optString("artist");
                String midiURL = songObject.optString("midiURL");
                String mp3URL = songObject.optString("mp3URL");
                String tileURL = songObject.optString("tileURL");
                String coverURL = songObject.optString("coverURL");
                String inAppId = songObject.optString("inAppId");
                String price = songObject.optString("price");
                boolean free = songObject.optBoolean("free");
                boolean itemOwned = songObject.optBoolean("itemOwned");
                addSongToList(activity, id, title, artist, midiURL, mp3URL, tileURL, coverURL, inAppId, price, free, itemOwned);
            }
            Log.d("inapp", "added size=" + mAdditionalSkuList.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the catalogue from JSON kept under JSON_SHARED_KEY instead of the bundled asset.
     */
    public static void setSongsListFromShared(Activity activity){
        String json = DownloadDataHelper.getJSONFromShared(activity,JSON_SHARED_KEY);
        addSongsFromJSON(activity,json);
    }






    /**
     * Counts hits for singer samples with indexes from initialPhrase to endPhrase inclusive; these
     * bounds index mSingerNotes, not syllables. Each sample is looked up in mValidNotes at its
     * truncated time minus delta.
     */
    public static int calculateHits(int initialPhrase, int endPhrase,int delta){
        int realNote;
        double singerNote;
        double temporalError = 0;
        SingerPoint point;
        int actualHits = 0;
        // With no samples, every delta scores 0, so calculateHitsAndDelta returns 0.
        if(mSingerNotes == null || mSingerNotes.size() < 1 ){
            return 0;
        }

        for (int i = initialPhrase; i <= endPhrase ; i++) {
            point = mSingerNotes.get(i);
            // Example: time 37.8 with delta 3 reads mValidNotes index 34.
            int position = (int)(point.time) - delta;
            // Samples shifted before the song start or past its last note are skipped, not counted
            // as misses.
            if(position >= mValidNotes.size() || position < 0){
                continue;
            }
            singerNote = point.note;
            realNote = mValidNotes.get(position);
            // Distance to the written note folded into one octave, shifted by the admitted error
            temporalError = (errorAdmited + singerNote - realNote + mOctavesBelowWritten)%12.0;
            // A hit needs the folded value strictly inside (0, 2*errorAdmited), so with 0.75 the
            // singer must be within 0.75 semitones of the written note in any octave. Exactly 0.75
            // off counts as a miss, and so does a sample between syllables (MIN_VALUE).
            if (realNote != Integer.MIN_VALUE && temporalError < 2*errorAdmited && temporalError > 0){
                actualHits++;

            }
        }

        return actualHits;
    }


}
