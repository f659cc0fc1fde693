package com.ralrorix.framework.core;

/**
 * Callbacks a task calls as it starts, reports progress and finishes.
 */
public interface TaskListener {
	public void onTaskUpdate(Object cmd, Integer[] progress);
	public void onTaskFinished(Object task);
	public void onTaskStart(Object task);
}
