/* Stand-in for the maker's network syslog device: changes a Unix device's syslog forwarding over SSH (written from its callers in this project). */
package com.zoho.za.ns.syslog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A Unix device reached over SSH with the system's ssh client. A password, when given, is handed
 * to ssh through SSH_ASKPASS; without one, ssh uses the keys of the user running the server.
 */
public class SyslogDevice {

	private static final Logger LOGGER = Logger.getLogger(SyslogDevice.class.getName());
	private static final long COMMAND_TIMEOUT_SECONDS = 60;

	private final String deviceName;
	private final String userName;
	private final String password;
	private final Integer sshPort;
	private File askPass;
	private boolean connected;

	public SyslogDevice(String deviceName, String userName, String password, Integer sshPort) {
		this.deviceName = deviceName;
		this.userName = userName;
		this.password = password;
		this.sshPort = sshPort;
	}

	/**
	 * Logs in to the device once to check that it is reachable with the credentials.
	 */
	public boolean connect() {
		try {
			if (password != null && !password.isEmpty()) {
				askPass = File.createTempFile("syslog-device-askpass", ".sh");
				Files.write(askPass.toPath(), "#!/bin/sh\nprintf '%s\\n' \"$SYSLOG_DEVICE_PASSWORD\"\n".getBytes(StandardCharsets.UTF_8));
				Files.setPosixFilePermissions(askPass.toPath(), PosixFilePermissions.fromString("rwx------"));
			}
			connected = run("true");
		} catch (IOException e) {
			LOGGER.log(Level.INFO, "Cannot connect to " + deviceName, e);
			connected = false;
		}
		if (!connected) {
			disconnect();
		}
		return connected;
	}

	/**
	 * Removes the lines that forward the device's syslog to hostAddress:syslogPort from its syslog
	 * configuration files and makes the syslog daemon read them again.
	 */
	public boolean disableLogForward(String hostAddress, Integer syslogPort) {
		if (!connected || hostAddress == null || !hostAddress.matches("[0-9A-Fa-f.:]+")) {
			return false;
		}
		String target = "@@\\{0,1\\}\\[\\{0,1\\}" + hostAddress.replace(".", "\\.") + "\\]\\{0,1\\}" + (syslogPort != null ? ":" + syslogPort : "");
		String command = "for f in /etc/syslog.conf /etc/rsyslog.conf /etc/rsyslog.d/*.conf; do "
				+ "[ -f \"$f\" ] && sed -i '/" + target + "[[:space:]]*$/d' \"$f\"; done; "
				+ "(systemctl restart rsyslog || service rsyslog restart || service syslog restart || pkill -HUP -x syslogd) >/dev/null 2>&1";
		return run(command);
	}

	public void disconnect() {
		connected = false;
		if (askPass != null) {
			askPass.delete();
			askPass = null;
		}
	}

	private boolean run(String remoteCommand) {
		// A name starting with "-" would be read by ssh as an option.
		if (deviceName == null || deviceName.startsWith("-") || (userName != null && userName.startsWith("-"))) {
			return false;
		}
		List<String> command = new ArrayList<>();
		command.add("ssh");
		command.add("-o");
		command.add("StrictHostKeyChecking=accept-new");
		command.add("-o");
		command.add("ConnectTimeout=15");
		command.add("-o");
		command.add("NumberOfPasswordPrompts=1");
		if (askPass == null) {
			command.add("-o");
			command.add("BatchMode=yes");
		}
		if (sshPort != null) {
			command.add("-p");
			command.add(String.valueOf(sshPort));
		}
		command.add((userName != null && !userName.isEmpty()) ? userName + "@" + deviceName : deviceName);
		command.add(remoteCommand);
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
		if (askPass != null) {
			builder.environment().put("SSH_ASKPASS", askPass.getAbsolutePath());
			builder.environment().put("SSH_ASKPASS_REQUIRE", "force");
			builder.environment().put("DISPLAY", ":0");
			builder.environment().put("SYSLOG_DEVICE_PASSWORD", password);
		}
		try {
			Process process = builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
			if (!process.waitFor(COMMAND_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				process.destroyForcibly();
				return false;
			}
			return process.exitValue() == 0;
		} catch (IOException e) {
			LOGGER.log(Level.INFO, "ssh to " + deviceName + " failed", e);
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
