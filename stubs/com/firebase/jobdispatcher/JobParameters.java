/*
 * Stand-in for Firebase JobDispatcher's JobParameters in this project: the tag of the job that runs.
 */
package com.firebase.jobdispatcher;

public class JobParameters {
    private final String tag;

    public JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
