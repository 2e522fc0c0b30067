package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskState;

import java.util.HashMap;

/**
 * A named unit of work that runs on a thread of its own with the values of its input context.
 */
public abstract class Task {
	private final String name;
	/**
	 * Replaced wholesale by setInputContext; the map is shared, not copied.
	 */
	protected HashMap<String, Object> inputContext = new HashMap<String, Object>();
	private volatile TaskState state;
	private volatile Exception error;

	public Task() {
		this(null);
	}

	public Task(String name) {
		this.name = name;
	}

	public abstract void execute();

	/**
	 * Runs execute off the caller's thread.
	 */
	public void start() {
		// Running is set before the thread starts, so it is never seen unset after start returns.
		setState(TaskState.Running);
		new Thread(new Runnable() {
			public void run() {
				execute();
			}
		}, "Task-" + name).start();
	}

	public String getName() {
		return name;
	}

	public HashMap<String, Object> getInputContext() {
		return inputContext;
	}

	public void setInputContext(HashMap<String, Object> inputContext) {
		this.inputContext = inputContext;
	}

	public void setState(TaskState state) {
		this.state = state;
	}

	/**
	 * Records the error and marks the task failed.
	 */
	public void raiseError(Exception error) {
		// The error is written before the state, so a reader that sees Failed also finds the
		// error.
		this.error = error;
		setState(TaskState.Failed);
	}
}
