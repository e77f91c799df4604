package com.evnenex.skinsupportlib;

/**
 * A skin offered when creating a new one: its name, model and the asset holding its image.
 */
public class TemplateSkin {
    private String name;
    private String modelName;
    private String filename;

    /**
     * The drawable and the blank flag are given by the callers but read by nothing.
     */
    public TemplateSkin(String name, String modelName, String filename, int drawableId, boolean isBlank) {
        this(name, modelName, filename, isBlank);
    }

    public TemplateSkin(String name, String modelName, String filename, boolean isBlank) {
        this.name = name;
        this.modelName = modelName;
        this.filename = filename;
    }

    public String getName() {
        return name;
    }

    public String getModelName() {
        return modelName;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
