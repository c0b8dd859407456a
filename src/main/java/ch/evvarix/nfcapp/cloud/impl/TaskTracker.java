/*
 * Holds an ordered list of task id strings and a map from id string to TaskExecutionResultV2, each
 * starting empty.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.cloud.server.deviceapi.v2.to.TaskExecutionResultV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskTracker {
	private final List<String> taskIds = new ArrayList<>();
	private Map<String, TaskExecutionResultV2> taskResults = new HashMap<>();

}
