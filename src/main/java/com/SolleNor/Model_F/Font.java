package com.SolleNor.Model_F;

/**
 * A font from the settings: its display name and its file under assets/fonts.
 */
public class Font {
    private final String name;
    private final String file;

    public Font(String name, String file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }
}
