/*
 * Answers whether the power button was pressed. After connecting and turning the servos on, it
 * polls the button every 500 ms for up to the requested number of seconds, capped at 10. The
 * servos are turned off once polling ends, whether it ends by a press or by timeout.
 */
package org.calvenix.sota.ros_services;

import jp.vstone.RobotLib.CRobotMem;
import jp.vstone.RobotLib.CRobotUtil;
import jp.vstone.RobotLib.CSotaMotion;

import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaCheckPowerButtonPressRequest;
import calvenix_sota_modules.SotaCheckPowerButtonPressResponse;

/**
 * Service node that checks whether the power button is pressed within the requested seconds.
 */
public class CheckPowerButtonPressService extends AbstractNodeMain {
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/check_power_button_press";

    @Override
    public GraphName getDefaultNodeName() {
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaCheckPowerButtonPress",
                (SotaCheckPowerButtonPressRequest request, SotaCheckPowerButtonPressResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    int waitingTime = request.getWaitingTime();
                    // The cap limits the call to about 10 seconds of polling. Zero or a negative
                    // value skips polling entirely.
                    if (10 < waitingTime) {
                        waitingTime = 10;
                    }
                    CRobotMem mem = new CRobotMem();
                    CSotaMotion motion = new CSotaMotion(mem);
                    if (mem.Connect()) {
                        motion.InitRobot_Sota();
                        CRobotUtil.Log(serviceName, "Servo On");
                        motion.ServoOn();
                        // i counts milliseconds in 500 ms steps. With 3 seconds the button is
                        // checked at 0, 500, ..., 2500 ms, which is six checks.
                        for (int i = 0; i < waitingTime * 1000; i += 500) {
                            if (motion.isButton_Power()) {
                                response.setIsPressed(true);
                                break;
                            }
                            CRobotUtil.wait(500);
                        }
                        CRobotUtil.Log(serviceName, "Servo Off");
                        motion.ServoOff();
                    }
                });
    }
}
