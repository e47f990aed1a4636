package ucux.app.hxchat;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to an AMR file and, while recording, sends the volume as a level 0..13
 * (the message's what) to the handler ten times a second.
 */
public class MediaRecorderUtil {
    private static final int MAX_LEVEL = 13;

    private final Handler micHandler;
    private MediaRecorder recorder;
    private File file;
    private volatile boolean isRecording;

    public MediaRecorderUtil(Handler micHandler) {
        this.micHandler = micHandler;
    }

    public String startRecording(Context context, String dirPath, String fileName) throws IOException {
        discardRecording();
        File dir = new File(dirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("无法创建目录：" + dirPath);
        file = new File(dir, fileName);
        if (!file.exists() && !file.createNewFile()) throw new IOException("无法创建文件：" + file);
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(8000);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            discardRecording();
            throw e;
        }
        isRecording = true;
        final MediaRecorder current = recorder;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRecording && current == recorder) {
                    micHandler.sendEmptyMessage(level(current));
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
        return file.getAbsolutePath();
    }

    private static int level(MediaRecorder recorder) {
        try {
            return Math.min(MAX_LEVEL, recorder.getMaxAmplitude() * (MAX_LEVEL + 1) / 32768);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Stops and frees the recorder. The file stays; the caller keeps or deletes it. */
    public void discardRecording() {
        isRecording = false;
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
            // stop() throws when nothing was recorded yet
        }
        recorder.release();
        recorder = null;
    }

    /** The last recording's file; throws when it was never made or is gone. */
    public String getVoiceFilePath() {
        if (file == null || !file.exists()) throw new IllegalStateException("录音文件不存在");
        return file.getAbsolutePath();
    }
}
