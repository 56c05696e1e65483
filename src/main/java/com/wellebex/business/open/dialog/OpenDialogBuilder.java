/*
 * Collects title, type, content, custom view, click event and buttons. build() then picks the
 * dialog class from the type and passes the builder to that dialog's bindBuilder. The fields are
 * package-private so each dialog copies only what it uses; image dialogs, for example, read
 * content as the image location.
 */
package com.wellebex.business.open.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.wellebex.business.open.dialog.model.DialogBtnItemDTO;
import com.wellebex.business.open.dialog.model.DialogClickEventDTO;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class OpenDialogBuilder {
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_URL = "url";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_CUSTOM = "custom";

    /**
     * Has source retention only, so lint can flag setType arguments outside the four constants;
     * nothing is checked at run time.
     */
    @StringDef({TYPE_CUSTOM, TYPE_IMAGE, TYPE_TEXT, TYPE_URL})
    @Retention(RetentionPolicy.SOURCE)
    @interface OpenDialogType {

    }

    String title;

    String type;

    String content;
    View customView;
    DialogClickEventDTO clickEvent;
    /**
     * Stored by reference. The image and notice dialogs remove entries from this list in place, so
     * the caller's list is changed once the dialog is shown.
     */
    List<DialogBtnItemDTO> buttons;
    OpenDialog.OnDialogBtnClickListener listener;

    private Context context;

    public OpenDialogBuilder(@NonNull Context context) {
        this.context = context;
    }

    public OpenDialogBuilder setType(@OpenDialogBuilder.OpenDialogType @NonNull String type) {
        this.type = type;
        return this;
    }

    public OpenDialogBuilder setTitle(@Nullable String title) {
        this.title = title;
        return this;
    }

    public OpenDialogBuilder setContent(@NonNull String content) {
        this.content = content;
        return this;
    }

    public OpenDialogBuilder setCustomView(@NonNull View customView) {
        this.customView = customView;
        return this;
    }

    public OpenDialogBuilder setClickEvent(@Nullable DialogClickEventDTO clickEvent) {
        this.clickEvent = clickEvent;
        return this;
    }

    public OpenDialogBuilder setButtons(@NonNull List<DialogBtnItemDTO> buttons, @Nullable OpenDialog.OnDialogBtnClickListener listener) {
        this.buttons = buttons;
        this.listener = listener;
        return this;
    }

    public OpenDialog build() {
        OpenDialog dialog = null;
        // A switch on a null String throws NullPointerException, so setType must be called before
        // build. An unrecognized type returns null without binding anything.
        switch (type) {
            case TYPE_TEXT:
                dialog = new OpenTextDialog(context);
                break;
            case TYPE_IMAGE:
                dialog = new OpenImageDialog(context);
                break;
            case TYPE_URL:
                dialog = new OpenWebDialog(context);
                break;
            case TYPE_CUSTOM:
                dialog = new OpenCustomDialog(context);
                break;
        }
        if (dialog != null) {
            // Binding happens before show, so the settings are already copied when onCreate runs.
            dialog.bindBuilder(this);
        }
        return dialog;
    }
}
