/*
 * Records audio from a capture line obtained through AudioSystem into a WAV file, using the sample
 * rate, bit depth and channel count from the device's mic config. run starts a watchdog thread,
 * opens the line while holding lineLock and then blocks in AudioSystem.write until the line is
 * stopped. stopRecording can be called by the observer, by the watchdog or by run's finally block.
 * It writes false to the device's variable 1, cancels the watchdog, and under the lock sets
 * stopRequested and stops and closes the line, which ends the write. Because of the lock and the
 * flag, a stop that comes before the line opens keeps run from opening it.
 */
package com.dranomex.weblogger.protocol.acousticinsight.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundRecorder extends Thread {

  private static final Logger logger = LoggerFactory.getLogger(SoundRecorder.class);

  // Recording parameters
  private File wavFile = null;
  private AudioFileFormat.Type fileType = AudioFileFormat.Type.WAVE;
  private TargetDataLine line;
  /**
   * Guards line and stopRequested, which the recording thread and the stopping threads both touch.
   */
  private final Object lineLock = new Object();
  private boolean stopRequested = false;
  private RecordingShutdownTask recordingAutoShutdownTask;
  private int devId;
  private AudioFormat audioFormat;

  /**
   * Watchdog that ends a recording once the configured maximum duration has passed.
   */
  public class RecordingShutdownTask extends Thread {

    private Integer millisTimeout;
    private SoundRecorder soundRecorder;
    /**
     * Checked after the sleep, so a cancel that arrives just as the timeout ends does not call
     * stopRecording.
     */
    private boolean manuallyInterrupted;

    public RecordingShutdownTask(SoundRecorder recorder, int millisTimeout) {
      super();
      this.soundRecorder = recorder;
      this.millisTimeout = millisTimeout;
      this.manuallyInterrupted = false;
    }

    public void stopShutdown() {
      logger.warn("Recording shutdown interrupted before end");
      this.manuallyInterrupted = true;
      interrupt();
    }

    @Override
    public void run() {
      try {
        Thread.sleep(millisTimeout);
        if (!manuallyInterrupted) {
          logger.warn("Recording timeout of " + millisTimeout + " ms is reached. Stopping recording...");
          soundRecorder.stopRecording();
        }
      } catch (InterruptedException e) {
        logger.warn("Recording countdown interrupted manually");
      }
    }
  }

  public SoundRecorder(Device dev, File file) {
    wavFile = file;
    this.devId = dev.getDeviceId();
    int sampleRate = dev.getConfig().getMicConfig().getSampleRate();
    int bitDepth = dev.getConfig().getMicConfig().getSampleSizeInBits();
    int channels = dev.getConfig().getMicConfig().getChannels();
    int maxRecordingTimeInSeconds = dev.getConfig().getMicConfig().getMaxRecSeconds();
    // Signed, big-endian PCM; for example 44100 Hz, 16 bits and 2 channels give 4-byte frames.
    audioFormat = new AudioFormat(sampleRate, bitDepth, channels, true, true);
    // Converts seconds to the watchdog's milliseconds, so 60 s becomes 60,000 ms.
    recordingAutoShutdownTask = new RecordingShutdownTask(this, maxRecordingTimeInSeconds * 1000);
  }

  @Override
  public void run() {
    AudioInputStream ais = null;
    try {
      DataLine.Info info = new DataLine.Info(TargetDataLine.class, audioFormat);
      // An unsupported line is only logged; getLine below then throws IllegalArgumentException,
      // which leads to the catch and finally blocks.
      if (info != null && !AudioSystem.isLineSupported(info)) {
        logger.error("Line not supported" + info.toString());
      }
      logger.warn("Start recording " + wavFile.getName() + "...");
      // Started before the line opens, so the timeout counts from here.
      recordingAutoShutdownTask.start();
      // Starts capturing and recording
      synchronized (lineLock) {
        // A stop came first; returning still runs finally and calls stopRecording again.
        if (stopRequested) {
          return;
        }
        line = (TargetDataLine) AudioSystem.getLine(info);
        line.open(audioFormat);
        line.start();
      }
      ais = new AudioInputStream(line);
      // Blocks while reading from the line until stopRecording stops and closes it, which ends the
      // stream and the file.
      AudioSystem.write(ais, fileType, wavFile);
    } catch (Exception ex) {
      logger.error(ex.getMessage());
    } finally {
      // Runs on every exit, so after an error the command variable is still reset and the watchdog
      // cancelled; after a normal stop this is a second call.
      this.stopRecording();
      try { if (ais != null) ais.close();} catch (IOException e1) { logger.error(e1.getMessage()); }
    }
  }

  public void stopRecording() {
    // Set recording variable to false
    WebLoggerRegistry.get(DataBuffer.class).setDataValue(GlobalIdUtil.createGlobalId(devId, 1), new Date(),
        new Date(), false, true);
    // Stops recording
    recordingAutoShutdownTask.stopShutdown();
    synchronized (lineLock) {
      stopRequested = true;
      if (line != null) {
        line.stop();
        line.close();
      }
    }
    logger.warn("Recording of file " + wavFile.getName() + " terminated");
  }

}
