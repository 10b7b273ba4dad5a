// Stand-in for the Easemob chat SDK's EaseMobException: the checked error of the chat calls that
// go to the server (and of reading a message attribute that is not there).
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	public EaseMobException(String message) {
		super(message);
	}
}
