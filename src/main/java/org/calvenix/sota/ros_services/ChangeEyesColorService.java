/*
 * Exposes a ROS service that sets the robot's eye LEDs to a named color. Each request opens a
 * fresh robot connection, switches the servos on, and passes the color and speed to
 * SotaUtils.changeEyeColor. It then switches the servos off and reports success. A failed
 * connection reports failure without touching the robot.
 */
package org.calvenix.sota.ros_services;

import java.awt.Color;

import jp.vstone.RobotLib.CRobotMem;
import jp.vstone.RobotLib.CRobotUtil;
import jp.vstone.RobotLib.CSotaMotion;

import org.calvenix.sota.utils.SotaUtils;
import org.calvenix.sota.utils.StringToColorMap;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaChangeEyesColorRequest;
import calvenix_sota_modules.SotaChangeEyesColorResponse;

public class ChangeEyesColorService extends AbstractNodeMain {
    /**
     * The host name makes the service path unique per robot, so host "sota01" serves
     * "calvenix/sota/sota01/change_eyes_color".
     */
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/change_eyes_color";

    @Override
    public GraphName getDefaultNodeName() {
        // A random non-negative int is appended, so several launches of this node rarely share a
        // node name while the service name stays fixed.
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaChangeEyesColor",
                (SotaChangeEyesColorRequest request, SotaChangeEyesColorResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    int speed = request.getSpeed();
                    // Speeds below 1 are raised to 1, so 0 or -5 both become 1; larger values pass
                    // through unchanged.
                    if (speed < 1) {
                        speed = 1;
                    }
                    String colorName = request.getColorName();
                    CRobotMem mem = new CRobotMem();
                    CSotaMotion motion = new CSotaMotion(mem);
                    if (mem.Connect()) {
                        motion.InitRobot_Sota();
                        CRobotUtil.Log(serviceName, "Rev. " + mem.FirmwareRev.get());
                        CRobotUtil.Log(serviceName, "Servo On");
                        motion.ServoOn();
                        // A name missing from the map gives black rather than null.
                        Color color = StringToColorMap.colorMap.getOrDefault(colorName, Color.BLACK);
                        SotaUtils.changeEyeColor(serviceName, motion, color, speed);
                        CRobotUtil.Log(serviceName, "Servo Off");
                        motion.ServoOff();
                        response.setIsSuccess(true);
                    } else {
                        response.setIsSuccess(false);
                    }
                });
    }
}
