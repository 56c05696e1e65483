/*
 * Builds the trade "more" menu screen and routes each menu row to another page. onWellebexInitPage
 * binds every row to this activity as click listener, shows or hides rows by parameter-config
 * values, and fills the account row from the current session. onClick maps the clicked view id to
 * a ForwardUtils target, usually with title and URL extras; the option rows must pass
 * RiskUtils.checkRiskTest first. Each account refresh masks the account for display and, when a
 * config flag is on, sends a register packet whose reply goes to networkHandler. onResume repeats
 * the account and login-time refresh and opens the "2-47" page once when a runtime flag asks for
 * it.
 */
package com.wellebex.trade.more;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.business.utils.RiskUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.TradeSysConfig;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.TradeAccountUtils;
import com.wellebex.trade.R;
import com.wellebex.trade.base.TradeAbstractActivity;
import com.wellebex.trade.constant.TradeRunTimeValue;
import com.wellebex.trade.utils.TradeTools;

import java.util.HashMap;
import java.util.Set;

public class TradeMoreActivity extends TradeAbstractActivity implements View.OnClickListener{

	//切换账号按钮
	private ImageButton accountChangeButton;
	//最后登录时间
	private TextView lastLoginView;
	/**
	 * Shows the masked account; refreshAccountValue returns early while this is null.
	 */
	private TextView accountValueView;
	/**
	 * Set in onWellebexInitPage and refreshed on every onResume with the session login time.
	 */
	private TextView loginDateView;

	/**
	 * Passed to MacsNetManager.sendTablePacket in sendCjhbRegister, so replies to the register
	 * packet arrive here; handleResponse reads the body from the INetworkEvent in msg.obj.
	 */
	HsHandler networkHandler = new HsHandler() {
		@Override
		public void handleResponse(Message msg) {
			INetworkEvent data = (INetworkEvent) msg.obj;
			data.getMessageBody();
		}

		@Override
		public void onFinish() {

		}
	};

	@Override
	protected void onWellebexInitPage() {
		super.onWellebexInitPage();

		accountChangeButton = (ImageButton) findViewById(R.id.account_row_accountChangeBtn);
		lastLoginView = (TextView) findViewById(R.id.account_row_lastLoginDate);
		accountValueView = (TextView) findViewById(R.id.account_row_accountValue);
		loginDateView = (TextView) findViewById(R.id.account_row_lastLoginDate);
		// Stays empty when there is no current session, so the view shows no text instead of an
		// old value.
		String date = "";
		if(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession()!=null){
			date=HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getLoginTime();
		}
		loginDateView.setText(date);
		TextView tv_baozhengjin = (TextView)findViewById(R.id.tv_baozhengjin);
		// The label takes the alternate string resource only for this exact channel id.
		if("tzyjslqh".equals(Tool.getChannelId())){
			tv_baozhengjin.setText(getResources().getString(R.string.slqh_baozhengjin));
		}
		// All rows share this activity as listener, and onClick tells them apart by view id, so a
		// new row needs a matching branch there.
		findViewById(R.id.linear_layout0).setOnClickListener(this);
		findViewById(R.id.linear_layout1).setOnClickListener(this);
		findViewById(R.id.linear_layout2).setOnClickListener(this);
		findViewById(R.id.linear_layout3).setOnClickListener(this);
		findViewById(R.id.linear_layout4).setOnClickListener(this);
		findViewById(R.id.linear_layout5).setOnClickListener(this);
		findViewById(R.id.linear_layout6).setOnClickListener(this);
		findViewById(R.id.linear_layout_fund).setOnClickListener(this);
		findViewById(R.id.trade_set_lin).setOnClickListener(this);
		//期权衍生品菜单
		findViewById(R.id.option_abandon_layout).setOnClickListener(this);
		findViewById(R.id.option_exercise_layout).setOnClickListener(this);
		findViewById(R.id.option_order_revocation).setOnClickListener(this);
		
		findViewById(R.id.ll_baozhengjin).setOnClickListener(this);
		//设置账号显示
		refreshAccountRow();
		//设置退出登录按钮
		findViewById(R.id.loginout_btn).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.loginout_btn)).setTextColor(ColorUtils.getMainColor());

		findViewById(R.id.loginout_btn).setOnClickListener(this);
		findViewById(R.id.account_row).setOnClickListener(this);

		// Row visibility follows the boolean param; with the flag off the row is GONE and cannot
		// be clicked.
		if(HsConfiguration.getInstance().getParamConfig().getBoolean("is_show_qibao_query")){
			findViewById(R.id.ll_baozhengjin).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.ll_baozhengjin).setVisibility(View.GONE);
		}

		new TradeSysConfig(TradeMoreActivity.this).load();

		// Rows 0 and 1 are shown or hidden together, only by whether condition_bill_url is
		// configured; their click handlers take URLs from Tool.
		if (Tool.isEmpty(HsConfiguration.getInstance().getParamConfig().getConfig("condition_bill_url"))) {
			findViewById(R.id.linear_layout1).setVisibility(View.GONE);
			findViewById(R.id.linear_layout0).setVisibility(View.GONE);
		}else{
			findViewById(R.id.linear_layout0).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_layout1).setVisibility(View.VISIBLE);
		}
		// Row 6 appears only when warning_base_url is configured.
		if (Tool.isEmpty(HsConfiguration.getInstance().getParamConfig().getConfig("warning_base_url"))) {
			findViewById(R.id.linear_layout6).setVisibility(View.GONE);
		}else{
			findViewById(R.id.linear_layout6).setVisibility(View.VISIBLE);
		}
		// Row 5 appears only when stop_profit_loss_url is configured; its click handler takes its
		// URL from Tool.getStopProfitLossUrl.
		if (Tool.isEmpty(HsConfiguration.getInstance().getParamConfig().getConfig("stop_profit_loss_url"))) {
			findViewById(R.id.linear_layout5).setVisibility(View.GONE);
		}else{
			findViewById(R.id.linear_layout5).setVisibility(View.VISIBLE);
		}
		//期权衍生品菜单
		findViewById(R.id.option_exercise_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.option_abandon_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.option_order_revocation).setVisibility(View.VISIBLE);

		// Only theme style "1" swaps the account icon; other values keep the layout default.
		if("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))){
			((ImageView)findViewById(R.id.iv_account_icon)).setImageResource(R.drawable.am_grzx_icon_03_blue);
		}

	}


	@Override
	public CharSequence getCustomeTitle() {
		return "更多交易";
	}

	@Override
	protected void onSetContentView(Context context, ViewGroup container) {
		// Inflates into getMainLayout() instead of the container argument.
		View.inflate(context, R.layout.trade_more_layout,getMainLayout());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// One-shot flag: it is cleared after the page opens, so later resumes do not open it again
		// until something sets it again.
		if (TradeRunTimeValue.needShowFutureCenter) {
			isLoadFutureCenter();
			TradeRunTimeValue.needShowFutureCenter = false;
		}
		// Runs on every resume, so the register packet in sendCjhbRegister may also be sent on
		// every resume.
		refreshAccountValue();

		String date = "";
		if(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession()!=null){
			date=HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getLoginTime();
		}
		loginDateView.setText(date);
		// A blank time leaves the view as it was; this branch only ever makes it visible.
		if(date!=null&&date.trim().length()>0){
			loginDateView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reruns the account-row set-up when the activity is reused with a new intent.
		refreshAccountRow();
	}

	private void refreshAccountRow(){
		Set<String>  functionIds=HsConfiguration.getInstance().getRequirementConfig().getFunctionIds();
		HashMap<String,String>gotoMap=HsConfiguration.getInstance().getRequirementConfig().getGotoMap();
		// The switch button is hidden only when the function id is enabled but has no goto
		// mapping; its listener is attached either way.
		if(functionIds.contains("1-21-10")&&gotoMap.get("1-21-10")==null){
			accountChangeButton.setVisibility(View.GONE);
		}
		accountChangeButton.setOnClickListener(this);
		refreshAccountValue();
		// Runs only when the view is bound and a trade login exists; a blank login time hides the
		// view.
		if(lastLoginView!=null&&TradeAccountUtils.isTradeLogin()){
			String date=HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getLoginTime();
			if(date!=null&&date.trim().length()>0){
				lastLoginView.setText(date);
				lastLoginView.setVisibility(View.VISIBLE);
			}else{
				lastLoginView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Does nothing without a view or a session; otherwise it sends the register packet, then shows
	 * the user name masked by maskAccount, or the fund account masked by maskByThird when the user
	 * name is empty.
	 */
	private void refreshAccountValue() {
		if(accountValueView == null)
			return;
		Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
		if (session==null) {
			return;
		}

		sendCjhbRegister(session.getFundAccount(), session.getPassword(), session.getLoginInfo().get("trade_server"));

		String account = session.getUserName();
		if (TextUtils.isEmpty(account)) {
			String fundAccount = session.getFundAccount();
			accountValueView.setText(maskByThird(fundAccount));
		} else {
			accountValueView.setText(maskAccount(account));
		}
	}

	/**
	 * 资金账号脱敏，按长度决定首尾保留位数
	 */
	private String maskAccount(String content){
		// Expects a non-empty string; the kept head and tail grow with length: "AB" gives "*B",
		// "ABCD" gives "A**D", "123456" gives "12**56", "12345678" gives "123**678".
		if(content.length() == 1){
			return content;
		}
		if(content.length() == 2){
			return "*" + content.charAt(1);
		}else if(content.length() >=3 && content.length() <=4){
			return maskFromTail(content,1);
		}else if(content.length() >=5 && content.length() <=6){
			return maskFromTail(content,2);
		}else{
			return maskFromTail(content,3);
		}
	}

	/**
	 * 首尾各保留startIndex位，中间用*替换
	 */
	private String maskFromTail(String content,int startIndex){
		// Keeps startIndex characters at each end and puts one star for each character between
		// them; with "12345678" and 3 that is "123" + "**" + "678".
		StringBuilder maskStr = new StringBuilder();
		maskStr.append(content,0,startIndex);
		for(int i=0;i<content.length() - 2*startIndex;i++){
			maskStr.append("*");
		}
		maskStr.append(content.substring(content.length()-startIndex));
		return maskStr.toString();
	}
	private String maskByThird(String fundAccount) {
		if (fundAccount == null || fundAccount.isEmpty()) {
			return "";
		}

		// Keeps a third of the length (rounded down) at each end and stars the rest: "1234567" has
		// third 2 and 3 stars, giving "12***67"; a one- or two-character account becomes all
		// stars.
		int thirdLength = fundAccount.length() / 3;
		int starCount = fundAccount.length() - thirdLength * 2;

		StringBuilder result = new StringBuilder();
		result.append(fundAccount, 0, thirdLength); // 前三分之一
		for (int i = 0; i < starCount; i++) {
			result.append("*");
		}
		result.append(fundAccount, fundAccount.length() - thirdLength, fundAccount.length()); // 后三分之一
		return result.toString();
	}

	@Override
	public void onClick(View view) {
		// Both if chains below test the same id; no id matches a branch in both, so each click
		// forwards at most once.
		int id = view.getId();
		if (id == R.id.linear_layout_fund)
		{
			MobclickAgentUtils.onEvent(this, "trade_money_inquiry");
			Intent intent = new Intent();
			ForwardUtils.forward(this, "1-21-32", intent);
		} else if (id == R.id.linear_layout1)
		{
			MobclickAgentUtils.onEvent(this, "trade_conditional_query");
			Intent intent = new Intent();
			intent.putExtra("title", "条件单查询");
			intent.putExtra("isview", "false");
			intent.putExtra("URL", Tool.getConditionQueryUrl());
			ForwardUtils.forward(this, "2-8-16", intent);
		}

		if (id == R.id.linear_layout0)
		{
			MobclickAgentUtils.onEvent(this, "quote_cloud_condition_sheet");
			Intent intent = new Intent();
			intent.putExtra("title", "条件单");
			// contract_code is appended with no value, so no contract is filled in.
			intent.putExtra("URL", Tool.getConditionOrderUrl()+"&contract_code=");
			ForwardUtils.forward(this, "2-8-16", intent);
		}else if(id == R.id.linear_layout5){
			MobclickAgentUtils.onEvent(this, "trade_stop_by_profit_only");
			Intent intent = new Intent();
			intent.putExtra("title", "止盈止损查询");
			intent.putExtra("isview", "false");
			intent.putExtra("URL",Tool.getStopProfitLossUrl());
			ForwardUtils.forward(this, "2-8-17", intent);
		}
		else if (id == R.id.linear_layout2)
		{
			MobclickAgentUtils.onEvent(this, "trade_settlement_inquiry");
			Intent intent = new Intent();
			intent.putExtra("title", "结算单查询");
			ForwardUtils.forward(this, "billActivity", intent);
		} else if (id == R.id.linear_layout3)
		{
			MobclickAgentUtils.onEvent(this, "trade_transfer");
			Intent intent = new Intent();
			intent.putExtra("title", "银期转账");
			ForwardUtils.forward(this, "bank", intent);
		} else if (id == R.id.linear_layout6)
		{
			MobclickAgentUtils.onEvent(this, "trade_trigger");
			Intent intent = new Intent();
			intent.putExtra("title", "预警合约管理");
			ForwardUtils.forward(this, "2-8-19", intent);
		} else if (id == R.id.trade_set_lin)
		{
			ForwardUtils.forward(this, "2-23-2");
		}  else if (id == R.id.linear_layout4)
		{
			MobclickAgentUtils.onEvent(this, "trade_change_the");
			Intent intent = new Intent();
			intent.putExtra("title", "密码修改");
			ForwardUtils.forward(this, "1-21-2", intent);
		} else if (id == R.id.loginout_btn)
		{

			// Only the confirm button is wired here: it dismisses the dialog, logs out, shows a
			// toast, clears the logged-in flag and closes this screen.
			FutureTradeDialog.getInstance().createDialog(this, 18, "是否退出当前交易账号？");
			FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FutureTradeDialog.getInstance().dismiss();
					logoutTrade();
					TradeTools.showToastText("退出登录成功");
					HsConfiguration.getInstance().getTradeInfoConfig().setLoggedIn(false);
					finish();
				}
			});
			FutureTradeDialog.getInstance().show();

		}else if(view.getId() == R.id.account_row){
			ForwardUtils.forward(this, "1-21-10-1");
		}
		else if(view.getId() == R.id.account_row_accountChangeBtn){
			ForwardUtils.forward(this, "1-21-10-1");
		}else if(id == R.id.option_exercise_layout){
			// Each option row forwards only when checkRiskTest returns true; otherwise the click
			// does nothing here.
			if(RiskUtils.checkRiskTest()){
				Intent intent=new Intent();
				intent.putExtra("title", "期权行权");
				intent.putExtra("pager","exercise");
				ForwardUtils.forward(this, "4-1", intent);
			}
		}else if(id == R.id.option_abandon_layout){
			if(RiskUtils.checkRiskTest()){
				Intent intent=new Intent();
				intent.putExtra("title", "放弃行权");
				intent.putExtra("pager","abandon");
				ForwardUtils.forward(this, "4-2", intent);
			}
		}else if(id == R.id.option_order_revocation){
			if(RiskUtils.checkRiskTest()){
				Intent intent=new Intent();
				intent.putExtra("title", "行权指令撤销");
				ForwardUtils.forward(this, "4-3", intent);
			}
		}else if(id == R.id.ll_baozhengjin){
			ForwardUtils.forward(this, "2-47");
		}

	}

	@Override
	public void onBackPressed() {
		// Closes the screen with finish() instead of the default back handling.
		finish();
	}

	/**
	 * Sends nothing unless the trade_cjhb_register param is true; session_no is added only when a
	 * current session supplies one.
	 */
	private void sendCjhbRegister(String fundAccount, String password, String tradeServer){

		if (HsConfiguration.getInstance().getParamConfig().getBoolean("trade_cjhb_register")) {
			TablePacket requestTablePacket = new TablePacket(111, 60000);
			requestTablePacket.setInfoByParam("fund_account", fundAccount);
			requestTablePacket.setInfoByParam("password", password);
			requestTablePacket.setInfoByParam("trade_server",Tool.formatTradeServer(tradeServer));
			String sessionNo = null ;
			if(HsConfiguration.getInstance().getTradeInfoConfig()!= null && HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession()!= null){
				sessionNo = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getSessionNo();
			}
			if(sessionNo!= null){
				requestTablePacket.setInfoByParam("session_no",sessionNo);
			}
			MacsNetManager.sendTablePacket(requestTablePacket, networkHandler, false);
		}
	}

	/**
	 * 跳转到期货保证金监控中心
	 */
	public void isLoadFutureCenter() {
		// Opens the same "2-47" target as the ll_baozhengjin row, but with a title and a from_flag
		// extra marking the trade-login source.
		Intent i = new Intent();
		i.putExtra("title", "中国期货保证金监控中心");
		// 记录跳转来源 trade_login
		i.putExtra("from_flag", "trade_login");
		ForwardUtils.forward(this, "2-47", i);
	}

}
