package com.tornerel.ads.core.api.model;

import org.json.JSONObject;

/**
 * How an ad unit loads its line items: in waterfall order or shuffled by ratio, how many at once,
 * and whether the first ready one wins (TIME) or the best eCPM (ECPM).
 */
public class LoadMode {
    public enum Mode {
        WATERFALL("waterfall"), SHUFFLE("shuffle");

        private final String name;

        Mode(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum Priority {
        TIME, ECPM
    }

    private final Mode mode;
    private final int parallelCount;
    private final Priority priority;

    public LoadMode(Mode mode, int parallelCount, Priority priority) {
        this.mode = mode;
        this.parallelCount = Math.max(1, parallelCount);
        this.priority = priority;
    }

    /** From {"mode": "waterfall"|"shuffle", "parallel": n, "priority": "time"|"ecpm"}; waterfall, 1, time by default. */
    public static LoadMode fromJson(JSONObject json) {
        if (json == null) {
            return new LoadMode(Mode.WATERFALL, 1, Priority.TIME);
        }
        Mode mode = "shuffle".equalsIgnoreCase(json.optString("mode")) ? Mode.SHUFFLE : Mode.WATERFALL;
        Priority priority = "ecpm".equalsIgnoreCase(json.optString("priority")) ? Priority.ECPM : Priority.TIME;
        return new LoadMode(mode, json.optInt("parallel", 1), priority);
    }

    public Mode getMode() {
        return mode;
    }

    public int getParallelCount() {
        return parallelCount;
    }

    public Priority getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return mode.getName() + ", parallel " + parallelCount + ", " + priority;
    }
}
