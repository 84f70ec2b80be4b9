// Stand-in for the robot SDK's CRobotPose (a device): servo ids, positions and LED colours to play.
package jp.vstone.RobotLib;

import java.awt.Color;

public class CRobotPose {
	Byte[] ids;
	Short[] pos;
	Color[] led;

	public void SetPose(Byte[] ids, Short[] pos) { this.ids = ids; this.pos = pos; }
	public void setLED_Sota(Color l, Color r, int mouth, Color power) { led = new Color[] {l, r, power}; }
}
