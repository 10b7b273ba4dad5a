/*
 * Holder pairing a credentials id with its credentials name, both strings with plain accessors; it
 * has no response base class and does no validation.
 */
package cn.belnovia.model.settings;

public class Type {
	private String credentialsId;
	private String credentialsName;

	public String getCredentialsId() {
		return credentialsId;
	}

	public void setCredentialsId(String credentialsId) {
		this.credentialsId = credentialsId;
	}

	public String getCredentialsName() {
		return credentialsName;
	}

	public void setCredentialsName(String credentialsName) {
		this.credentialsName = credentialsName;
	}

}
