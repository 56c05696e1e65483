package com.wellebex.winner.skin_module.constant;

/**
 * Names shared by the skin manager and its callers: the two skins, where the choice is stored and
 * the tag form views carry ("skin:RESOURCE:ATTRIBUTE", several joined by '|').
 */
public final class SkinConfig {
    public static final String SKIN_DAY = "day";
    public static final String SKIN_NIGHT = "night";
    /** Name of the chosen skin in the skin preferences; empty until a skin is chosen. */
    public static final String KEY_SKIN_SUFFIX = "key_plugin_suffix";
    /** Chosen skin in the default preferences: 1 day, 2 night. */
    public static final String KEY_SKIN_TYPE = "SKIN_TYPE";
    public static final String TAG_PREFIX = "skin:";
    private static final String PREFERENCE_NAME = "skin_preferences";

    private SkinConfig() {
    }

    /** Preferences file of the built-in skins, or of skins loaded from a plugin package. */
    public static String getPreferenceName(boolean plugin) {
        return plugin ? PREFERENCE_NAME + "_plugin" : PREFERENCE_NAME;
    }
}
