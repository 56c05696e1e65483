/*
 * Transfers money between a bank and the futures account in the direction given at construction (0
 * bank to futures, 1 futures to bank), and queries the bank balance. Construction sends the
 * bank-account query through the caller's handler and loads the session's bank records.
 * setBankInfo builds the bank name list and each bank's currency list, and fills the two
 * selectors. Selector taps open a bottom dialog. Search and confirm read the chosen bank through
 * findSelectedBank and send requests on the same handler. Results come back to the caller, which
 * can display them through setBalance and setDesirableFund.
 */
package com.wellebex.trade.bank.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.futures.FutsBankFutuTransBillPacket;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.quote.dialog.BottomDialog;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.BankBody;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.HsLog;
import com.wellebex.trade.R;
import com.wellebex.trade.utils.TradeTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 银期转账
 */

public class TransferView extends LinearLayout implements View.OnClickListener, SpinnerPopwindow.IOnItemSelectListener {
	/**
	 * Supplied by the caller and used for the bank-account query, the balance query and the
	 * transfer request, so replies to all three reach the caller's handler.
	 */
	private HsHandler handler;
	/** 转账方向：1:期货转银行，0:银行转期货 */
	private int transferDirection;
	/** 银行列表 */
	private LinearLayout bankTypeLayout;
	/** 币种列表 */
	private LinearLayout moneyTypeLayout;
	/** 确认 */
	private Button confirmButton;
	/** 查询余额 */
	private Button searchButton;
	/** 输入金额 */
	private EditText amountInput;
	/** 资金密码 */
	private EditText fundPasswordInput;
	/** 银行密码 */
	private EditText bankPasswordInput;
	/** 资金和银行密码布局 */
	private LinearLayout bankLayout, fundLayout;
	/** 银行列表 */
	private ArrayList<String> bankNames;
	/** 银行类型 */
	private TextView bankTypeText;
	/** 币种 */
	private TextView moneyTypeText;
	/** 可取金额 */
	private TextView desirableFundText;
	/** 银行余额 */
	private TextView remainderAccountText;
	/**
	 * 银行列表显示的下拉列表和银行对应的币种列表
	 */
	private Map<String, ArrayList<String>> bankToMoneyTypes;
	/** 可取金额和银行余额布局 */
	private LinearLayout spendableFundLayout, bankRemainderLayout;
	/** 银证转账的类型，1:资金密码 2：银行密码 3：资金密码和银行密码均要 */
	private int transferType = 0;
	/** 转账方向 */
	private TextView directionText;
	/** 银行列表选中的索引 */
	private int selectedBankIndex = 0;
	
	/**
	 * This starts as the session's bank list and is replaced by a copy in setBankInfo. Confirm and
	 * search take the first entry whose bank name is the selected name.
	 */
	private BankBody[] bankBodies;
	/**
	 * Direction 0 means bank to futures and 1 means futures to bank. initViews runs here, so the
	 * layout and the session bank records are in place when the constructor returns.
	 */
	public TransferView(Context context, int direction,HsHandler aHandler) {
		super(context);
		handler = aHandler;
		transferDirection = direction;
		initViews();
	}

	/** 设置银行信息 */
	public void setBankInfo(BankBody[] banks) {
		// The stored array is a copy, so later changes to the caller's array do not affect what
		// findSelectedBank searches; the loop below still reads banks.
		this.bankBodies = banks.clone();
		int size = banks.length;
		// Names and currencies are merged without duplicates, and nothing here clears bankNames,
		// so repeated calls add to the lists. Example: records (A, x), (A, y), (B, x) give
		// bankNames [A, B], A→[x, y] and B→[x].
		for (int i = 0; i < size; i++) {
			if (!bankNames.contains(banks[i].getBankName()))
				bankNames.add(banks[i].getBankName());
			ArrayList<String> currencyNames = null;
			if (bankToMoneyTypes.get(banks[i].getBankName()) == null) {
				currencyNames = new ArrayList<String>();
				currencyNames.add(((BankBody) banks[i]).getMoneyType());
			} else {
				currencyNames = bankToMoneyTypes.get(banks[i].getBankName());
				if (!currencyNames.contains(((BankBody) banks[i])
						.getMoneyType())) {
					currencyNames.add(((BankBody) banks[i]).getMoneyType());
				}
			}
			bankToMoneyTypes.put(banks[i].getBankName(), currencyNames);
		}

		// The selectors start on the first bank and on the first converted currency of that bank.
		if (bankNames.size() > 0) {
			bankTypeText.setText(bankNames.get(0));
			ArrayList<String> availableCurrencies = TradeTools
					.convertCurrencyNames(bankToMoneyTypes.get(bankNames
							.get(0)));
			moneyTypeText.setText(availableCurrencies.get(0));
		}

		// With no records, nothing past the selector setup changes.
		if (size == 0) {
			return;
		}
		// Direction 0 uses the record's transfer-in type; any other direction uses its
		// transfer-out type.
		if (transferDirection == 0) {
			//银行转账
			showFundLayouts(banks[selectedBankIndex].getTransferInType());
		} else  {
			showFundLayouts(banks[selectedBankIndex].getTransferOutType());
		}
	}

	/** 初始化 */
	private void initViews() {
		// 查询银行转账信息
		RequestAPI.queryBankAccounts(handler);
		// Every view lookup below comes from this layout, so it must be inflated first.
		LayoutInflater.from(getContext()).inflate(R.layout.bank_to_stock_view, this);
		bankTypeLayout = (LinearLayout) findViewById(R.id.push_down1);
		moneyTypeLayout = (LinearLayout) findViewById(R.id.push_down2);
		confirmButton = (Button) findViewById(R.id.confirm);
		searchButton = (Button) findViewById(R.id.search);
		bankTypeText = (TextView) findViewById(R.id.bank_type);
		moneyTypeText = (TextView) findViewById(R.id.money_type);
		desirableFundText = (TextView) findViewById(R.id.desirable_fund);
		amountInput = (EditText) findViewById(R.id.amount);
		bankPasswordInput = (EditText) findViewById(R.id.bank_password);
		fundPasswordInput = (EditText) findViewById(R.id.fund_password);
		// Raw input type 2 is Android's number input class; the amount is still parsed from text
		// on confirm.
		amountInput.setRawInputType(2);
		bankLayout = (LinearLayout) findViewById(R.id.bank_linearlayout);
		fundLayout = (LinearLayout) findViewById(R.id.fund_linearlayout);
		spendableFundLayout = (LinearLayout) findViewById(R.id.spendable_fund);
		bankRemainderLayout = (LinearLayout) findViewById(R.id.bank_remainder);
		directionText = (TextView) findViewById(R.id.direction);
		remainderAccountText = (TextView) findViewById(R.id.remainder_account);
		// Direction 0 hides the fetchable-fund row, and direction 1 hides the bank balance row;
		// other values hide neither.
		switch (transferDirection) {
		// 调入
		case 0:
			spendableFundLayout.setVisibility(View.GONE);
			break;
		// 调出
		case 1:
			bankRemainderLayout.setVisibility(View.GONE);
			break;
		}
		directionText.setText("存管银行");
		bankTypeLayout.setOnClickListener(this);
		moneyTypeLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		bankNames = new ArrayList<String>();
		bankToMoneyTypes = new HashMap<String, ArrayList<String>>();
		// The session's records give findSelectedBank data before setBankInfo runs, while
		// bankNames and bankToMoneyTypes stay empty until setBankInfo fills them.
		bankBodies = HsConfiguration.getInstance()
			.getTradeInfoConfig().getCurrentSession()
			.getBankInfos(1);
		String themeStyle = HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style");
		// A theme setting of "1" swaps the confirm button background; other values keep the
		// layout's background.
		if("1".equals(themeStyle))
			confirmButton.setBackgroundResource(R.drawable.submit_shape_blue);
	}

	/**
	 * 显示资金输入，银行对应的栏目
	 * 
	 * @param transferType
	 *            资金密码||银行密码
	 */
	private void showFundLayouts(int transferType) {
		// Both password rows are made visible, and the redraw is requested through postInvalidate.
		bankLayout.setVisibility(View.VISIBLE);
		fundLayout.setVisibility(View.VISIBLE);
		postInvalidate();
	}

	/**
	 * Clears the amount and both passwords, whereas a confirmed transfer clears only the amount.
	 */
	public void clearInputs() {
		if (amountInput != null) {
			amountInput.setText("");
		}
		if (bankPasswordInput != null) {
			bankPasswordInput.setText("");
		}
		if (fundPasswordInput != null) {
			fundPasswordInput.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// Every tap, including search and confirm, stops here with an error dialog until
		// setBankInfo has added at least one bank.
		if (bankNames == null || bankNames.size() == 0
				|| bankToMoneyTypes == null || bankToMoneyTypes.size() == 0) {
			showErrorDialog("资金账户不存在！");
			return;
		}

		// A dialog is created on every tap, but only the two selector branches show it.
		final BottomDialog dialog = new BottomDialog(getContext(), false);
		int id = v.getId();
		if (id == R.id.push_down1) {// 银行列表
			dialog.setItems(bankNames);
			dialog.setCallback(new BottomDialog.Dialogcallback() {
				@Override
				public void dialogdo(int index) {// 转账银行
					bankTypeText.setText(bankNames.get(index));
					ArrayList<String> currencyNames = TradeTools
							.convertCurrencyNames(bankToMoneyTypes
									.get(bankNames.get(index)));
					moneyTypeText.setText(currencyNames.get(0));
					// This index is used for bankNames; bankBodies is searched by the selected name.
					selectedBankIndex = index;
					if (transferDirection == 0) {
						showFundLayouts(findSelectedBank().getTransferInType());
					} else {
						showFundLayouts(findSelectedBank().getTransferOutType());
					}
				}
			});
			dialog.show();
		} else if (id == R.id.push_down2) {// 币种列表
			// Lists the currencies of the bank at selectedBankIndex, so picking a bank first
			// changes which list appears here.
			dialog.setItems(TradeTools.convertCurrencyNames(bankToMoneyTypes
					.get(bankNames.get(selectedBankIndex))));
			dialog.setCallback(new BottomDialog.Dialogcallback() {
				@Override
				public void dialogdo(int index) {// 币种
					ArrayList<String> currencyNames = TradeTools
							.convertCurrencyNames(bankToMoneyTypes
									.get(bankNames.get(selectedBankIndex)));
					moneyTypeText.setText(currencyNames.get(index));
				}
			});
			dialog.show();
		} else if (id == R.id.search) {
			HsLog.debug("search","点击查询余额按钮");
			String bankPassword = bankPasswordInput.getText().toString();
			String fundPassword = fundPasswordInput.getText().toString();
			String currencyType = "";
			// The selected currency text maps to code "0", "1" or "2"; any other text leaves the
			// code empty.
			if (bankToMoneyTypes.size() > 0) {
				if ("人民币".equals(moneyTypeText.getText())) {
					currencyType = "0";
				} else if (("美元").equals(moneyTypeText.getText())) {
					currencyType = "1";

				} else if (("港币").equals(moneyTypeText.getText())) {
					currencyType = "2";
				}
			}
			BankBody bankInfoMode = findSelectedBank();
			String bankCode = bankInfoMode.getBankNo();
			String bankAccount = bankInfoMode.getBankAccount();
			String stockAccount = HsConfiguration.getInstance()
			.getTradeInfoConfig().getCurrentSession().getFundAccount();
			int accountType = bankInfoMode.getAccountType();

			// 银行密码
			if (bankPassword == null || "".equals(bankPassword)) {
				// Both passwords are required for the balance query, whatever the bank's transfer
				// type.
				showErrorDialog("请输入银行密码！");
				return;
				// 资金密码
			} else if (fundPassword == null || "".equals(fundPassword)) {
				showErrorDialog("请输入资金密码！");
				return;
			}
			// Balance queries also require the is_enable_entrust_inquiry_balance setting to equal
			// "true" exactly.
			if (!HsConfiguration.getInstance().getParamConfig()
					.getConfig("is_enable_entrust_inquiry_balance")
					.equals("true")) {
				showErrorDialog("查询余额失败");
				return;
			}
			((AbstractBaseActivity) getContext()).showProgressDialog();
			// The balance reply goes to the caller's handler; this view shows it only when
			// setBalance is called.
			RequestAPI.queryBankBalance(bankCode, bankPassword, fundPassword, currencyType, 2, handler, accountType, bankAccount, stockAccount);
		} else if (id == R.id.confirm) {
			// The analytics event name depends on the direction, so each direction is counted
			// separately.
			if (transferDirection == 0) {// 银行转期货
				MobclickAgentUtils.onEvent(getContext(), "bankTransferRollIn");
			}
			if (transferDirection == 1) {// 期货转银行
				MobclickAgentUtils.onEvent(getContext(), "bankTransferRollOut");
			}
			String bankPassword1 = bankPasswordInput.getText().toString();
			String mFundPassword1 = fundPasswordInput.getText().toString();
			String currencyType1 = "";
			if (bankToMoneyTypes.size() > 0) {
				// Same currency-text mapping as the balance query: "0", "1", "2" or empty.
				if ("人民币".equals(moneyTypeText.getText())) {
					currencyType1 = "0";
				} else if (("美元").equals(moneyTypeText.getText())) {
					currencyType1 = "1";

				} else if (("港币").equals(moneyTypeText.getText())) {
					currencyType1 = "2";
				}
			}
			BankBody bankInfo = findSelectedBank();
			String bankCode1 = bankInfo.getBankNo();
			// The bank record's fund account is used when it is non-empty; otherwise the session's
			// fund account goes into the packet below.
			String bankAccount1 = bankInfo.getFundAccount();
			// Overwritten from the selected record on each confirm: 1 needs the fund password, 2
			// the bank password, and 3 both, as checked by the branches below.
			if (transferDirection == 0) {
				transferType = bankInfo.getTransferInType();
			} else {
				transferType = bankInfo.getTransferOutType();
			}
			// 需要银行密码
			if (transferType == 2) {
				// 银行
				String bank = this.bankTypeText.getText().toString();
				if ("".equals(bank)
						&& this.bankTypeText.getText() == null) {
					TradeTools.showToastText("银行不能为空！");
					return;// 跳出。
				}
				// 币种
				String currency = this.moneyTypeText.getText().toString();
				if ("".equals(currency)
						&& this.moneyTypeText.getText() == null) {
					TradeTools.showToastText("币种不能为空！");
					return;// 跳出。
				}
				// 转账金额
				String transferAmount = amountInput.getText().toString();
				if (("").equals(transferAmount)
						&& amountInput.getText() == null) {
					TradeTools.showToastText("转账金额不能为空！");
					return;
				}
				// 银行密码
				if ("".equals(bankPassword1)) {
					TradeTools.showToastText("银行密码不能为空！");
					return;
				}
			} else if (transferType == 1) {
				// 只需要输入资金密码
				// 银行
				final String bank = bankTypeText.getText().toString();
				if ("".equals(bank)
						&& bankTypeText.getText() == null) {
					TradeTools.showToastText("银行不能为空！");
					return;// 跳出。
				}
				// 币种
				final String currency = moneyTypeText.getText().toString();
				if ("".equals(currency)
						&& moneyTypeText.getText() == null) {
					TradeTools.showToastText("币种不能为空！");
					return;// 跳出。
				}
				// 转账金额
				final String transferAmount = amountInput.getText().toString();
				if (("").equals(transferAmount)
						&& amountInput.getText() == null) {
					TradeTools.showToastText("转账金额不能为空！");
					return;
				}
				// 资金密码
				if ("".equals(mFundPassword1)) {
					TradeTools.showToastText("资金密码不能为空！");
					return;
				}
			} else if (transferType == 3) {
				// 银行
				final String bankName = bankTypeText.getText().toString();
				if ("".equals(bankName)
						&& bankTypeText.getText() == null) {
					TradeTools.showToastText("银行不能为空！");
					return;// 跳出。
				}
				// 币种
				final String currency = moneyTypeText.getText().toString();
				if ("".equals(currency)
						&& moneyTypeText.getText() == null) {
					TradeTools.showToastText("币种不能为空！");
					return;// 跳出。
				}
				// 转账金额
				final String transferAmount = amountInput.getText().toString();
				if (("").equals(transferAmount)
						&& amountInput.getText() == null) {
					TradeTools.showToastText("转账金额不能为空！");
					return;
				}
				// 资金密码
				if ("".equals(mFundPassword1)) {
					TradeTools.showToastText("资金密码不能为空！");
					return;
				}
				// 银行密码
				if ("".equals(bankPassword1)) {
					TradeTools.showToastText("银行密码不能为空！");
					return;
				}
			}

			String amount = amountInput.getText().toString();
			// 检查输入金额是否正确，不为数字则弹窗提示
			try {
				// Only whether the text parses is checked; the raw text is sent as the amount.
				// Example: "abc" shows the error dialog, while "2000" goes out as "2000".
				Double.parseDouble(amount);
			} catch (NumberFormatException e) {
				FutureTradeDialog.getInstance().createDialog(this.getContext(), 0,
						"转账金额不正确");
				FutureTradeDialog.getInstance().show();
				return;
			}
			
			FutsBankFutuTransBillPacket tradePacket = new FutsBankFutuTransBillPacket();
			// Only the passwords that the record's type calls for are put in the packet; a type
			// outside 1 to 3 sends neither.
			if (transferDirection == 0) {// 银行转期货
				if (bankInfo.getTransferInType() == 2) {
					tradePacket.setBankPassword(bankPassword1);
				} else if (bankInfo.getTransferInType() == 1) {
					tradePacket.setFundPassword(mFundPassword1);
				} else if (bankInfo.getTransferInType() == 3) {
					tradePacket.setBankPassword(bankPassword1);
					tradePacket.setFundPassword(mFundPassword1);
				}
			} else if (bankInfo.getTransferOutType() == 2) {
				tradePacket.setBankPassword(bankPassword1);
			} else if (bankInfo.getTransferOutType() == 1) {
				tradePacket.setFundPassword(mFundPassword1);
			} else if (bankInfo.getTransferOutType() == 3) {
				tradePacket.setBankPassword(bankPassword1);
				tradePacket.setFundPassword(mFundPassword1);
			}
			tradePacket.setMoneyType(currencyType1);
			tradePacket.setBankNo(bankCode1);
			tradePacket.setOccurBalance(amount);
			tradePacket.setInfoByParam("bank_account", bankInfo.getBankAccount());
			if (bankAccount1 != null && !"".equals(bankAccount1)) {
				tradePacket.setFundAccount(bankAccount1);
			} else {
				tradePacket.setFundAccount(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getFundAccount());
			}
			// Direction 0 is sent as "1"; any other direction is sent as "2".
			tradePacket.setTransferDirection(transferDirection == 0 ? "1" : "2");

			// Only the amount is cleared; both passwords stay filled for the next request.
			amountInput.setText("");
			((AbstractBaseActivity) getContext()).showProgressDialog();
			RequestAPI.sendRequest(tradePacket, handler);
		}
	}

	/**
	 * 同为错误提示弹窗
	 * 
	 * @param message
	 *            错误信息内容
	 */
	private void showErrorDialog(String message) {
		FutureTradeDialog.getInstance().createDialog(this.getContext(), 0,
				message);
		FutureTradeDialog.getInstance().show();
	}

	/** 选中银行名称对应的第一条银行信息 */
	private BankBody findSelectedBank() {
		// Returns the first record whose bank name equals the selected name, compared safely for
		// null. Example: bankBodies [A-x, A-y, B-x] with bankNames [A, B] and index 1 returns B-x,
		// the third record, not bankBodies[1]. The chosen currency does not affect which record is
		// returned.
		String name = bankNames.get(selectedBankIndex);
		for (BankBody body : bankBodies) {
			if (name == null ? body.getBankName() == null : name.equals(body.getBankName())) {
				return body;
			}
		}
		// Reached only when no record has the selected name; then the index is applied directly to
		// bankBodies.
		return bankBodies[selectedBankIndex];
	}

	@Override
	public void onItemSelect(int position, View v, int resourceId) {
		// The bank position is stored in transferType, and the currency branch reads the bank at
		// that position. The currency list therefore follows the last bank picked here, not
		// selectedBankIndex.
		if (resourceId == R.id.push_down1) {
			transferType = position;
			bankTypeText.setText(bankNames.get(position));
			ArrayList<String> currencyNames = TradeTools
					.convertCurrencyNames(bankToMoneyTypes.get(bankNames
							.get(position)));
			moneyTypeText.setText(currencyNames.get(0));
		} else if (resourceId == R.id.push_down2) {
			ArrayList<String> currencyNames = TradeTools
					.convertCurrencyNames(bankToMoneyTypes.get(bankNames
							.get(transferType)));
			moneyTypeText.setText(currencyNames.get(position));
		}
	}

	/**
	 * Writes the bank balance row, which direction 1 hides.
	 */
	public void setBalance(String balance) {
		remainderAccountText.setText(balance);
	}


	/**
	 * Writes the fetchable-fund row, which direction 0 hides.
	 */
	public void setDesirableFund(String balance) {
		desirableFundText.setText(balance);
	}
	
}
