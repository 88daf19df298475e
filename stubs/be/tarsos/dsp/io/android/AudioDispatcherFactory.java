// Replacement for TarsosDSP's Android input (be.tarsos.dsp.io.android is not in the core jar): an
// AudioDispatcher fed by the default microphone through android.media.AudioRecord, 16-bit mono PCM.
package be.tarsos.dsp.io.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.InputStream;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.UniversalAudioInputStream;

public class AudioDispatcherFactory {

    public static AudioDispatcher fromDefaultMicrophone(int sampleRate, int audioBufferSize,
                                                        int bufferOverlap) {
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // A requested buffer below the device minimum is raised to that minimum here, where
        // TarsosDSP's own factory throws IllegalArgumentException.
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minBufferSize, audioBufferSize * 2));
        audioRecord.startRecording();
        InputStream microphone = new InputStream() {
            @Override
            public int read() {
                byte[] oneByte = new byte[1];
                return read(oneByte, 0, 1) < 1 ? -1 : oneByte[0] & 0xff;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) {
                int read = audioRecord.read(buffer, offset, length);
                return read < 0 ? -1 : read;
            }

            @Override
            public void close() {
                audioRecord.stop();
                audioRecord.release();
            }
        };
        TarsosDSPAudioFormat format = new TarsosDSPAudioFormat(sampleRate, 16, 1, true, false);
        return new AudioDispatcher(new UniversalAudioInputStream(microphone, format),
                audioBufferSize, bufferOverlap);
    }
}
