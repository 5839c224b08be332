package com.pelrofen.camcard.entity;

import java.util.List;

/** One row of the home tools grid. */
public class ToolGroup {

    private final List<ToolItem> tools;

    public ToolGroup(List<ToolItem> tools) {
        this.tools = tools;
    }

    public List<ToolItem> getTools() {
        return tools;
    }
}
