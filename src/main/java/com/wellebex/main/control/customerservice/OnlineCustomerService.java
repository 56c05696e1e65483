/*
 * Runs a customer-service chat screen. Typed questions are appended as right-side user messages,
 * and each question is sent with the channel ID to the customer-service address. The JSON reply is
 * handed through responseHandler, which turns it into a left-side bot message holding either a
 * reminder or a list of candidate questions. All of these share the messages list that ChatAdapter
 * renders. Tapping a candidate opens its answer as a web page or as a text page, and a
 * keyboard-height watcher lifts the bottom input bar while the soft keyboard is open.
 */
package com.wellebex.main.control.customerservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONArray;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.center.ControlToolUtils;
import com.wellebex.business.constant.ServerAddr;
import com.wellebex.business.webview.HtmlActivity;
import com.wellebex.common.json.JSONException;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.control.messagecenter.MessageCenterContentTextViewActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的客服，在线客服聊天页面。
 */
public class OnlineCustomerService extends AbstractBaseActivity {

	private ListView listView;// 聊天列表
	private List<ChatMessage> messages;//用来存放聊天消息用的
	private EditText inputText;// 输入文本框
	private LinearLayout layout;
	private ChatAdapter adapter;// 在线客服聊天adapter
	private Button sendButton; // 发送按钮
	private android.text.Html.ImageGetter imageGetter; //用来读取消息内容中的图片用的
	private LayoutInflater inflater;

	@Override
	protected void onWellebexInitPage() {
		handStatusBar();
		inputText = (EditText) findViewById(R.id.et_text);
		layout = (LinearLayout) findViewById(R.id.layout);
		listView = (ListView) findViewById(R.id.listview);
		sendButton = (Button) findViewById(R.id.btn_send_right);
		// This must run before the adapter is built, because it creates the messages list and
		// imageGetter that the adapter is given.
		initChatState();
		adapter = new ChatAdapter(getLayoutInflater(), imageGetter, messages, answerClickListener);
		listView.setAdapter(adapter);

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tool.isEmpty(inputText.getText().toString()))
					Tool.showToast("请输入您需要提问的问题！");
				else {
					sendUserMessage();
				}
			}
		});

		// This is called after setAdapter because addBotMessage calls
		// adapter.notifyDataSetChanged.
		addBotMessage("尊敬的客户，请输入您需要咨询的问题。", false);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		bottomLayoutParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();

		// listen builds its own SoftKeyBoardListener and attaches the callback to that instance.
		// This instance keeps a null listener, so it never reports.
		SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(this);
		softKeyBoardListener.listen(this, new OnSoftKeyBoardChangeListener() {
			@Override
			public void onSoftKeyBoardShow(int validHeight) {
				// validHeight is how much the visible frame shrank, so this margin raises the
				// input bar by the keyboard height.
				bottomLayoutParams.bottomMargin = validHeight;
				bottomLayout.setLayoutParams(bottomLayoutParams);
			}

			@Override
			public void onSoftKeyBoardHide(int validHeight) {
				bottomLayoutParams.bottomMargin = 0;
				bottomLayout.setLayoutParams(bottomLayoutParams);
			}
		});

	}

	/**
	 * 发送用户输入的问题
	 */
	private void sendUserMessage() {
		ChatMessage message = new ChatMessage();
		message.setTime(System.currentTimeMillis());
		message.setType(1); // 右侧（用户）消息
		message.setHeadResId(R.drawable.head_img_right);
		// Html.toHtml wraps the text in paragraph markup, and filterHtml strips it again. For
		// example, a paragraph tag around "hi" comes back as "hi", while br and img tags survive.
		message.setContent(filterHtml(Html.toHtml(inputText.getText())));
		message.setUserName("投资赢家APP");
		message.setDownArrow(true);
		messages.add(message);
		adapter.notifyDataSetChanged();
		// The plain text is read here, before the box is cleared on the next line; reversing the
		// two lines would send an empty keyword.
		requestAnswers(inputText.getText().toString());
		inputText.setText("");
	}

	/**
	 * 请求问题的答案，参数中带渠道ID
	 * @param inputText 输入的问题内容
	 */
	private void requestAnswers(String inputText) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("keyword", inputText);
		// At most 10 candidate answers are requested per question.
		map.put("request_num", "10");
		map.put("channel", ControlToolUtils.getChannel());
		// A network failure is only logged and a non-successful response is only closed, so in
		// both cases no bot reply is added and the user sees nothing.
		OkHttpUtils.get(ServerAddr.CUSTOMER_SERVICE_URL, map, new okhttp3.Callback() {
			@Override
			public void onFailure(okhttp3.Call call, IOException e) {
				HsLog.error(e.toString());
				HsLog.error(String.valueOf(e.getMessage()));
			}

			@Override
			public void onResponse(okhttp3.Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					String json = response.body().string();
					HsLog.error(json);
					// The body is passed as message 1 so that the list and adapter are changed in
					// handleMessage rather than inside the HTTP callback.
					Message message = new Message();
					message.obj = json;
					message.what = 1;
					responseHandler.sendMessage(message);
				} else {
					response.close();
				}
			}
		});
	}

	/**
	 * The Handler is created while the activity is constructed, so it is bound to that thread's
	 * looper, and handleMessage runs there.
	 */
	Handler responseHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String json = (String) msg.obj;
				com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject.parseObject(json);
				// A body that is not a JSON object makes parseObject fail or return null; null is
				// skipped, so no reply is shown.
				if (obj != null) {
					String flag = obj.getString("flag");
					List<String> jsons = new ArrayList<>();
					ChatMessage message = new ChatMessage();
					message.setTime(System.currentTimeMillis());
					message.setType(0); // 左侧（客服）消息
					message.setHeadResId(R.drawable.heam_img_left);
					// When flag is "true", the reminder text becomes both the content and the
					// single entry of the list, with false as the second argument. When flag is
					// "false", each element of the qa array is stored as a JSON string, with true
					// as the second argument. Any other flag still adds a bot message with neither
					// content nor list.
					if ("true".equals(flag)) {
						String reminder = obj.getString("reminder");
						jsons.add(reminder);
						message.setQaList(jsons, false);
						message.setContent(reminder);
					} else if ("false".equals(flag)) {
						String qa = obj.getString("qa");
						JSONArray jsonArray = JSONArray.parseArray(qa);
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.size(); i++) {
								String questionJson = jsonArray.getJSONObject(i).toString();
								jsons.add(questionJson);
							}
						}
						message.setQaList(jsons, true);
					}
					message.setUserName("hemi");

					messages.add(message);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 剔除除br和img以外的html标签
	 */
	public String filterHtml(String source) {
		// The lookahead keeps only tags whose text starts with br or img. Closing tags such as
		// "</p>" start with "/" and are removed. So are "<b>" and "<blockquote>", because the
		// lookahead needs the full "br".
		return source.replaceAll("<(?!br|img)[^>]+>", "").trim();
	}

	/**
	 * 初始化一些变量
	 */
	private void initChatState() {
		messages = new ArrayList<>();
		imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				// A null source falls back to the app icon, with bounds set to its intrinsic size
				// so that it is drawn at all.
				if (source == null) {
					drawable = getResources().getDrawable(R.drawable.app_icon);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				} else {
					// 根据id从资源文件中获取图片对象
					Class<R.drawable> res_cls = R.drawable.class;
					try {
						// 将字符串转换成资源ID
						Field field = res_cls.getDeclaredField(source);
						int resId = field.getInt(res_cls);
						drawable = getResources().getDrawable(resId);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
				return drawable;
			}
		};
	}

	@Override
	protected void onSetContentView(Context context, ViewGroup mainLayout) {
		// The layout is inflated into the base class's main layout from getMainLayout, not the
		// mainLayout argument.
		View.inflate(context, R.layout.online_customer, getMainLayout());
	}

	/**
	 * 添加机器人聊天对话
	 *
	 * @param content 消息内容
	 */
	private void addBotMessage(String content, boolean downArrowType) {
		ChatMessage message = new ChatMessage();
		message.setTime(System.currentTimeMillis());
		message.setType(0); // 左侧（客服）消息
		message.setHeadResId(R.drawable.heam_img_left);
		message.setContent(filterHtml(content));
		message.setDownArrow(downArrowType);
		message.setUserName("hemi");
		messages.add(message);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Both fields are assigned in onWellebexInitPage and are changed only by the keyboard
	 * callbacks.
	 */
	private LinearLayout bottomLayout;
	private LinearLayout.LayoutParams bottomLayoutParams;

	/**
	 * 按下时判断是否点在输入框以外的区域
	 *
	 * @param ev
	 * @return
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// Only a touch-down outside a focused EditText hides the keyboard; the event is still
			// dispatched normally afterward.
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Only an EditText can trigger hiding; any other focused view, or no focus, returns false.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The comparisons are strict, so a touch exactly on the box's edge counts as outside
			// and hides the keyboard.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public CharSequence getCustomeTitle() {
		return "我的客服";
	}

	public class SoftKeyBoardListener {
		private OnSoftKeyBoardChangeListener listener;
		private View decorView;
		int lastHeight;

		public SoftKeyBoardListener(Activity activity) {
			//获取activity 的根视图
			decorView = activity.getWindow().getDecorView();
			//监听视图树中全局布局发生改变或者视图树中的某个视图的可视状态发生改变
			decorView.getViewTreeObserver()
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override public void onGlobalLayout() {
							//获取当前根视图在屏幕上显示的大小
							Rect r = new Rect();
							decorView.getWindowVisibleDisplayFrame(r);
							int height = r.height();

							// The first layout pass only records a baseline height, so nothing is
							// reported until the height changes afterward.
							if (lastHeight == 0) {
								lastHeight = height;
								return;
							}
							// 移动、滑动等操作也触发了监听，过滤掉
							if (lastHeight == height) {
								return;
							}

							// Only changes over 200 pixels count as the keyboard. For example,
							// going from 1800 to 1000 reports show(800), and going back reports
							// hide(800). Smaller changes leave lastHeight as it was, so they are
							// measured against the last keyboard state.
							if (lastHeight - height > 200) {
								if (listener != null) {
									listener.onSoftKeyBoardShow(lastHeight - height);
								}
								// 更新获取到的高度
								lastHeight = height;
							} else if (height - lastHeight > 200) {
								if (listener != null) {
									listener.onSoftKeyBoardHide(height - lastHeight);
								}
								lastHeight = height;
							}
						}
					});
		}

		//设置监听
		private void setListener(OnSoftKeyBoardChangeListener listener) {
			this.listener = listener;
		}

		public void listen(Activity activity, OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
			SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
			softKeyBoardListener.setListener(onSoftKeyBoardChangeListener);
		}
	}

	interface OnSoftKeyBoardChangeListener {

		void onSoftKeyBoardShow(int validHeight);

		void onSoftKeyBoardHide(int validHeight);
	}

	View.OnClickListener answerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag has the form "i#j", where i indexes the message's list and j indexes
			// messages. For example, "2#5" picks the third candidate of the sixth message. A tag
			// without "#" throws.
			String key = ((RadioButton) v).getTag().toString();
			String[] keys = key.split("#");
			ChatMessage msg = messages.get(Integer.parseInt(keys[1]));
			String json = msg.getQaList().get(Integer.parseInt(keys[0]));
			JSONObject obj = null;
			try {
				obj = new JSONObject(json);
				// Answer type "1" treats qa_answer as a URL for HtmlActivity. Any other type shows
				// it as text in the message-center page.
				if(obj.optString("qa_answer_type").equals("1")){
					Intent intent = new Intent(OnlineCustomerService.this, HtmlActivity.class);
					intent.putExtra("key_url", obj.optString("qa_answer"));
					intent.putExtra("activity_title_key", obj.optString("title"));
					startActivity(intent);
				}
				else{
					Intent intent = new Intent(OnlineCustomerService.this, MessageCenterContentTextViewActivity.class);
					intent.putExtra("digest", obj.optString("qa_answer"));
					intent.putExtra("title", obj.optString("title"));
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
