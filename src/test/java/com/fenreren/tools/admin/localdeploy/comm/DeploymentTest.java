/*
 * Tests deploying an application end to end. An Ant task writes the command to one file and reads
 * the answer from another. The command-line product talks to a socket target. Option parsing
 * refuses bad input. Before each test, a temporary directory gets a three-byte application and a
 * PKCS12 keystore holding one RSA key with its self-signed certificate.
 */
package com.fenreren.tools.admin.localdeploy.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenreren.tools.admin.localdeploy.comm.ant.CommDeploymentTask;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import common.OptionException;
import device.TargetStub;
import sun.security.tools.keytool.CertAndKeyGen;
import sun.security.x509.X500Name;

class DeploymentTest {

	@TempDir
	Path dir;

	/**
	 * Writes the application file and a PKCS12 keystore of empty password.
	 */
	@BeforeEach
	void writeApplicationAndKeystore() throws Exception {
		Files.write(this.dir.resolve("app.bin"), new byte[] { 1, 2, 3 });
		final CertAndKeyGen keys = new CertAndKeyGen("RSA", "SHA256withRSA");
		keys.generate(2048);
		final KeyStore keystore = KeyStore.getInstance("PKCS12");
		// Loading with null starts an empty keystore, which KeyStore needs before any entry can be
		// set.
		keystore.load(null, null);
		// The key and the store use an empty password, the one the deployment product loads them
		// with.
		keystore.setKeyEntry("deployer", keys.getPrivateKey(), new char[0],
				new Certificate[] { keys.getSelfCertificate(new X500Name("CN=test"), 3600) });
		try (OutputStream os = Files.newOutputStream(this.dir.resolve("keystore.p12"))) {
			keystore.store(os, new char[0]);
		}
	}

	@Test
	void antTaskDeploysOverFiles() throws Exception {
		// The url makes answer.bin the input the answer is read from and command.bin the output
		// the command is written to. The errortaskcontainer nested in the contained target lets it
		// finish despite errors.
		final Path build = Files.writeString(this.dir.resolve("build.xml"), "<project>"
				+ "<taskdef name='commdeploy' classname='" + CommDeploymentTask.class.getName() + "'/>"
				+ "<presetdef name='deploy'><commdeploy applicationFile='${dir}/app.bin' applicationName='app'"
				+ " applicationVersion='1.0' keystorePath='${dir}/keystore.p12' timeout='5000'"
				+ " url='com.fenreren.io.file.FileConnection:file,${dir}/answer.bin,${dir}/command.bin'/></presetdef>"
				+ "<target name='deploy'><deploy/></target>"
				+ "<target name='contained'><deploy><errortaskcontainer/></deploy></target></project>");
		final Project project = new Project();
		project.init();
		project.setUserProperty("dir", this.dir.toString());
		ProjectHelper.configureProject(project, build.toFile());
		// The output file exists before the run, as the file connection test also arranges.
		Files.createFile(this.dir.resolve("command.bin"));

		Files.write(this.dir.resolve("answer.bin"), new byte[] { 0 });
		project.executeTarget("deploy");
		// Answer 0 is success, and the written file holds a command whose signature verifies.
		assertNotNull(TargetStub.read(Files.newInputStream(this.dir.resolve("command.bin"))));

		Files.write(this.dir.resolve("answer.bin"), new byte[] { 1 });
		// Answer 1 makes the deploy target fail with this message.
		assertEquals("Terminated with errors",
				assertThrows(BuildException.class, () -> project.executeTarget("deploy")).getMessage());
		// answer.bin still holds 1, yet this target finishes without throwing.
		project.executeTarget("contained");
	}

	@Test
	void commandLineDeploysToTargetOverSocket() throws Exception {
		// Port 0 on the loopback address takes a free port, with room for one pending connection.
		try (ServerSocket target = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			final FutureTask<Boolean> answered = new FutureTask<Boolean>(() -> {
				try (Socket socket = target.accept()) {
					// The result is true only when the signature held and 0 was answered.
					return TargetStub.serve(socket.getInputStream(), socket.getOutputStream());
				}
			});
			new Thread(answered).start();
			// Product.run exits the JVM on errors, and returns when the target answered 0.
			new CommDeploymentProduct().run(new String[] { "-applicationFile", this.dir + "/app.bin",
					"-applicationName", "app", "-applicationVersion", "1.0", "-keystorePath",
					this.dir + "/keystore.p12", "-timeout", "5000", "-url",
					"com.fenreren.io.socket.SocketConnection:socket:localhost:" + target.getLocalPort() });
			// Waiting at most five seconds keeps a target that never got a command from hanging
			// the test.
			assertTrue(answered.get(5, TimeUnit.SECONDS));
		}
	}

	@Test
	void commandLineRefusesUnknownOptionsAndMissingValues() throws Exception {
		// An unknown option with its value makes parsing return false.
		assertFalse(new CommDeploymentOptions().parseArguments(new String[] { "-bogus", "1" }));
		// An option given as the last argument has no value and throws.
		assertThrows(OptionException.class, () -> new CommDeploymentOptions().parseArguments(new String[] { "-url" }));
	}
}
