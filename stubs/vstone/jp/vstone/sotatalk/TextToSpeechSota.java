// Stand-in for the robot SDK's TextToSpeechSota (a device): a short silent WAV in place of the voice.
package jp.vstone.sotatalk;

import java.io.*;
import jp.vstone.RobotLib.CRecordMic;

public class TextToSpeechSota {
	public static String getTTSFile(String text) {
		try {
			String p = File.createTempFile("tts", ".wav").getPath();
			CRecordMic.writeSilence(p, 500);
			return p;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
