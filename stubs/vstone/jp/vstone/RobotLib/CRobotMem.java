// Stand-in for the robot SDK's CRobotMem (a device): the connection always succeeds.
package jp.vstone.RobotLib;

public class CRobotMem {
	public final java.util.function.Supplier<String> FirmwareRev = () -> "stand-in";

	public boolean Connect() { return true; }
}
