package com.solderio.tech;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.ContentServer;

/** Test classes that talk to the stub content server, started once a class. */
public abstract class WithContentServer {

	protected static ContentServer server;
	protected static File stubs = new File(System.getProperty("stubs.dir"));

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ContentServer(stubs);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}
}
