/*
 * Serializable holder for a login reply: the code in codiceLogin and its message in msgLogin, with
 * plain accessors.
 */
package com.cyberex.model;

import java.io.Serializable;

public class InfoResult implements Serializable {

	private String codiceLogin;
	
	private String msgLogin;

	public String getCodiceLogin() {
		return codiceLogin;
	}

	public void setCodiceLogin(String codiceLogin) {
		this.codiceLogin = codiceLogin;
	}

	public String getMsgLogin() {
		return msgLogin;
	}

	public void setMsgLogin(String msgLogin) {
		this.msgLogin = msgLogin;
	}
	
	
}
