// Stand-in for the robot SDK's FaceDetectResult (a device): sees what the standin/face and standin/smile files say.
package jp.vstone.camera;

import java.io.File;

public class FaceDetectResult {
	public boolean isDetect() { return new File("standin/face").exists(); }
	public boolean isSmile() { return new File("standin/smile").exists(); }
}
