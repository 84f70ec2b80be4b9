/*
 * Keeps a motion as named poses and an ordered list of steps that refer to poses by name, each
 * with a time, and can copy both out of a ROS SotaMotion message. The getters return the live
 * lists, so callers change the motion in place.
 */
package org.calvenix.sota.model;

import java.util.ArrayList;
import java.util.List;

import calvenix_sota_modules.SotaMotion;
import calvenix_sota_modules.SotaMotionElement;
import calvenix_sota_modules.SotaPose;

/**
 * A named motion: its poses and the order and time in seconds in which they are played.
 */
public class Motion {
	private String name;
	private List<Pose> pose_list = new ArrayList<>();
	private List<MotionElement> element_list = new ArrayList<>();

	public Motion() {
	}

	/**
	 * Copies the message item by item and keeps the pose order and step order of the message.
	 */
	public Motion(SotaMotion rosMotion) {
		name = rosMotion.getName();
		for (SotaPose rosPose : rosMotion.getPoseList()) {
			Pose pose = new Pose();
			pose.setName(rosPose.getName());
			// Each short is boxed into the pose's own list, which is reached through its getter.
			for (short position : rosPose.getPose()) {
				pose.getPose().add(position);
			}
			pose_list.add(pose);
		}
		for (SotaMotionElement rosElement : rosMotion.getElementList()) {
			MotionElement element = new MotionElement();
			element.setPose_name(rosElement.getPoseName());
			element.setTime(rosElement.getTime());
			element_list.add(element);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Pose> getPose_list() {
		return pose_list;
	}

	public void setPose_list(List<Pose> pose_list) {
		this.pose_list = pose_list;
	}

	public List<MotionElement> getElement_list() {
		return element_list;
	}

	public void setElement_list(List<MotionElement> element_list) {
		this.element_list = element_list;
	}
}
