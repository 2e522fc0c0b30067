package com.wellato.TaskFramework.Constants;

/**
 * The states of a task.
 */
public enum TaskState {
	Running,
	Ended,
	/**
	 * Set by Task.raiseError.
	 */
	Failed
}
