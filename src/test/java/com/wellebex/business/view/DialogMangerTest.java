/*
 * Checks that the DialogManger singleton closes every dialog registered with addDialog once
 * another dialog is registered through addTopDialog, and that the top dialog itself stays visible.
 */
package com.wellebex.business.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogMangerTest {

    @Test
    public void aTopDialogClosesTheDialogsAddedBeforeIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog agreement = new Dialog(activity);
        Dialog notice = new Dialog(activity);
        Dialog refusal = new Dialog(activity);
        agreement.show();
        notice.show();
        // Both dialogs are shown before they are registered. A false isShowing later therefore
        // means the manager dismissed them, not that they were never opened.
        DialogManger.getInstance().addDialog(agreement);
        DialogManger.getInstance().addDialog(notice);
        assertTrue(agreement.isShowing());

        refusal.show();
        // The refusal dialog is shown before it is registered as the top dialog, so it must still
        // be showing after the others close.
        DialogManger.getInstance().addTopDialog(refusal);

        assertFalse(agreement.isShowing());
        assertFalse(notice.isShowing());
        assertTrue(refusal.isShowing());
    }
}
