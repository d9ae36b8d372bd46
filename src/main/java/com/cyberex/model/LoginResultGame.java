/*
 * Carries the answer to a login or registration. errorCode and errorMessage give the outcome, and
 * the other fields describe the player and the player's game counters. LoginActivity reads a null
 * errorCode as no answer and "000" as success, and otherwise shows errorMessage; AppTest's
 * nuovoUtente asserts "000" after a registration. The numeric fields are primitives, so any left
 * unset read as 0, while the Strings and Dates read as null.
 */
package com.cyberex.model;

import java.util.Date;

public class LoginResultGame {

	private long avatar;

	private String facebookId;

	private long id;

	private String username;

	private long coins;

	private String email;

	private long sfideTodo;

	private long sfideComprate;

	/**
	 * Null when no answer was parsed, "000" on success, and any other value goes with
	 * errorMessage.
	 */
	private String errorCode;

	private String errorMessage;

	private long max;

	private int pubblicita;

	private int connesso;

	private int viteinfinite;

	/**
	 * May be null, like nextSfida, when never set.
	 */
	private Date lastSfida;

	private Date nextSfida;

	public long getAvatar() {
		return avatar;
	}

	public void setAvatar(long avatar) {
		this.avatar = avatar;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getCoins() {
		return coins;
	}

	public void setCoins(long coins) {
		this.coins = coins;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public long getSfideTodo() {
		return sfideTodo;
	}

	public void setSfideTodo(long sfideTodo) {
		this.sfideTodo = sfideTodo;
	}

	public long getSfideComprate() {
		return sfideComprate;
	}

	public void setSfideComprate(long sfideComprate) {
		this.sfideComprate = sfideComprate;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public long getMax() {
		return max;
	}

	public void setMax(long max) {
		this.max = max;
	}

	public int getPubblicita() {
		return pubblicita;
	}

	public void setPubblicita(int pubblicita) {
		this.pubblicita = pubblicita;
	}

	public int getConnesso() {
		return connesso;
	}

	public void setConnesso(int connesso) {
		this.connesso = connesso;
	}

	public int getViteinfinite() {
		return viteinfinite;
	}

	public void setViteinfinite(int viteinfinite) {
		this.viteinfinite = viteinfinite;
	}

	public Date getLastSfida() {
		return lastSfida;
	}

	public void setLastSfida(Date lastSfida) {
		this.lastSfida = lastSfida;
	}

	public Date getNextSfida() {
		return nextSfida;
	}

	public void setNextSfida(Date nextSfida) {
		this.nextSfida = nextSfida;
	}

}
