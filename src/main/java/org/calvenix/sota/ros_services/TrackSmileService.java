/*
 * Offers a ROS service that switches the robot's servos on, starts camera face tracking with smile
 * detection, and polls the detection result every 500 ms until a smile is seen or the requested
 * seconds run out. It then stops tracking and switches the servos off. Each call builds its own
 * memory, motion and camera objects, so calls share nothing but the service name.
 */
package org.calvenix.sota.ros_services;

import jp.vstone.RobotLib.CRobotMem;
import jp.vstone.RobotLib.CRobotUtil;
import jp.vstone.RobotLib.CSotaMotion;
import jp.vstone.camera.CRoboCamera;

import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaTrackSmileRequest;
import calvenix_sota_modules.SotaTrackSmileResponse;

/**
 * Service node that checks whether a smile is seen within the requested seconds.
 */
public class TrackSmileService extends AbstractNodeMain {
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/track_smile";

    @Override
    public GraphName getDefaultNodeName() {
        // Appends a random number from 0 to Integer.MAX_VALUE - 1 so that two processes on one
        // host register different node names, while the service name stays fixed.
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaTrackSmile",
                (SotaTrackSmileRequest request, SotaTrackSmileResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    int trackingTime = request.getTrackingTime();
                    // Waits are capped at 10 seconds; a zero or negative time skips the polling
                    // loop, so the answer keeps the response's default is_success.
                    if (10 < trackingTime) {
                        trackingTime = 10;
                    }
                    CRobotMem mem = new CRobotMem();
                    CSotaMotion motion = new CSotaMotion(mem);
                    CRoboCamera cam = new CRoboCamera("/dev/video0", motion);
                    // When the robot memory connection fails, nothing is started and the answer is
                    // false.
                    if (mem.Connect()) {
                        motion.InitRobot_Sota();
                        CRobotUtil.Log(serviceName, "Servo On");
                        motion.ServoOn();
                        cam.setEnableFaceSearch(true);
                        cam.setEnableSmileDetect(true);
                        cam.StartFaceTraking();
                        // Counts elapsed milliseconds in 500 ms steps: for a tracking time of 3,
                        // checks run at 0, 500 … 2500 ms (six checks), with a 500 ms wait after
                        // each miss.
                        for (int i = 0; i < trackingTime * 1000; i += 500) {
                            if (cam.getDetectResult().isSmile()) {
                                response.setIsSuccess(true);
                                break;
                            }
                            CRobotUtil.wait(500);
                        }
                        // Tracking stops and the servos go off on both the smile path and the
                        // timeout path, because break only leaves the loop.
                        cam.StopFaceTraking();
                        CRobotUtil.Log(serviceName, "Servo Off");
                        motion.ServoOff();
                    } else {
                        response.setIsSuccess(false);
                    }
                });
    }
}
