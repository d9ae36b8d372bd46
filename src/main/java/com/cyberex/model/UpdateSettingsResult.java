/*
 * Serializable pair of a result code and a message, both strings, with plain accessors.
 */
package com.cyberex.model;

import java.io.Serializable;

public class UpdateSettingsResult implements Serializable {

	private String codice;

	private String mex;
	
	public String getCodice() {
		return codice;
	}

	public void setCodice(String codice) {
		this.codice = codice;
	}

	public String getMex() {
		return mex;
	}

	public void setMex(String mex) {
		this.mex = mex;
	}

	
}
