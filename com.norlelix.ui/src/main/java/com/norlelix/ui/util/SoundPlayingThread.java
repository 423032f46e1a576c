/*
 * Plays one audio resource from a URL on its own thread. run opens an AudioInputStream and then a
 * SourceDataLine in the stream's format. It sets the line's pan from the current position if the
 * line supports that, then copies the stream to the line in large chunks until end of stream. Each
 * failure is logged through processThrowable, which reports each distinct exception class and
 * message pair at most once across all instances, and the early exits close the stream.
 */
package com.norlelix.ui.util;

import com.norlelix.util.FinallyClose;
import com.norlelix.util.LogUtil;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Thread responsible for sound actual playing. Instead of using Clip class provided by Java API,
 * SourceDataLine resource is operated directly, providing possibility to set balance
 * to use in headphones.
 */
public class SoundPlayingThread extends Thread {

    enum Position {LEFT, RIGHT, NORMAL};

    // map containing data about reported exception to prevent large log files
    private static Map<Class, Set<String>> ourReportedExceptions = new HashMap<>();

    private URL url;

    private Position currentPosition;

    /**
     * Bytes read from the stream on each loop pass: 524288 is 512 KiB.
     */
    private final int EXTERNAL_BUFFER_SIZE = 524288;

    public SoundPlayingThread(URL url) {
        this.url = url;
        currentPosition = Position.NORMAL;

        // Exceptions escaping run go through the same once-per-message reporting.
        setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                processThrowable(e, "Uncaught exception in a sound playing thread");
            }
        });
    }

    private void processThrowable(Throwable e, String exceptionTitle) {
        // The static map is keyed by exception class, then by message, so a repeated failure, such
        // as the same unavailable line on every sound, is logged only the first time.
        Set<String> messagesSet = ourReportedExceptions.get(e.getClass());
        if (messagesSet == null) {
            messagesSet = new HashSet<>();
            ourReportedExceptions.put(e.getClass(), messagesSet);
        }
        if (!messagesSet.contains(e.getMessage())) {
            messagesSet.add(e.getMessage());

            LogUtil.error((exceptionTitle == null) ? "Error playing sound" : exceptionTitle, e);
        }
    }

    @Override
    public void run() {
        AudioInputStream audioInputStream = null;

        try {
            audioInputStream = AudioSystem.getAudioInputStream(url);
        }
        catch (UnsupportedAudioFileException e) {
            processThrowable(e, null);
            return;
        }
        catch (IOException e) {
            processThrowable(e, null);
            return;
        }
        AudioFormat format = audioInputStream.getFormat();

        SourceDataLine audioLine = null;
        DataLine.Info dataLineInfo = new DataLine.Info(SourceDataLine.class, format);

        try {
            audioLine = (SourceDataLine)AudioSystem.getLine(dataLineInfo);
            audioLine.open(format);
        }
        catch (LineUnavailableException e) {
            processThrowable(e, null);
            FinallyClose.safeClose(audioInputStream);
            return;
        } catch (Exception e) {
            processThrowable(e, null);
            FinallyClose.safeClose(audioInputStream);
            return;
        }

        // NORMAL and an unsupported PAN control both leave the line's default balance; 1.0 pans
        // fully right and -1.0 fully left.
        if (audioLine.isControlSupported(FloatControl.Type.PAN)) {
            FloatControl pan = (FloatControl) audioLine.getControl(FloatControl.Type.PAN);
            if (currentPosition == Position.RIGHT) {
                pan.setValue(1.0f);
            }
            else if (currentPosition == Position.LEFT) {
                pan.setValue(-1.0f);
            }
        }

        audioLine.start();
        int nBytesRead = 0;
        byte[] abData = new byte[EXTERNAL_BUFFER_SIZE];
        try {
            // read returns -1 only at end of stream; write blocks until the line has taken the
            // bytes, which paces the loop to playback.
            while (nBytesRead != -1) {
                nBytesRead = audioInputStream.read(abData, 0, abData.length);
                if (nBytesRead >= 0) {
                    audioLine.write(abData, 0, nBytesRead);
                }
            }
        }
        catch (IOException e) {
            processThrowable(e, null);
        }
        finally {
            // drain waits until the queued audio has played, so close does not cut off the end of
            // the sound.
            audioLine.drain();
            audioLine.close();
            FinallyClose.safeClose(audioInputStream);
        }
    }
}
