/*
 * Plain holder for one station of a route: start and finish time, place, description and account
 * are set through the five-argument constructor or the setters, and icon0 and icon1 only through
 * their setters.
 */
package com.Valrivio.common;

/**
 * One station of a route: where, when and why. icon0 and icon1 hold the accounts of up to two
 * matched friends ("null" for none).
 */
public class Station {
	/**
	 * Times are kept as text; this class neither parses them nor checks their format or that start
	 * comes before finish.
	 */
	private String startTime;
	private String finishTime;
	private String place;
	private String describe;
	private String account;
	private String icon0;
	private String icon1;

	/**
	 * Leaves every field null, including icon0 and icon1, which the five-argument constructor does
	 * not set either.
	 */
	public Station() {
	}

	public Station(String startTime, String finishTime, String place, String describe,
			String account) {
		this.startTime = startTime;
		this.finishTime = finishTime;
		this.place = place;
		this.describe = describe;
		this.account = account;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getIcon0() {
		return icon0;
	}

	public void setIcon0(String icon0) {
		this.icon0 = icon0;
	}

	public String getIcon1() {
		return icon1;
	}

	public void setIcon1(String icon1) {
		this.icon1 = icon1;
	}

	@Override
	public String toString() {
		// Leaves out icon0 and icon1, so a logged station does not show its matched friends.
		return "Station [startTime=" + startTime + ", finishTime=" + finishTime + ", place="
				+ place + ", describe=" + describe + ", account=" + account + "]";
	}
}
