/*
 * Plain data holder for a refresh of the user's situation: coins, challenge counters, last and
 * next challenge dates, max, facebookId, pubblicita, news and viteinfinite.
 * DaGame.updateSituazioneUtente copies each of these into its static state.
 */
package com.cyberex.model;

import java.util.Date;

public class SituazioneUtente {

	private long coins;

	/**
	 * May stay null; DaGame.updateSituazioneUtente then keeps its previous lastSfida, and the same
	 * holds for nextSfida.
	 */
	private Date lastSfida;

	private Date nextSfida;

	private long sfideComprate;

	private long sfideTodo;
	
	private long max;
	
	private String facebookId;
	
	private int pubblicita;
	
	/**
	 * Copied to DaGame.news as is, null included.
	 */
	private String news;
	
	private int viteinfinite;

	public long getSfideComprate() {
		return sfideComprate;
	}

	public void setSfideComprate(long sfideComprate) {
		this.sfideComprate = sfideComprate;
	}

	public long getSfideTodo() {
		return sfideTodo;
	}

	public void setSfideTodo(long sfideTodo) {
		this.sfideTodo = sfideTodo;
	}

	public long getCoins() {
		return coins;
	}

	public void setCoins(long coins) {
		this.coins = coins;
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

	public long getMax() {
		return max;
	}

	public void setMax(long max) {
		this.max = max;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public int getPubblicita() {
		return pubblicita;
	}

	public void setPubblicita(int pubblicita) {
		this.pubblicita = pubblicita;
	}

	public String getNews() {
		return news;
	}

	public void setNews(String news) {
		this.news = news;
	}

	public int getViteinfinite() {
		return viteinfinite;
	}

	public void setViteinfinite(int viteinfinite) {
		this.viteinfinite = viteinfinite;
	}

}
