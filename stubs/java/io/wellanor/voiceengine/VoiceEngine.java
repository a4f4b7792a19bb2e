/*
 * Stands in for the SDK's native voice engine: stubs/native/voiceengine.c forwards WellaNorClient's static natives
 * here. It records 16-bit mono PCM through AudioRecord, uploads it as WAVE to the server's signed voice trigger,
 * fetches and plays messages through AudioTrack, and answers through WellaNorClient's up-calls
 * (the contract at the top of stubs/java/io/wellanor/stubserver/VoiceHandler.java describes the server side).
 */
package io.wellanor.voiceengine;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import io.wellanor.wellanorSdk.WellaNorClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class VoiceEngine {
    private static final int RATE = 16000, BYTE_RATE = RATE * 2, CHUNK = BYTE_RATE / 50; // 20 ms
    private static final String RECORDER = "notifyRecorderEvent", UPLOAD = "notifyUploadEvent", PLAYER = "notifyPlayerEvent";
    private static final Object lock = new Object();

    // the recording, from startRecord until its capture loop ends
    private static ByteArrayOutputStream captured;
    private static boolean capturing, stopPending;
    private static int capturedBytes;
    // uploads in flight (connection null until it opens), and the audio of the failed ones
    private static final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> failed = new ConcurrentHashMap<>();
    // cancelled while still recording (the SDK's upload timeout): kept as failed instead of sent
    private static final Set<String> cancelled = ConcurrentHashMap.newKeySet();
    // pre-streamed (optimistic) audio by message id, complete once its end arrived
    private static final Map<String, ByteArrayOutputStream> received = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> prefetched = new ConcurrentHashMap<>();
    private static volatile int uploadAttempts = 1, downloadAttempts = 1, stream = AudioManager.STREAM_MUSIC;
    private static Playback playback;

    private static final class Upload { HttpURLConnection connection; volatile boolean cancelled; }
    private static final class Playback { String id; AudioTrack track; boolean paused, stopped; }

    static native void notify(String upcall, String messageId, int event);
    static native String signJwt();
    static native String serverUrl();

    //region Recorder

    static void startRecord(String id, String payload) {
        AudioRecord recorder;
        synchronized (lock) {
            if (captured != null) {
                notify(RECORDER, id, 203);
                return;
            }
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioRecord.getMinBufferSize(RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), CHUNK * 4));
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                recorder.release();
                stopPending = false;
                notify(RECORDER, id, 103);
                return;
            }
            captured = new ByteArrayOutputStream();
            capturing = !stopPending;
            stopPending = false;
        }
        recorder.startRecording();
        notify(RECORDER, id, 1);
        byte[] buffer = new byte[CHUNK];
        long clock = System.nanoTime();
        while (true) {
            synchronized (lock) {
                if (!capturing) break;
            }
            int read = recorder.read(buffer, 0, buffer.length);
            if (read <= 0) break;
            synchronized (lock) {
                captured.write(buffer, 0, read);
            }
            clock = pace(clock, read);
        }
        recorder.stop();
        recorder.release();
        byte[] audio;
        synchronized (lock) {
            audio = captured.toByteArray();
            capturedBytes = audio.length;
            captured = null;
            capturing = false;
            lock.notifyAll();
        }
        notify(RECORDER, id, 2);
        upload(id, payload, audio);
    }

    /** Ends the capture loop and returns the seconds of audio it captured. */
    static float stopRecord() {
        synchronized (lock) {
            if (captured == null) {
                // startRecord has not begun yet: it records nothing when it does
                stopPending = true;
                return 0;
            }
            capturing = false;
            while (captured != null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    return captured.size() / (float) BYTE_RATE;
                }
            }
            return capturedBytes / (float) BYTE_RATE;
        }
    }

    /** Each message gets its own AudioRecord, so no input is held between messages that could be reset. */
    static void resetRecorder() {
    }

    //endregion

    //region Upload

    static void uploadFailedMessage(String id, String payload) {
        byte[] audio = failed.remove(id);
        if (audio == null) {
            notify(UPLOAD, id, 303);
        } else {
            upload(id, payload, audio);
        }
    }

    static void cancelUpload(String id) {
        Upload upload = uploads.get(id);
        if (upload == null) {
            cancelled.add(id);
        } else {
            upload.cancelled = true;
            if (upload.connection != null) upload.connection.disconnect();
        }
    }

    static boolean isUploadingMessage(String id) {
        return uploads.containsKey(id);
    }

    static void discardFailedMessage(String id) {
        failed.remove(id);
    }

    static void setMaximumUploadAttempts(int attempts) {
        uploadAttempts = attempts;
    }

    private static void upload(String id, String payload, byte[] pcm) {
        if (cancelled.remove(id)) {
            failed.put(id, pcm);
            return;
        }
        Upload upload = new Upload();
        uploads.put(id, upload);
        notify(UPLOAD, id, 1);
        int code = 0;
        for (int attempt = 0; attempt < Math.max(uploadAttempts, 1) && !upload.cancelled && code != 3; attempt++) {
            code = send(id, payload, wave(pcm), upload);
        }
        uploads.remove(id);
        if (code != 3) failed.put(id, pcm);
        notify(UPLOAD, id, code != 3 && upload.cancelled ? 601 : code);
    }

    /** One POST of the signed trigger (payload: channel line, signed query, JSON); returns 3 or a failure code. */
    private static int send(String id, String payload, byte[] wave, Upload upload) {
        String[] lines = payload.split("\n", 3);
        String boundary = "voice" + id;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"message\"\r\n\r\n" + lines[2]
                    + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"audio\"; filename=\"" + id
                    + ".wav\"\r\nContent-Type: audio/wav\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(wave);
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + "apps/"
                    + WellaNorClient.getInstance().getConfiguration().appId + "/channels/"
                    + lines[0].substring("channel=".length()) + "/messages?" + lines[1]).openConnection();
            upload.connection = connection;
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "Bearer " + signJwt());
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // A fresh connection each time; a kept-alive one (a download's) may be to a server that has since gone away,
            // so the body is buffered (no streaming mode), which lets HttpURLConnection send it again on a fresh one.
            connection.setRequestProperty("Connection", "close");
            try {
                connection.connect();
            } catch (IOException unreachable) {
                return 601;
            }
            notify(UPLOAD, id, 2);
            try (OutputStream out = connection.getOutputStream()) {
                body.writeTo(out);
            }
            return connection.getResponseCode() == 200 ? 3 : 303;
        } catch (IOException e) {
            return 303;
        }
    }

    /** 16-bit mono PCM as a RIFF/WAVE file. */
    private static byte[] wave(byte[] pcm) {
        return ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(BYTE_RATE).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length).put(pcm).array();
    }

    //endregion

    //region Player

    static void startPlay(String id, String token) {
        Playback current = new Playback();
        current.id = id;
        synchronized (lock) {
            if (playback != null) playback.stopped = true;
            playback = current;
            lock.notifyAll();
        }
        notify(PLAYER, id, 8);
        byte[] audio = prefetched.get(id);
        int code = 0;
        for (int attempt = 0; attempt < Math.max(downloadAttempts, 1) && audio == null; attempt++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + "messages/" + id
                        + "/audio?token=" + URLEncoder.encode(token, "UTF-8")).openConnection();
                code = connection.getResponseCode();
                if (code == 200) audio = readAll(connection.getInputStream());
            } catch (IOException unreachable) {
                code = -1;
            }
        }
        if (audio == null) {
            finishPlay(current, code);
            return;
        }
        notify(PLAYER, id, 9);
        ByteBuffer wave = ByteBuffer.wrap(audio).order(ByteOrder.LITTLE_ENDIAN);
        int channels = wave.getShort(22), rate = wave.getInt(24), bits = wave.getShort(34), data = 12;
        while (data + 8 <= audio.length && wave.getInt(data) != 0x61746164) data += 8 + wave.getInt(data + 4); // "data"
        int mask = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int encoding = bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        AudioTrack track = new AudioTrack(stream, rate, mask, encoding,
                Math.max(AudioTrack.getMinBufferSize(rate, mask, encoding), CHUNK * 4), AudioTrack.MODE_STREAM);
        if (track.getState() != AudioTrack.STATE_INITIALIZED || data + 8 > audio.length) {
            track.release();
            finishPlay(current, 102);
            return;
        }
        synchronized (lock) {
            current.track = track;
        }
        track.play();
        notify(PLAYER, id, 1);
        int byteRate = rate * channels * bits / 8, end = Math.min(audio.length, data + 8 + wave.getInt(data + 4));
        long clock = System.nanoTime();
        for (int offset = data + 8; offset < end; ) {
            synchronized (lock) {
                while (current.paused && !current.stopped) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        current.stopped = true;
                    }
                }
                if (current.stopped) break;
            }
            int written = track.write(audio, offset, Math.min(byteRate / 50, end - offset));
            if (written <= 0) break;
            offset += written;
            clock = pace(clock, written * (long) BYTE_RATE / byteRate);
        }
        track.stop();
        track.release();
        finishPlay(current, 2);
    }

    private static void finishPlay(Playback current, int event) {
        synchronized (lock) {
            if (playback == current) playback = null;
        }
        notify(PLAYER, current.id, event);
    }

    static void pausePlay() {
        synchronized (lock) {
            if (playback == null || playback.track == null || playback.paused) return;
            playback.paused = true;
            playback.track.pause();
            notify(PLAYER, playback.id, 3);
        }
    }

    static void resumePlay() {
        synchronized (lock) {
            if (playback == null || !playback.paused) return;
            playback.paused = false;
            playback.track.play();
            lock.notifyAll();
            notify(PLAYER, playback.id, 4);
        }
    }

    /** The playback loop ends at its next chunk and reports finished. */
    static void stopPlay() {
        synchronized (lock) {
            if (playback != null) playback.stopped = true;
            lock.notifyAll();
        }
    }

    static void setAudioPlaybackStream(int streamType) {
        stream = streamType;
    }

    static void setMaximumDownloadAttempts(int attempts) {
        downloadAttempts = attempts;
    }

    //endregion

    //region Pre-streamed audio, kept for playback

    static void didStartReceivingOptimisticMessageData(String id) {
        received.put(id, new ByteArrayOutputStream());
    }

    static void didReceiveOptimisticMessageData(String id, byte[] data, int length) {
        ByteArrayOutputStream buffer = received.get(id);
        if (buffer != null) buffer.write(data, 0, length);
    }

    static void didFinishReceivingOptimisticMessageData(String id) {
        ByteArrayOutputStream buffer = received.remove(id);
        if (buffer != null) prefetched.put(id, buffer.toByteArray());
    }

    //endregion

    /**
     * The device's read and write block at the audio's pace; where they return at once (an emulated device) this
     * waits for the time the bytes take at BYTE_RATE, so durations stay real.
     */
    private static long pace(long clock, long bytes) {
        clock = Math.max(clock, System.nanoTime()) + bytes * 1_000_000_000L / BYTE_RATE;
        long ahead = (clock - System.nanoTime()) / 1_000_000;
        if (ahead > 0) {
            try {
                Thread.sleep(ahead);
            } catch (InterruptedException ignored) {
            }
        }
        return clock;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
