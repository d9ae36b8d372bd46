/*
 * Holds one user's account fields plus a code and a message as plain properties. Being
 * Serializable, it can be put into a Bundle or an Intent extra.
 */
package com.cyberex.model;

import java.io.Serializable;

public class InfoUtente implements Serializable {

	private String email;

	/**
	 * A boxed Long, so it is null until set, not 0.
	 */
	private Long id;

	private String username;

	private String password;

	private String facebookid;

	private String codice;

	private String mex;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * facebookid can be set, but the class offers no getter for it.
	 */
	public void setFacebookid(String facebookid) {
		this.facebookid = facebookid;
	}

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
