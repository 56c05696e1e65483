package com.wellebex.business.view;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the app-level dialogs that are showing (the privacy agreement and its follow-up). A top
 * dialog replaces them: the others still showing are closed, so only it is left on screen.
 */
public class DialogManger {

    private static final DialogManger INSTANCE = new DialogManger();

    private final List<Dialog> dialogs = new ArrayList<>();

    public static DialogManger getInstance() {
        return INSTANCE;
    }

    public synchronized void addDialog(Dialog dialog) {
        removeClosed();
        if (dialog != null && !dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    public synchronized void addTopDialog(Dialog dialog) {
        removeClosed();
        for (Dialog other : dialogs) {
            if (other != dialog) {
                other.dismiss();
            }
        }
        dialogs.clear();
        if (dialog != null) {
            dialogs.add(dialog);
        }
    }

    private void removeClosed() {
        for (Iterator<Dialog> it = dialogs.iterator(); it.hasNext(); ) {
            if (!it.next().isShowing()) {
                it.remove();
            }
        }
    }
}
