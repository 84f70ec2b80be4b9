package org.calvenix.sota.model;

/**
 * One step of a motion: the pose to play and its time in seconds.
 */
public class MotionElement {
	private String pose_name;
	private int time;

	public String getPose_name() {
		return pose_name;
	}

	public void setPose_name(String pose_name) {
		this.pose_name = pose_name;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
