package com.prirato.sdk.core.interactive;

/** The app's side of an interactive activity: its profile, the page's task updates and the server's. */
public interface InterActiveListener {
    void initialized(boolean success, InterActiveInfo info);

    void updateStatusFormH5(int taskId, boolean done, int progress);

    void updateFromServer(int taskType, boolean success, InterActiveInfo info);
}
