// Stand-in for the robot SDK's CRobotUtil (a device): log lines and waits.
package jp.vstone.RobotLib;

public class CRobotUtil {
	public static void Log(String tag, String text) { System.out.println("[" + tag + "] " + text); }

	public static void wait(int ms) {
		try { Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
	}
}
