package com.evnenex.skinsupportlib;

/**
 * A skin offered when creating a new one: its name, model and the asset holding its image.
 */
public class TemplateSkin {
    private String name;
    private String modelName;
    private String filename;
    private int drawableId;
    private boolean isBlank;

    public TemplateSkin(String name, String modelName, String filename, int drawableId, boolean isBlank) {
        this(name, modelName, filename, isBlank);
        this.drawableId = drawableId;
    }

    public TemplateSkin(String name, String modelName, String filename, boolean isBlank) {
        this.name = name;
        this.modelName = modelName;
        this.filename = filename;
        this.isBlank = isBlank;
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
