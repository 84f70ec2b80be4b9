// Stand-in for the robot SDK's CRoboCamera (a device): blank pictures, detections from standin/ files.
package jp.vstone.camera;

import java.awt.image.BufferedImage;
import java.io.*;
import javax.imageio.ImageIO;
import jp.vstone.RobotLib.CSotaMotion;

public class CRoboCamera {
	public CRoboCamera(String device, CSotaMotion motion) {}
	public void setEnableFaceSearch(boolean on) {}
	public void setEnableSmileDetect(boolean on) {}
	public void StartFaceTraking() {}
	public void StopFaceTraking() {}
	public FaceDetectResult getDetectResult() { return new FaceDetectResult(); }

	public boolean StillPictureCapture(String path) {
		try {
			return ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
