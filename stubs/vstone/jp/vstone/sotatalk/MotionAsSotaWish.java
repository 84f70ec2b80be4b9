// Stand-in for the robot SDK's MotionAsSotaWish (a device): prints what it would say and play.
package jp.vstone.sotatalk;

import java.awt.Color;
import jp.vstone.RobotLib.CSotaMotion;

public class MotionAsSotaWish {
	public MotionAsSotaWish(CSotaMotion motion) {}
	public void setLEDColorMot(Color c) { System.out.println("LED colour " + c); }
	public void SayFile(String path, String motionName) { System.out.println("SayFile " + path + " with motion " + motionName); }
}
