/*
 * Phone-contact reply: a list of PhoneContact entries and an error code, on top of CommonResponse.
 * The list is kept by reference and is null if it was never set.
 */
package cn.belnovia.model.result;

import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.model.contact.PhoneContact;

import java.util.List;

public class RE_PhoneContact extends CommonResponse {
    private List<PhoneContact> contactList;

    private String errorCode;

    public List<PhoneContact> getContactList() {
        return contactList;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setContactList(List<PhoneContact> contactList) {
        this.contactList = contactList;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
