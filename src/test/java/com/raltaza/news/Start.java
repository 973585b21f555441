package com.raltaza.news;

import newsserver.NewsServer;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The README's start command: starts the news server, then runs the app under Robolectric (ShowScreen). */
public class Start {
	public static void main(String[] args) throws Exception {
		NewsServer.start();
		if (args.length > 0 && args[0].equals("tablet")) System.setProperty("start.qualifiers", ShowScreen.TABLET);
		Result r = JUnitCore.runClasses(ShowScreen.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
