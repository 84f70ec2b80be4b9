/*
 * Exposes a ROS service that looks for a face with the robot's camera for a requested number of
 * seconds, capped at 10. After connecting it switches the servos on, enables face search and
 * tracking, and polls the detection result every 500 ms. Success is set as soon as a face is seen.
 * Tracking is stopped and the servos switched off when the loop ends, and a failed connection
 * reports false.
 */
package org.calvenix.sota.ros_services;

import jp.vstone.RobotLib.CRobotMem;
import jp.vstone.RobotLib.CRobotUtil;
import jp.vstone.RobotLib.CSotaMotion;
import jp.vstone.camera.CRoboCamera;
import jp.vstone.camera.FaceDetectResult;

import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaTrackFaceRequest;
import calvenix_sota_modules.SotaTrackFaceResponse;

public class TrackFaceService extends AbstractNodeMain {
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/track_face";

    @Override
    public GraphName getDefaultNodeName() {
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaTrackFace",
                (SotaTrackFaceRequest request, SotaTrackFaceResponse response) -> {
                    int trackingTime = request.getTrackingTime();
                    // Values above 10 are lowered to 10, so 25 becomes 10; zero or negative values
                    // are kept and lead to no polling at all.
                    if (10 < trackingTime) {
                        trackingTime = 10;
                    }
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    CRobotMem mem = new CRobotMem();
                    CSotaMotion motion = new CSotaMotion(mem);
                    // The camera is built before the connection check, on /dev/video0 and bound to
                    // this motion object.
                    CRoboCamera cam = new CRoboCamera("/dev/video0", motion);  // Init Camera
                    if (mem.Connect()) {
                        motion.InitRobot_Sota();
                        CRobotUtil.Log(serviceName, "Rev. " + mem.FirmwareRev.get());
                        CRobotUtil.Log(serviceName, "Servo On");
                        motion.ServoOn();
                        cam.setEnableFaceSearch(true);
                        cam.StartFaceTraking();
                        // i counts milliseconds in 500 ms steps: a tracking time of 3 gives 6
                        // polls about half a second apart, and 10 gives 20.
                        for (int i = 0; i < trackingTime * 1000; i += 500) {
                            FaceDetectResult result = cam.getDetectResult();
                            if (result.isDetect()) {
                                CRobotUtil.Log(serviceName, "Detect Face");
                                cam.StopFaceTraking();
                                response.setIsSuccess(true);
                                break;
                            } else {
                                CRobotUtil.Log(serviceName, "Could not detect face");
                            }
                            CRobotUtil.wait(500);
                        }
                        cam.StopFaceTraking();
                        CRobotUtil.Log(serviceName, "Servo Off");
                        motion.ServoOff();
                    } else {
                        response.setIsSuccess(false);
                    }
                });
    }
}
