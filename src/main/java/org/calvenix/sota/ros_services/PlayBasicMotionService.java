/*
 * Plays a stored motion by name. The motion is looked up in the map from SotaUtils.loadMotionMap.
 * If it is found and the robot connects, the servos are turned on, the motion plays through
 * SotaUtils.playMotion, and the servos are turned off.
 */
package org.calvenix.sota.ros_services;

import jp.vstone.RobotLib.CRobotMem;
import jp.vstone.RobotLib.CRobotUtil;
import jp.vstone.RobotLib.CSotaMotion;

import org.calvenix.sota.model.Motion;
import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaPlayBasicMotionRequest;
import calvenix_sota_modules.SotaPlayBasicMotionResponse;

/**
 * Service node that plays a motion of the motion list, without sound.
 */
public class PlayBasicMotionService extends AbstractNodeMain {
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/play_basic_motion";

    @Override
    public GraphName getDefaultNodeName() {
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaPlayBasicMotion",
                (SotaPlayBasicMotionRequest request, SotaPlayBasicMotionResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    // loadMotionMap builds the map again on every request. A name that is not in
                    // it gives null.
                    Motion customMotion = SotaUtils.loadMotionMap().get(request.getMotionName());
                    CRobotMem mem = new CRobotMem();
                    CSotaMotion motion = new CSotaMotion(mem);
                    // The null check comes first, so for an unknown motion no connection is tried
                    // and the call fails.
                    if (customMotion != null && mem.Connect()) {
                        motion.InitRobot_Sota();
                        CRobotUtil.Log(serviceName, "Servo On");
                        motion.ServoOn();
                        // playMotion receives the motion object already initialized and turned on,
                        // so the whole motion runs between ServoOn and ServoOff.
                        SotaUtils.playMotion(motion, customMotion);
                        CRobotUtil.Log(serviceName, "Servo Off");
                        motion.ServoOff();
                        response.setIsSuccess(true);
                    } else {
                        response.setIsSuccess(false);
                    }
                });
    }
}
