/*
 * Reads the current servo positions. It connects, turns the servos on, copies each read position
 * into a primitive short array for the response and turns the servos off. Success is reported only
 * when the connection was made.
 */
package org.calvenix.sota.ros_services;

import jp.vstone.RobotLib.CRobotMem;
import jp.vstone.RobotLib.CRobotUtil;
import jp.vstone.RobotLib.CSotaMotion;

import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaGetPoseRequest;
import calvenix_sota_modules.SotaGetPoseResponse;

/**
 * Service node that answers the current servo positions.
 */
public class GetPoseService extends AbstractNodeMain {
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/get_pose";

    @Override
    public GraphName getDefaultNodeName() {
        // The random suffix keeps node names distinct.
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaGetPose",
                (SotaGetPoseRequest request, SotaGetPoseResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    CRobotMem mem = new CRobotMem();
                    CSotaMotion motion = new CSotaMotion(mem);
                    if (mem.Connect()) {
                        motion.InitRobot_Sota();
                        CRobotUtil.Log(serviceName, "Servo On");
                        // Positions are read only after InitRobot_Sota and ServoOn, the same order
                        // the other hardware services here follow.
                        motion.ServoOn();
                        // getReadpos gives boxed Shorts, but the response takes a short array, so
                        // each value is unboxed one at a time in the order read.
                        Short[] readpos = motion.getReadpos();
                        short[] pose = new short[readpos.length];
                        for (int i = 0; i < pose.length; i++) {
                            pose[i] = readpos[i];
                        }
                        response.setPose(pose);
                        CRobotUtil.Log(serviceName, "Servo Off");
                        motion.ServoOff();
                        response.setIsSuccess(true);
                    } else {
                        response.setIsSuccess(false);
                    }
                });
    }
}
