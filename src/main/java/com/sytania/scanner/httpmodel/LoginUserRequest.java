/*
 * Login credentials sent as a POST. Each field is tagged with the parameter name used for it, and
 * getPostAsQueryString passes this instance to the base class to build the body; the setters only
 * assign fields.
 */
package com.sytania.scanner.httpmodel;

import com.common.android.annotation.FieldName;
import com.common.android.baseapi.BaseApiPostRequest;

public class LoginUserRequest extends BaseApiPostRequest {

    @FieldName(parameter = "account")
    public String account;

    @FieldName(parameter = "username")
    public String userName;

    @FieldName(parameter = "password")
    public String password;

    public String getPostAsQueryString() {
        return super.getPostAsQueryString(this);
    }

    public void setmAccount(String account) {
        this.account = account;
    }

    public void setmPassword(String password) {
        this.password = password;
    }

    public void setmUsername(String userName) {
        this.userName = userName;
    }
}
