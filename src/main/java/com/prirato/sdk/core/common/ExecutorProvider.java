package com.prirato.sdk.core.common;

import com.prirato.sdk.core.task.TaskExecutor;

/** The executor that the bridge runs page calls on: the main thread. */
public class ExecutorProvider {
    public static TaskExecutor taskExecutor = new TaskExecutor();
}
