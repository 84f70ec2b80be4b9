// Stand-in for the robot SDK's CSotaMotion (a device): one shared in-memory robot.
package jp.vstone.RobotLib;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;

public class CSotaMotion {
	public static final byte SV_BODY_Y = 1, SV_L_SHOULDER = 2, SV_L_ELBOW = 3, SV_R_SHOULDER = 4, SV_R_ELBOW = 5, SV_HEAD_Y = 6, SV_HEAD_P = 7, SV_HEAD_R = 8;
	static final Short[] pos = {0, 0, 0, 0, 0, 0, 0, 0};
	static Color[] led = {Color.BLACK, Color.BLACK, Color.BLACK};

	public CSotaMotion(CRobotMem mem) {}
	public void InitRobot_Sota() {}
	public void ServoOn() {}
	public void ServoOff() {}
	public void waitEndinterpAll() {}
	public Byte[] getDefaultIDs() { return new Byte[] {1, 2, 3, 4, 5, 6, 7, 8}; }
	public Short[] getReadpos() { synchronized (pos) { return pos.clone(); } }

	public CRobotPose getReadPose() {
		CRobotPose p = new CRobotPose();
		p.SetPose(getDefaultIDs(), getReadpos());
		return p;
	}

	/**
	 * Here ms is only printed: the positions change at once, so waitEndinterpAll has nothing to
	 * wait for.
	 */
	public void play(CRobotPose p, int ms) {
		synchronized (pos) {
			for (int i = 0; p.pos != null && i < p.pos.length; i++) pos[p.ids[i] - 1] = p.pos[i];
			if (p.led != null) led = p.led;
			System.out.println("play " + ms + " ms: " + Arrays.toString(pos) + " " + Arrays.toString(led));
		}
	}

	public boolean isButton_Power() { return new File("standin/power_button").exists(); }
}
