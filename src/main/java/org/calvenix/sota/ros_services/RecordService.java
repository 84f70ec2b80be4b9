/*
 * Records to a file. It passes the requested file name, joined to the record folder, and the
 * requested recording time to SotaUtils.record, and answers with that call's boolean.
 */
package org.calvenix.sota.ros_services;

import jp.vstone.RobotLib.CRobotUtil;

import org.calvenix.sota.utils.SotaConstants;
import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaRecordRequest;
import calvenix_sota_modules.SotaRecordResponse;

/**
 * Service node that records the microphone.
 */
public class RecordService extends AbstractNodeMain {
    /**
     * The host name in the path keeps each robot's record service separate.
     */
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/record";

    @Override
    public GraphName getDefaultNodeName() {
        // The random suffix keeps apart the node names of instances on one host.
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaRecord",
                (SotaRecordRequest request, SotaRecordResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    response.setIsSuccess(SotaUtils.record(serviceName,
                            SotaConstants.RECORD_DIR + request.getRecordFileName(), request.getRecordingTime()));
                });
    }
}
