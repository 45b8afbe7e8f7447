/*
 * Stores one expense entry as a Sugar ORM record. A new instance gets a random UUID guid. setData
 * then fills every field from a Bundle keyed by ExpenseContstants, stamps the current date and
 * creation time, and saves the row in one call. Setters change only the in-memory object, and the
 * static deleteAll clears the whole table while swallowing database errors.
 */
package com.melvovio.boost.helpers.enitities;

import android.database.sqlite.SQLiteException;
import android.os.Bundle;

import com.orm.SugarRecord;
import com.melvovio.boost.helpers.request.util.ExpenseContstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Expense extends SugarRecord<Expense> {
	private String taskid;
	private String name;
	private String description;
	private String date;
	private String amount;
	private String mileage;
	private String transporttype;
	private String guid;
	private String timestampcreated;
	private String type;
	private String subtype;
	private String tax;
	private String traveltime;
	private String accountnumber;
	private String expensepictureguid;
	private String image;
	private String paymentwithcompanycard;
	/**
	 * Posting flag stored as an int; it starts at 0 and is changed only through setPosted, which
	 * does not save.
	 */
	private int posted;

	public Expense() {
		// Each constructed instance draws its own random guid; setGuid can replace it afterwards.
		guid = UUID.randomUUID().toString();
	}

	/**
	 * Fills the record and persists it with save(). The name comes from the argument, the date and
	 * creation timestamp from the clock, and every other field from the Bundle, where a missing
	 * key is stored as an empty string rather than null.
	 */
	public void setData(String name, Bundle data) {

		// Both formats use the device's default locale and format the same instant, so date keeps
		// only the day part of what timestamp records to the second.
		SimpleDateFormat sdfTimestamp = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		Date date = new Date();
		// These empty defaults remain if formatting throws, so the record is still saved, with
		// blank date fields.
		String timestampcreated = "";
		String dateStr = "";
		try {
			dateStr = sdfDate.format(date);
			timestampcreated = sdfTimestamp.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.taskid = data.getString(ExpenseContstants.TASK_ID, "");
		this.name = name;
		this.description = data.getString(ExpenseContstants.DESCRIPTION, "");
		this.date = dateStr;
		this.amount = data.getString(ExpenseContstants.AMOUNT, "");
		this.mileage = data.getString(ExpenseContstants.MILEAGE, "");
		this.transporttype = data.getString(ExpenseContstants.TRANSPORT_TYPE,
				"");
		this.timestampcreated = timestampcreated;
		this.type = data.getString(ExpenseContstants.TYPE, "");
		this.subtype = data.getString(ExpenseContstants.SUBTYPE, "");
		this.tax = data.getString(ExpenseContstants.TAX, "");
		this.traveltime = data.getString(ExpenseContstants.TRAVEL_TIME, "");
		this.accountnumber = data
				.getString(ExpenseContstants.ACCOUNT_NUMBER, "");
		this.expensepictureguid = data.getString(
				ExpenseContstants.EXPENSEPICTURE_GUID, "");
		this.image = data.getString(ExpenseContstants.IMAGE, "");
		this.paymentwithcompanycard = data.getString(
				ExpenseContstants.PAYMENT_WITH_COMPANY_CARD, "");
		// Each call inserts or updates the row at once, so callers need not save again.
		save();
	}

	public String getTaskid() {
		return taskid;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}

	public String getAmount() {
		return amount;
	}

	public String getMileage() {
		return mileage;
	}

	public String getTransporttype() {
		return transporttype;
	}

	public String getGuid() {
		return guid;
	}

	public String getTimestampcreated() {
		return timestampcreated;
	}

	public String getType() {
		return type;
	}

	public String getSubtype() {
		return subtype;
	}

	public String getTax() {
		return tax;
	}

	/**
	 * Reports an unset travel time as "0" instead of an empty string; for example, a Bundle
	 * without TRAVEL_TIME yields "0". traveltime must be non-null, as it is after setData.
	 */
	public String getTraveltime() {
		if (traveltime.equals(""))
			return "0";
		else
			return traveltime;
	}

	public String getAccountnumber() {
		return accountnumber;
	}

	public String getExpensepictureguid() {
		return expensepictureguid;
	}

	public String getImage() {
		return image;
	}

	public String getPaymentwithcompanycard() {
		return paymentwithcompanycard;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public void setTransporttype(String transporttype) {
		this.transporttype = transporttype;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setTimestampcreated(String timestampcreated) {
		this.timestampcreated = timestampcreated;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public void setTraveltime(String traveltime) {
		this.traveltime = traveltime;
	}

	public void setAccountnumber(String accountnumber) {
		this.accountnumber = accountnumber;
	}

	public void setExpensepictureguid(String expensepictureguid) {
		this.expensepictureguid = expensepictureguid;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setPaymentwithcompanycard(String paymentwithcompanycard) {
		this.paymentwithcompanycard = paymentwithcompanycard;
	}

	public int getPosted() {
		return posted;
	}

	/**
	 * Returns this so the change can be chained, for example into save(); this call alone does not
	 * persist the flag.
	 */
	public Expense setPosted(int posted) {
		this.posted = posted;
		return this;
	}

	/**
	 * Deletes every Expense row. SQLite and illegal-state errors are printed and swallowed, so
	 * callers get no signal of failure.
	 */
	public static void deleteAll() {
		try {
			deleteAll(Expense.class);
		} catch (SQLiteException | IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
