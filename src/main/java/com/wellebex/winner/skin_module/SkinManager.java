/*
 * One shared instance holds the current skin name, the application context and the registered
 * activities. `init` restores the stored skin type. `changeSkin` writes the new choice to two
 * preference files and re-walks every registered activity's view tree. `applySkin(View)` splits
 * each view's skin tag into specs, and `applyAttribute` resolves the resource under the
 * skin-suffixed name first, then the bare one, across three resource types, before setting the
 * attribute. `init` must run first for a change to be stored.
 */
package com.wellebex.winner.skin_module;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellebex.winner.R;
import com.wellebex.winner.skin_module.constant.SkinConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Day/night skin. Views name their skinned attributes in a tag ("skin:tc_151824_FFFFFF:textColor",
 * under R.id.skin_tag_id or as the plain tag); applying the skin resolves each resource as
 * NAME_SKIN (e.g. tc_151824_FFFFFF_night) and falls back to NAME. Registered activities are
 * re-skinned when the skin changes, and the choice is stored for the next start.
 */
public class SkinManager {
    private static final SkinManager INSTANCE = new SkinManager();
    /**
     * Lookup order: the first type with a resource of that name wins, so a color shadows a
     * drawable or mipmap of the same name.
     */
    private static final String[] TYPES = {"color", "drawable", "mipmap"};

    private Context context;
    private String skinName = SkinConfig.SKIN_DAY;
    private boolean skinEnabled = true;
    /**
     * Activities are held here until `unregister` removes them.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    /** Restores the stored skin; day when none was stored. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        // Only a stored 2 means night; the default 1 and any other value give day.
        int type = PreferenceManager.getDefaultSharedPreferences(this.context)
                .getInt(SkinConfig.KEY_SKIN_TYPE, 1);
        // Any stored value other than 2, including the default 1, restores day.
        skinName = type == 2 ? SkinConfig.SKIN_NIGHT : SkinConfig.SKIN_DAY;
    }

    public boolean isSkinEnabled() {
        return skinEnabled;
    }

    public void setSkinEnabled(boolean skinEnabled) {
        this.skinEnabled = skinEnabled;
    }

    /** "day" or "night". */
    public String getCurrentSkinName() {
        return skinName;
    }

    /** Switches to the named skin, stores it and re-skins every registered activity. */
    public void changeSkin(String name) {
        if (name == null || name.isEmpty()) {
            return;
        }
        skinName = name;
        // Before `init` the context is null: the skin still changes in memory and registered
        // activities are re-skinned, but nothing is stored.
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt(SkinConfig.KEY_SKIN_TYPE, SkinConfig.SKIN_NIGHT.equals(name) ? 2 : 1).apply();
            SharedPreferences prefs = context.getSharedPreferences(
                    SkinConfig.getPreferenceName(false), Context.MODE_PRIVATE);
            prefs.edit().putString(SkinConfig.KEY_SKIN_SUFFIX, name).apply();
        }
        // Iterates over a copy, so an activity registering or unregistering while it is being
        // re-skinned does not break the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            applySkin(activity);
        }
    }

    /** Skins the activity now and again on every later change, until unregister. */
    public void register(Activity activity) {
        // A second registration of the same activity is ignored, but the activity is still skinned
        // again.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
        applySkin(activity);
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    public void applySkin(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            applySkin(activity.getWindow().getDecorView());
        }
    }

    /** Applies the current skin to the view and all its descendants. */
    public void applySkin(View view) {
        if (view == null) {
            return;
        }
        // The id-keyed tag wins; the plain tag is used only when the keyed one is not a String.
        Object tag = view.getTag(R.id.skin_tag_id);
        if (!(tag instanceof String)) {
            tag = view.getTag();
        }
        if (tag instanceof String && ((String) tag).startsWith(SkinConfig.TAG_PREFIX)) {
            // Several specs may be joined with '|'; each is checked on its own and malformed ones
            // are skipped.
            for (String spec : ((String) tag).split("\\|")) {
                String[] parts = spec.trim().split(":");
                // "skin:tc_151824_FFFFFF:textColor" splits into three parts, and `parts[0]` plus
                // ":" must rebuild the prefix. A spec with an extra ':' gives more parts and is
                // ignored.
                if (parts.length == 3 && SkinConfig.TAG_PREFIX.equals(parts[0] + ":")) {
                    applyAttribute(view, parts[1], parts[2]);
                }
            }
        }
        // Children are visited whether or not the parent had a tag.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(group.getChildAt(i));
            }
        }
    }

    private void applyAttribute(View view, String resourceName, String attribute) {
        Context ctx = view.getContext();
        Resources res = ctx.getResources();
        int id = 0;
        String type = null;
        // With skin "night", "tc_x" tries "tc_x_night" and then "tc_x"; with "day" it tries
        // "tc_x_day" first.
        for (String name : new String[]{resourceName + "_" + skinName, resourceName}) {
            for (String t : TYPES) {
                id = res.getIdentifier(name, t, ctx.getPackageName());
                // `getIdentifier` returns 0 when no resource of that name and type exists.
                if (id != 0) {
                    type = t;
                    break;
                }
            }
            if (id != 0) {
                break;
            }
        }
        // With no matching resource the view is left unchanged.
        if (id == 0) {
            return;
        }
        // Text colors are set only from color resources, so a drawable or mipmap named for
        // `textColor` or `textColorHint` is ignored.
        boolean color = "color".equals(type);
        switch (attribute) {
            case "textColor":
                if (view instanceof TextView && color) {
                    ((TextView) view).setTextColor(ContextCompat.getColorStateList(ctx, id));
                }
                break;
            case "textColorHint":
                if (view instanceof TextView && color) {
                    ((TextView) view).setHintTextColor(ContextCompat.getColorStateList(ctx, id));
                }
                break;
            case "background":
                if (color) {
                    // A color resource becomes a plain background color; a drawable or mipmap is
                    // set as the background drawable.
                    view.setBackgroundColor(ContextCompat.getColor(ctx, id));
                } else {
                    view.setBackground(ContextCompat.getDrawable(ctx, id));
                }
                break;
            case "src":
                // `src` is applied only to `ImageView`s; other views ignore it.
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(ContextCompat.getDrawable(ctx, id));
                }
                break;
            // Attribute names other than the four handled are ignored.
            default:
                break;
        }
    }
}
