/*
 * Single-method callback that receives the UserInfo of a clicked contact.
 */
package cn.belnovia.impl;

import cn.belnovia.model.UserInfo;

public interface OnContactClickListener {
	
	public void onContactClick(UserInfo item);
}
