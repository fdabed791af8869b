package com.dallatro.androidtounity;

/**
 * Which product variant runs: agent id "990" is the eye module. The id comes from the system property
 * "agent.id", default "990"; any other id runs the face / attention variant.
 */
public class ToolManager {
    private static final ToolManager instance = new ToolManager();

    public static ToolManager getInstance() {
        return instance;
    }

    public String getAgentId() {
        return System.getProperty("agent.id", "990");
    }
}
