/*
 * Holds one position row as strings, one field per response parameter of the same name, filled
 * through setters and read back through getters. Nothing is parsed or checked.
 */
package com.wellebex.trade.option.model;

/**
 * 可行权的期权持仓（1503 持仓应答中的一行）
 */
public class OptionCodeMessage {
	/**
	 * Every field stays null until its setter runs, and values are stored exactly as given, so
	 * amounts and prices remain strings for the caller to parse.
	 */
	private String contract_code;
	private String contract_name;
	private String entrust_bs;
	private String enable_amount;
	private String real_amount;
	private String today_open_amount;
	private String futu_last_price;
	private String futu_exch_type;
	private String futures_account;

	public String getContract_code() {
		return contract_code;
	}

	public void setContract_code(String contract_code) {
		this.contract_code = contract_code;
	}

	public void setContract_name(String contract_name) {
		this.contract_name = contract_name;
	}

	public String getEntrust_bs() {
		return entrust_bs;
	}

	public void setEntrust_bs(String entrust_bs) {
		this.entrust_bs = entrust_bs;
	}

	public String getEnable_amount() {
		return enable_amount;
	}

	public void setEnable_amount(String enable_amount) {
		this.enable_amount = enable_amount;
	}

	public void setReal_amount(String real_amount) {
		this.real_amount = real_amount;
	}

	public String getToday_open_amount() {
		return today_open_amount;
	}

	public void setToday_open_amount(String today_open_amount) {
		this.today_open_amount = today_open_amount;
	}

	public void setFutu_last_price(String futu_last_price) {
		this.futu_last_price = futu_last_price;
	}

	public String getFutu_exch_type() {
		return futu_exch_type;
	}

	public void setFutu_exch_type(String futu_exch_type) {
		this.futu_exch_type = futu_exch_type;
	}

	public String getFutures_account() {
		return futures_account;
	}

	public void setFutures_account(String futures_account) {
		this.futures_account = futures_account;
	}
}
