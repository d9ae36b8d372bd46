/*
 * Holds one attribute name with its value as a pair of strings, both null until set.
 */
package com.cyberex.model;

public class SituationGameItem {

	private String attributo;

	private String valore;

	public String getAttributo() {
		return attributo;
	}

	public void setAttributo(String attributo) {
		this.attributo = attributo;
	}

	public String getValore() {
		return valore;
	}

	public void setValore(String valore) {
		this.valore = valore;
	}

}
