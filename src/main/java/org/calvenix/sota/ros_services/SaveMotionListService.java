/*
 * Runs a ROS service that takes a list of motions and overwrites a YAML file with them. onStart
 * registers the server under a name that includes the host name. Each request converts every
 * SotaMotion into a Motion, dumps the resulting MotionList as block-style YAML without its type
 * tags, and writes it to the file. isSuccess reports whether the write finished without an
 * IOException.
 */
package org.calvenix.sota.ros_services;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import jp.vstone.RobotLib.CRobotUtil;

import org.calvenix.sota.model.Motion;
import org.calvenix.sota.model.MotionList;
import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;
import org.ros.node.service.ServiceResponseBuilder;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.Tag;

import calvenix_sota_modules.SotaMotion;
import calvenix_sota_modules.SotaSaveMotionListRequest;
import calvenix_sota_modules.SotaSaveMotionListResponse;

public class SaveMotionListService extends AbstractNodeMain {

	private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/save_motion_list";

	@Override
	public GraphName getDefaultNodeName() {
		// The random suffix, between 0 and Integer.MAX_VALUE - 1, makes the node name differ
		// between runs, while the service name itself stays fixed.
		return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
	}

	@Override
	public void onStart(ConnectedNode connectedNode) {

		connectedNode.newServiceServer(serviceName, "calvenix_sota_modules/SotaSaveMotionList",
				new ServiceResponseBuilder<SotaSaveMotionListRequest, SotaSaveMotionListResponse>() {

					@Override
					public void build(SotaSaveMotionListRequest request, SotaSaveMotionListResponse response) {

						CRobotUtil.Log(serviceName, "Start " + serviceName);

						// Resolved against the working directory; an existing file is truncated,
						// and if ./motion is missing the write fails and isSuccess is false.
						String motionListFilePath = "./motion/sota_motion_list.yaml";
						List<SotaMotion> rosMotionList = request.getMotionList();
						MotionList motionList = new MotionList();
						// An empty request list still writes a MotionList, with an empty
						// motion_list.
						for (SotaMotion rosMotion : rosMotionList) {
							Motion motion = new Motion(rosMotion);
							motionList.getMotion_list().add(motion);
						}
						try (BufferedWriter writer = Files.newBufferedWriter(
								Paths.get(motionListFilePath), Charset.forName("UTF-8"))) {
							Yaml yaml = new Yaml();
							// Tagging the root as !!yaml and then deleting that line together with
							// the class tag leaves plain YAML, with no Java type names in the
							// file.
							String dumpText = yaml.dumpAs(motionList, Tag.YAML, DumperOptions.FlowStyle.BLOCK);
							// 無駄な物を削除
							dumpText = dumpText.replace("!!yaml" + System.lineSeparator(), "");
							dumpText = dumpText.replace("!!org.calvenix.sota.model.MotionList", "");
							writer.write(dumpText);
							response.setIsSuccess(true);
						} catch (IOException e) {
							e.printStackTrace();
							response.setIsSuccess(false);
						}
					}
				});
	}
}
