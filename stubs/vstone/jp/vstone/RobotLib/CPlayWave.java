// Stand-in for the robot SDK's CPlayWave (a device): prints what it would play.
package jp.vstone.RobotLib;

public class CPlayWave {
	public static void PlayWave(String path) { System.out.println("PlayWave " + path); }
}
