/*
 * Holds the ROS master host and port plus two Watson API keys, filled by SnakeYAML from a UTF-8
 * YAML file through loadConfig. SnakeYAML maps each top-level YAML key onto the matching JavaBean
 * setter, so the file's keys must be spelled exactly like these underscored property names.
 * Callers get a populated instance or the process ends.
 */
package org.calvenix.sota;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.yaml.snakeyaml.Yaml;

public class Config {
	private String ros_master_hostname;
	private int ros_master_port_number;
	private String watson_speech_to_text_api_key;
	private String watson_text_to_speech_api_key;

	/**
	 * Reads the file at pathName and binds it to a new Config; callers such as ServiceServerMain
	 * validate the fields afterwards, because keys absent from the file are left at their
	 * defaults.
	 */
	public static Config loadConfig(String pathName) {

		// テストモード用
		if (ServiceServerMain.isTestMode) {
			// In test mode the argument is ignored and this path is read instead, resolved against
			// the working directory.
			pathName = "./calvenix_config.yaml";
		}

		Config config = null;
		Yaml yaml = new Yaml();

		try (Reader reader = Files.newBufferedReader(Paths.get(pathName), Charset.forName("UTF-8"))) {
			// loadAs creates the object through the no-arg constructor and setters, so a missing
			// port key leaves 0 and a missing string key leaves null.
			config = yaml.loadAs(reader, Config.class);
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("Failed to load config file.");
			// Exiting here means a failed read never hands a null Config back to the caller.
			System.exit(-1);
		}
		return config;
	}

	/**
	 * @return ros_master_hostname
	 */
	public String getRos_master_hostname() {
		return ros_master_hostname;
	}

	/**
	 * @param ros_master_hostname セットする ros_master_hostname
	 */
	public void setRos_master_hostname(String ros_master_hostname) {
		this.ros_master_hostname = ros_master_hostname;
	}

	/**
	 * @return ros_master_port_number
	 */
	public int getRos_master_port_number() {
		return ros_master_port_number;
	}

	/**
	 * @param ros_master_port_number セットする ros_master_port_number
	 */
	public void setRos_master_port_number(int ros_master_port_number) {
		this.ros_master_port_number = ros_master_port_number;
	}

	/**
	 * @return watson_speech_to_text_api_key
	 */
	public String getWatson_speech_to_text_api_key() {
		return watson_speech_to_text_api_key;
	}

	/**
	 * @param watson_speech_to_text_api_key セットする watson_speech_to_text_api_key
	 */
	public void setWatson_speech_to_text_api_key(String watson_speech_to_text_api_key) {
		this.watson_speech_to_text_api_key = watson_speech_to_text_api_key;
	}

	/**
	 * @return watson_text_to_speech_api_key
	 */
	public String getWatson_text_to_speech_api_key() {
		return watson_text_to_speech_api_key;
	}

	/**
	 * @param watson_text_to_speech_api_key セットする watson_text_to_speech_api_key
	 */
	public void setWatson_text_to_speech_api_key(String watson_text_to_speech_api_key) {
		this.watson_text_to_speech_api_key = watson_text_to_speech_api_key;
	}

}
