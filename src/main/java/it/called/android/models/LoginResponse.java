/*
 * Login reply whose properties field holds a LoginProperties, read and set through plain
 * accessors.
 */
package it.called.android.models;

public class LoginResponse extends BaseResponse {

    private LoginProperties properties;

    public LoginProperties getProperties() {
        return properties;
    }

    public void setProperties(LoginProperties properties) {
        this.properties = properties;
    }

}
