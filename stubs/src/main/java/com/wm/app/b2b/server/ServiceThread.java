/*
 * Stand-in for the server's ServiceThread: a service running on a thread of its own.
 */
package com.wm.app.b2b.server;

import com.wm.data.IData;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class ServiceThread {

	private final FutureTask<IData> task;

	ServiceThread(Callable<IData> service) {
		task = new FutureTask<IData>(service);
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Waits at most limit seconds for the service, then returns its output or throws its
	 * failure; one still running by then throws TimeoutException.
	 */
	public IData getIData(long limit) throws Exception {
		try {
			return task.get(limit, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}
}
