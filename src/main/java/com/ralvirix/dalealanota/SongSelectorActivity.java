/*
 * Shows the song catalogue as a two-line list of titles and artists and opens the player for a
 * tapped row. The list is first built from the saved or bundled catalogue; then a background
 * thread downloads a fresh one and, back on the UI thread, merges it and rebuilds the adapter. The
 * player is started for a result, so a network error it reports comes back here as a toast.
 */
package com.ralvirix.dalealanota;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ralvirix.dalealanota.util.IabHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SongSelectorActivity extends ActionBarActivity {

    /**
     * Static, so it can be reached without this activity; each onCreate replaces it with a new
     * helper.
     */
    static IabHelper mHelper;
    static boolean mDontShowAds = false;

    ListView mSongsListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_selector);

        mHelper = new IabHelper(this);

        mSongsListView = (ListView)findViewById(R.id.songs_list);
        mSongsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SongSelectorActivity.this, SongPlayerActivity.class);
                // Only the row position is passed; rows are built in the order of
                // OperationsHelper.mSongsList, so the position is also that list's index.
                intent.putExtra("selection", position);
                startActivityForResult(intent, SongPlayerActivity.SONG_SELECTOR_REQUEST_CODE);
            }
        });

        // The saved catalogue, or the bundled one until a download is saved
        OperationsHelper.setSongsListFromShared(this);
        // Shown before the download starts, so the list can be used at once.
        showSongs();
        refreshSongsFromNetwork();
    }

    /**
     * Downloads the catalogue in the background and saves it for the next start. When the
     * download fails the list stays as it was.
     */
    private void refreshSongsFromNetwork() {
        final String url = getString(R.string.songs_json_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String json = DownloadDataHelper.downloadAndSaveToShared(SongSelectorActivity.this, url, OperationsHelper.JSON_SHARED_KEY);
                // null means the download failed, and nothing is posted.
                if (json != null) {
                    // The list and the adapter are touched only on the UI thread; the download
                    // runs on its own thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            OperationsHelper.addSongsFromJSON(SongSelectorActivity.this, json);
                            showSongs();
                        }
                    });
                }
            }
        }).start();
    }

    private void showSongs() {
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        for (OperationsHelper.SongData song : OperationsHelper.mSongsList) {
            Map<String, String> row = new HashMap<>();
            row.put("title", song.title);
            row.put("artist", song.artist);
            rows.add(row);
        }
        // A new adapter from a snapshot of the rows each time, so a later change to the song list
        // shows only after the next call.
        mSongsListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[] {"title", "artist"}, new int[] {android.R.id.text1, android.R.id.text2}));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a normal finish, shows nothing.
        if (requestCode == SongPlayerActivity.SONG_SELECTOR_REQUEST_CODE && resultCode == SongPlayerActivity.NETWORK_ERROR_RESULT) {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
        }
    }
}
