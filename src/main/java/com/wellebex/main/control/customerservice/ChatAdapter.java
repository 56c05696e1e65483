/*
 * Supplies rows for a chat list, choosing a left or right row layout from each message's type. A
 * left row shows one of two things. If the message has options, it shows numbered option buttons
 * built from the message's entries; each button is tagged "optionIndex#position" for the shared
 * click listener. Otherwise it renders the HTML content, and when the configured service phone
 * number appears, it turns that number into a dial link. Right rows render the HTML content with
 * avatar, name, title and time. A new row view is inflated on each call to `getView`.
 */
package com.wellebex.main.control.customerservice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter {
    /**
     * These values come from `ChatMessage.getType`. `getViewTypeCount` reports 2, so the list
     * expects only 0 and 1.
     */
    public static final int TYPE_LEFT = 0;
    public static final int TYPE_RIGHT = 1;
    public static final int TYPE_OTHER = 2;
    private LayoutInflater inflater;
    private List<ChatMessage> messages;
    /**
     * Formats message times as 24-hour hour and minute, using the default time zone.
     */
    private SimpleDateFormat sdf;
    /**
     * Passed to `Html.fromHtml` to supply drawables for image tags in message content.
     */
    private Html.ImageGetter imageGetter;
    /**
     * Shared by every option button; the button's tag tells the listener which option of which
     * message was tapped.
     */
    private View.OnClickListener clickListener;

    public ChatAdapter(LayoutInflater inflater, Html.ImageGetter imgGetter,
                       List<ChatMessage> messages,
                       View.OnClickListener onClickListener) {
        this.inflater = inflater;
        this.imageGetter = imgGetter;
        this.messages = messages;
        this.clickListener = onClickListener;
        sdf = new SimpleDateFormat("HH:mm");
    }

    /*
     当前要显示的布局类型。
     */
    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getType();
    }

    /*
     要显示的集合的条数
     */
    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the message.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * 布局类型数：左消息和右消息
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHoldLeft holdLeft = null;

        ViewHoldRight holdRight;
        View v = convertView;
        // Both cases inflate a fresh row and store its holder as the view's tag. `convertView` is
        // returned unchanged only when the type matches neither case.
        switch (getItemViewType(position)) {
            case TYPE_LEFT:
                holdLeft = new ViewHoldLeft();
                v = inflater.inflate(R.layout.item_message_left, null);
                holdLeft.avatar = (ImageView) v
                        .findViewById(R.id.iv_userimg);
                holdLeft.time = (TextView) v.findViewById(R.id.tv_time);
                holdLeft.message = (TextView) v
                        .findViewById(R.id.tv_usermessage);
                holdLeft.userName = (TextView) v.findViewById(R.id.tv_username);
                holdLeft.userTitle = (TextView) v.findViewById(R.id.tv_usertitle);
                holdLeft.container = (LinearLayout) v.findViewById(R.id.liner);
                v.setTag(holdLeft);
                break;
            case TYPE_RIGHT:
                holdRight = new ViewHoldRight();
                v = inflater.inflate(R.layout.item_message_right, null);
                holdRight.avatar = (ImageView) v
                        .findViewById(R.id.iv_userimg);
                holdRight.time = (TextView) v.findViewById(R.id.tv_time);
                holdRight.message = (TextView) v
                        .findViewById(R.id.tv_usermessage);
                holdRight.userName = (TextView) v.findViewById(R.id.tv_username);
                holdRight.userTitle = (TextView) v.findViewById(R.id.tv_usertitle);
                v.setTag(holdRight);
                break;
        }
        ChatMessage chatMessage = this.messages.get(position);
        // A second pass over the same type fills the views created above.
        switch (getItemViewType(position)) {
            case TYPE_LEFT:
                holdLeft.avatar.setImageResource(chatMessage.getHeadResId());
                holdLeft.userName.setText(chatMessage.getUserName());
                // The message time is taken as epoch milliseconds, so a time of 14:05 local is
                // shown as "14:05".
                String time = sdf.format(
                        new Date(chatMessage.getTime()));
                holdLeft.time.setText(time);//将日期转换成字符串展示
                if (chatMessage.isTimeHidden()) {
                    holdLeft.time.setVisibility(View.GONE);
                }
                holdLeft.userTitle.setText(chatMessage.getUserTitle());
                // Option messages show a radio group of answers in the container and hide the
                // plain message text.
                if (chatMessage.hasOptions()) {
                    holdLeft.container.setVisibility(View.VISIBLE);
                    RadioGroup radioGroup = new RadioGroup((HsActivityManager.getInstance().
                            getCurrentActivity()));
                    for (int i = 0; i < chatMessage.getQaList().size(); i++) {
                        RadioButton radiobutton = new RadioButton((HsActivityManager.getInstance().
                                getCurrentActivity()));
                        // A drawable with a null bitmap removes the radio circle, so only the text
                        // shows.
                        radiobutton.setButtonDrawable(new BitmapDrawable((Bitmap) null));
                        try {
                            // Each entry is parsed as JSON and its "title" is shown with a 1-based
                            // number: a second entry {"title":"X"} becomes "2.X". Text that is not
                            // valid JSON is shown as it is.
                            radiobutton.setText((i + 1) + "." + new JSONObject(chatMessage.getQaList().get(i)).getString("title"));
                        } catch (JSONException e) {
                            radiobutton.setText(chatMessage.getQaList().get(i));
                            e.printStackTrace();
                        }
                        radiobutton.setTextColor(HsActivityManager.getInstance().
                                getCurrentActivity().
                                getResources().
                                getColor(R.color._10aeff));
                        // The tag joins the option index and the row position; the first option in
                        // row 5 gets "0#5".
                        radiobutton.setTag(i + "#" + position);
                        // The last option gets no bottom padding.
                        if (i == chatMessage.getQaList().size() - 1) {
                            radiobutton.setPadding(20, 10, 10, 0);
                        } else {
                            radiobutton.setPadding(20, 10, 10, 10);
                        }
                        radiobutton.setOnClickListener(clickListener);
                        radioGroup.addView(radiobutton);
                    }
                    holdLeft.container.addView(radioGroup);
                    String text = "以上都不是，请点击" + "人工客服";
                    HsConfiguration.getInstance().getParamConfig().getConfig("sercices_telephone");
                    SpannableString spannableString = new SpannableString(text);
                    ClickableSpan clickableSpan_person = new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            HsLog.error("点击了人工客服！");
                            Intent intent = new Intent();
                            intent.putExtra("key_url", "file:///android_asset/onlinecustomeservice/index.html");
                            intent.putExtra("activity_title_key", "人工客服");
                            ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "1-90", intent);
                        }

                    };
                    // The clickable span covers only "人工客服", characters 9 to 13 after the
                    // nine-character prefix. Tapping it opens the local customer-service page
                    // through forward id "1-90".
                    spannableString.setSpan(clickableSpan_person, "以上都不是，请点击".length(), "以上都不是，请点击".length() + "人工客服".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holdLeft.message.setMovementMethod(LinkMovementMethod.getInstance());
                    holdLeft.message.setVisibility(View.GONE);
                } else {
                    // Blank content is replaced on the message object itself with a fallback that
                    // includes the service phone number, so later renders reuse that text.
                    if (Tool.isTrimEmpty(chatMessage.getContent())) {
                        chatMessage.setContent("哎呀呀，这个话题好深奥，小二看不懂了。请拨打公司客服电话:" + HsConfiguration.getInstance().getParamConfig().getConfig("sercices_telephone"));
                    }
                    Spanned spanned = Html.fromHtml(chatMessage.getContent(), imageGetter, null);
                    // When the rendered text contains the phone number, the text is rebuilt as
                    // plain text, so HTML styling and images are lost. Every occurrence of the
                    // number is removed and one copy is appended at the end. For "call 123 now"
                    // with number "123", the result is "call  now123", with the link spanning
                    // characters 9 to 12.
                    if (spanned.toString().contains(HsConfiguration.getInstance().getParamConfig().getConfig("sercices_telephone"))) {
                        String finalString = spanned.toString();
                        final String telephone = HsConfiguration.getInstance().getParamConfig().getConfig("sercices_telephone");
                        String other = finalString.replace(telephone, "");
                        String text = other + telephone;
                        SpannableString spannableString = new SpannableString(text);
                        ClickableSpan clickableSpan_phone = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                try {
                                    // `ACTION_DIAL` opens the dialer with the number filled in; it
                                    // does not place the call. Any exception while starting it is
                                    // swallowed.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ForwardUtils.startActivity(HsActivityManager.getInstance().getCurrentActivity(), intent);
                                } catch (Exception ex) {
                                }
                            }
                        };
                        spannableString.setSpan(clickableSpan_phone, other.length(), other.length() + telephone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holdLeft.message.setText(spannableString);
                        holdLeft.message.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        holdLeft.message.setText(spanned);
                    }
                }

                break;
            case TYPE_RIGHT:
                // Reads back the holder stored as the tag in the first switch.
                ViewHoldRight vHolderright = (ViewHoldRight) v.getTag();
                vHolderright.avatar.setImageResource(chatMessage.getHeadResId());
                vHolderright.userName.setText(chatMessage.getUserName());
                String time2 = sdf.format(new Date(chatMessage.getTime()));
                vHolderright.time.setText(time2);
                vHolderright.userTitle.setText(chatMessage.getUserTitle());
                // Right rows render HTML content without phone linking or options.
                Spanned spanned = Html.fromHtml(chatMessage.getContent(), imageGetter, null);
                vHolderright.message.setText(spanned);
                break;
            default:
                break;
        }

        return v;
    }

    /**
     * Holder for received-message rows; only this holder has the container that receives the
     * option radio group.
     */
    class ViewHoldLeft {
        ImageView avatar;
        TextView time;
        TextView message;
        TextView userName;
        TextView userTitle;
        LinearLayout container;//容器后的话术
    }

    /**
     * Holder for sent-message rows; it has no option container.
     */
    class ViewHoldRight {
        ImageView avatar;
        TextView time;
        TextView message;
        TextView userName;
        TextView userTitle;
    }
}
