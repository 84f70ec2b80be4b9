// Stand-in for the robot SDK's CRecordMic (a device): records silence as a 16 kHz 16-bit mono WAV.
package jp.vstone.RobotLib;

import java.io.*;
import javax.sound.sampled.*;

public class CRecordMic {
	public void startRecording(String path, int ms) {
		try { writeSilence(path, ms); } catch (IOException e) { e.printStackTrace(); }
	}
	public void waitend() {}

	public static void writeSilence(String path, int ms) throws IOException {
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[32 * ms]), new AudioFormat(16000, 16, 1, true, false), 16 * ms), AudioFileFormat.Type.WAVE, new File(path));
	}
}
