/*
 * Moves money between two accounts in the direction given at construction. Direction 1 queries the
 * futures fetchable balance; direction 2 queries the option fetchable balance and relabels the
 * fields. Confirm checks that the amount parses as a number, then sends a function 28978 request
 * through the view's own handler. The handler shows results by function id. Both success and
 * failure of a transfer call resetInput, which clears the amount and queries the balance again.
 */
package com.wellebex.trade.bank.view;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.TradePacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.trade.R;
import com.wellebex.trade.utils.TradeTools;

/**
 * 期权子账户与资金账户转账界面
 */

public class OptionTransferView extends LinearLayout implements View.OnClickListener {
	/** 确认按钮 */
	private Button confirmButton;
	/** 输入金额 */
	private EditText amountInput;
	/**余额文本*/
	private TextView balanceText;

	/**
	 * Holds 1 or 2 as passed to the constructor, and picks the balance query, the field labels and
	 * the drawer_direction sent with a transfer; any other value sends no balance query.
	 */
	private int transferDirection;

	public OptionTransferView(Context context, int direction) {
		super(context);
		transferDirection = direction;
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.option_to_future_view, this);
		confirmButton = (Button) findViewById(R.id.confirm);
		amountInput = (EditText) findViewById(R.id.amount);
		balanceText = (TextView) findViewById(R.id.trans_money);
		// Raw input type 2 is Android's number input class, so the keyboard offers digits while
		// the field still holds plain text that onClick parses.
		amountInput.setRawInputType(2);
		TextView balanceLabel = (TextView)this.findViewById(R.id.trans_money_label);
		TextView amountLabel = (TextView)this.findViewById(R.id.amount_label);
		if (transferDirection == 2) {
			balanceLabel.setText("期权可转");
			amountLabel.setText("转入金额");
		}
		confirmButton.setOnClickListener(this);
	}

	/**
	 * 查询可转金额，发包查询
	 */
	public void queryBalance() {
		// Only the query is sent here; balanceText changes later, in the handler, when the reply
		// arrives.
		if (transferDirection == 1)
			RequestAPI.queryFuturesFetchBalance(handler, "0");
		else if (transferDirection == 2) {
			RequestAPI.queryOptionFetchBalance(handler, "0");
		}
	}
	
	public void resetInput() {
		if (amountInput != null) {
			amountInput.setText("");
		}
		queryBalance();
	}

	@Override
	public void onClick(View v) {//点击确认键时
		if (v.getId() == R.id.confirm) {
			String amount = amountInput.getText().toString();
			// 检查输入金额是否正确，不为数字则弹窗提示
			try {
				// Only whether the text parses is checked; the original text is sent unchanged.
				// Example: "" or "abc" shows the error dialog, while "100.50" goes out as
				// "100.50".
				Double.parseDouble(amount);
			} catch (NumberFormatException e) {
				FutureTradeDialog.getInstance().createDialog(getContext(), 0, "转账金额不正确");
				FutureTradeDialog.getInstance().show();
				return;
			}
			TradePacket tradePacket = new TradePacket(28978);
			tradePacket.setInfoByParam("drawer_direction", String.valueOf(transferDirection));
			tradePacket.setInfoByParam("occur_balance", amount);

			// Cleared as soon as the request is built; after the reply, resetInput clears it again
			// and refreshes the balance.
			amountInput.setText("");
			((AbstractBaseActivity) getContext()).showProgressDialog();
			// The context must be an AbstractBaseActivity for the progress-dialog cast on the line
			// above.
			RequestAPI.sendRequest(tradePacket, handler);
		}
	}

	HsHandler handler = new HsHandler() {
		@Override
		public void handleResponse(Message message) {
			final INetworkEvent networkEvent = (INetworkEvent) message.obj;
			// Replies are told apart by function id: 28978 is the transfer result with its serial
			// number, while 28979 and 1508 both carry fetch_balance into the balance text.
			if (networkEvent.getFunctionId() == 28978) {
				TradePacket tradePacket = new TradePacket(networkEvent.getMessageBody());
				TradeTools.showToastText("转账成功,流水号:" + tradePacket.getInfoByParam("serial_no"));
				// The refresh is posted to the same handler, so clearing the field and the
				// follow-up balance query run from its queue after this response.
				handler.post(new Runnable() {
					@Override
					public void run() {
						resetInput();
					}
				});
			}else if (networkEvent.getFunctionId() == 28979) {// 查询转账余额应答
				final TradePacket tradePacket = new TradePacket(networkEvent.getMessageBody());
				final String balance = tradePacket.getInfoByParam("fetch_balance");
				handler.post(new Runnable() {
					@Override
					public void run() {
						balanceText.setText(balance);
					}
				});
			}else if (networkEvent.getFunctionId() == 1508) {// 查询保证金
				final TradePacket tradePacket = new TradePacket(networkEvent.getMessageBody());
				final String balance = tradePacket.getInfoByParam("fetch_balance");
				handler.post(new Runnable() {
					@Override
					public void run() {
						balanceText.setText(balance);
					}
				});
			}
		}

		/**
		 * 网络异常
		 */
		@Override
		public void handleErrorCode(INetworkEvent networkEvent) {
			// A failed transfer also clears the amount and queries the balance again; failed
			// balance queries only show the error text.
			if (networkEvent.getFunctionId() == 28978) {
				TradeTools.showToastText(networkEvent.getErrorInfo());
				handler.post(new Runnable() {
					@Override
					public void run() {
						resetInput();
					}
				});
			}else if (networkEvent.getFunctionId() == 28979) {
				TradeTools.showToastText(networkEvent.getErrorInfo());
			} else if (networkEvent.getFunctionId() == 1508) {// 查询保证金
				TradeTools.showToastText(networkEvent.getErrorInfo());
			}
		}

		@Override
		public void onFinish() {
		}
	};
}
