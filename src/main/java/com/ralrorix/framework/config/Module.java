/*
 * Holds one module entry read from the config XML: the tag names ConfigParser matches, plus name,
 * enable and description kept as the raw text of those elements.
 */
package com.ralrorix.framework.config;

public class Module {

    public static final String MODULE = "module";
    public static final String MODULE_CONFIG = "module_config";
    public static final String NAME = "name";
    public static final String ENABLE = "enable";
    public static final String DESCRIPTION = "description";

    private String mName;
    /**
     * Stored as the element's text, such as "true", not converted to a boolean.
     */
    private String mEnable;
    private String mDescription;

    @Override
    public String toString() {
        // Prints each field on its own line; unset fields appear as "null".
        StringBuilder name = new StringBuilder();
        name.append("mName=").append(mName).append("\n");
        name.append("mEnable=").append(mEnable).append("\n");
        name.append("mDescription=").append(mDescription).append("\n");
        return name.toString();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getEnable() {
        return mEnable;
    }

    public void setEnable(String enable) {
        this.mEnable = enable;
    }
}
