/*
 * Runs a one-time personal-privacy consent flow on one shared instance. show() checks two config
 * flags, and when consent is still needed it first runs the notification-permission check and then
 * shows a consent dialog whose text links to the user agreement and the privacy policy. Tapping
 * "不同意" opens a second dialog that either records consent or reports refusal and exits the app.
 * The fields dialogShowing, callback and flowContext hold the state of the single open flow, and
 * every ending path clears all three. Consent is stored as the runtime flag
 * is_confirm_individual_privacy.
 */
package com.wellebex.main.baseView.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.wellebex.business.utils.BaseModuleTools;
import com.wellebex.business.view.DialogManger;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.widget.dialog.HsAlertDialog;

public class HomeDialogManager {

    /**
     * Created eagerly and shared by every show() call, so the flow state below is global to the
     * process rather than per screen.
     */
    private static final HomeDialogManager instance = new HomeDialogManager();

    /**
     * Callback when the user agrees or disagrees with the agreement.
     */
    public interface AgreeAgreementCallback {
        void onAgree();
        void onDisagree();
    }

    /**
     * Cleared when no dialog is needed, when the user taps "同意" in either dialog, or "不同意" in
     * the second dialog. A new show() also starts over once the screen of the open flow is destroyed.
     */
    private boolean dialogShowing = false;

    /**
     * The caller to notify when the open flow ends. The button handlers read this field when they
     * are clicked, not when the dialog is built, so a replacement made by a later show() takes
     * effect.
     */
    private AgreeAgreementCallback callback;

    /** The screen that shows the open flow's dialogs. */
    private Context flowContext;

    /**
     * Entrance method of the manager.
     * @param context UI context.
     * @param callback Callback when the dialogs are processed.
     */
    public static void show(Context context, AgreeAgreementCallback callback) {
        instance.checkPrivacy(context, callback);
    }

    private HomeDialogManager() {

    }

    /**
     * Check if the privacy is needed.
     */
    private void checkPrivacy(Context context, AgreeAgreementCallback callback) {
        // The open flow counts as abandoned only when its screen is an Activity that has been
        // destroyed. With a non-Activity context, the flag alone blocks a restart until a button
        // clears it.
        if(dialogShowing && !(flowContext instanceof Activity && ((Activity) flowContext).isDestroyed())){
            // While a flow is pending on a live screen, a new call only replaces the callback. The
            // open dialog's buttons then notify the latest caller, and the earlier caller is never
            // called back.
            this.callback = callback;
            return;
        }
        dialogShowing = true;
        this.callback = callback;
        flowContext = context;
        // Consent is needed only when the parameter config asks for it and the runtime config
        // holds no confirmation. For example, need=true with confirmed=false shows the dialogs,
        // while need=true with confirmed=true, or need=false, skips them.
        boolean individualPrivacy = HsConfiguration.getInstance().getParamConfig().getBoolean("is_need_individual_privacy")
                && !HsConfiguration.getInstance().getRuntimeConfig().getBoolean("is_confirm_individual_privacy");
        if (!individualPrivacy) {
            // The state is released before onAgree runs, so a show() called from inside that
            // callback starts a fresh check instead of only swapping the callback.
            dialogShowing = false;
            this.callback = null;
            flowContext = null;
            if (callback != null) {
                callback.onAgree();
            }
            return;
        }

        // Both outcomes of the notification check lead to the same privacy dialog, so refusing
        // notifications does not skip consent. The privacy dialog opens only after the
        // notification dialog, if one is shown, has been answered.
        NotificationsSettingManager.check(context, new NotificationsSettingManager.NotificationsSettingCallback() {
            @Override
            public void onContinue() {
                showPrivacyDialog(context);
            }

            @Override
            public void onRefused() {
                showPrivacyDialog(context);
            }
        });
    }

    /**
     * Show the privacy dialog with links to the user agreement and the privacy policy.
     *
     * @param context UI context.
     */
    private void showPrivacyDialog(Context context) {
        // An empty configured text falls back to the bundled string resource.
        String privacyText = HsConfiguration.getInstance().getParamConfig().getConfig("individual_privacy_txt");
        if (Tool.isEmpty((CharSequence) privacyText)) {
            privacyText = HsConfiguration.getInstance().getContext().getResources().getString(R.string.individual_privacy);
        }
        String fullText = privacyText + "\n更多详细信息，请您点击查看《用户协议》和《隐私政策》。点击“同意”，将视为您接受完整内容。";
        SpannableString spannableString = new SpannableString(fullText);

        // Opens the configured user agreement URL through ForwardUtils with the route "1-90-2" and
        // a page title. The other three link spans follow the same pattern with their own URL key
        // and title.
        ClickableSpan agreementClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.putExtra("key_url", HsConfiguration.getInstance().getParamConfig().getConfig("user_agreement_url"));
                intent.putExtra("activity_title_key", "用户协议");
                ForwardUtils.forward(context, "1-90-2", intent);
            }

            // super sets the default link color and underline, and the next two lines replace them
            // with the given color and no underline.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(com.wellebex.business.R.color._FF6C54_));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan privacyClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.putExtra("key_url", HsConfiguration.getInstance().getParamConfig().getConfig("individual_privacy_url"));
                intent.putExtra("activity_title_key", "隐私政策");
                ForwardUtils.forward(context, "1-90-2", intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(com.wellebex.business.R.color._FF6C54_));
                ds.setUnderlineText(false);
            }
        };
        // The offsets must match the literal suffix added to fullText above; editing one without
        // the other misplaces the links. With a privacyText of 10 chars, the prefix
        // "\n更多详细信息，请您点击查看" is 14 chars, so 《用户协议》 spans [24, 30), "和" takes one char, and 《隐私政策》
        // spans [31, 37).
        spannableString.setSpan(agreementClickSpan,
                privacyText.length() + "\n更多详细信息，请您点击查看".length(),
                privacyText.length() + "\n更多详细信息，请您点击查看".length() + "《用户协议》".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyClickSpan,
                privacyText.length() + "\n更多详细信息，请您点击查看".length() + "《用户协议》".length() + "和".length(),
                privacyText.length() + "\n更多详细信息，请您点击查看".length() + "《用户协议》".length() + "和".length() + "《隐私政策》".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // The dialog is not cancelable, so it closes only through one of its two buttons.
        HsAlertDialog alertDialog = new HsAlertDialog.Builder(context)
                .setTitle(R.string.individual_privacy_title)
                .setMessage(spannableString, Gravity.START)
                .setCancelable(false)
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The second dialog opens before this one is dismissed. The flow state
                        // stays set because the choice is still open.
                        showDisagreeDialog(context);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirmation is stored before onAgree, so a callback that reads
                        // is_confirm_individual_privacy, as HomeWebConfigView.checkQuestionnaire
                        // does, sees the new value. The state is cleared only after the callback,
                        // so a show() made inside onAgree just replaces a callback that is then
                        // set to null.
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_confirm_individual_privacy", "true");
                        if (callback != null) {
                            callback.onAgree();
                        }
                        dialog.dismiss();
                        dialogShowing = false;
                        callback = null;
                        flowContext = null;
                    }
                })
                .show();
        DialogManger.getInstance().addDialog(alertDialog);
    }

    /**
     * Show second dialog for not agreeing the agreement when they first click the "dont agree".
     *
     * @param context UI context.
     */
    private void showDisagreeDialog(Context context) {
        // 导致退出app
        SpannableStringBuilder clickStringBuilder = new SpannableStringBuilder();
        // The message is built by appending, so each link span is set on its own piece starting at
        // offset 0 and no offset arithmetic is needed. It reads "不同意", then the two links joined
        // by "与", then the closing clause.
        clickStringBuilder.append("不同意");

        ClickableSpan privacyClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.putExtra("key_url", HsConfiguration.getInstance().getParamConfig().getConfig("individual_privacy_url"));
                intent.putExtra("activity_title_key", "隐私政策");
                ForwardUtils.forward(context, "1-90-2", intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color._FF6C54_));
                ds.setUnderlineText(false);
            }
        };

        SpannableString privacyString = new SpannableString("《隐私政策》");
        privacyString.setSpan(privacyClickSpan, 0, "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        clickStringBuilder.append(privacyString);
        clickStringBuilder.append("与");

        ClickableSpan agreementClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.putExtra("key_url", HsConfiguration.getInstance().getParamConfig().getConfig("user_agreement_url"));
                intent.putExtra("activity_title_key", "用户协议");
                ForwardUtils.forward(context, "1-90-2", intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color._FF6C54_));
                ds.setUnderlineText(false);
            }
        };

        SpannableString agreementString = new SpannableString("《用户协议》");
        agreementString.setSpan(agreementClickSpan, 0, "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        clickStringBuilder.append(agreementString);
        clickStringBuilder.append("，我们将无法为您提供服务");

        HsAlertDialog alertDialog = new HsAlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(clickStringBuilder)
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusal notifies the caller before the app exits, and the flow state is
                        // cleared afterwards.
                        if (callback != null) {
                            callback.onDisagree();
                        }
                        BaseModuleTools.exitApp();
                        dialogShowing = false;
                        callback = null;
                        flowContext = null;
                    }
                })
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same ending as the first dialog's "同意": store consent, notify the
                        // caller, dismiss the dialog, then clear the state.
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_confirm_individual_privacy", "true");
                        if (callback != null) {
                            callback.onAgree();
                        }
                        dialog.dismiss();
                        dialogShowing = false;
                        callback = null;
                        flowContext = null;
                    }
                })
                .show();
        DialogManger.getInstance().addTopDialog(alertDialog);
    }
}
