/*
 * Extends BaseProperties with three login values: the JWT string, the requiresusernameupdate flag
 * and the session string.
 */
package it.called.android.models;

import java.io.Serializable;

public class LoginProperties extends BaseProperties implements Serializable {

    private String JWT;
    /**
     * A boxed Boolean, so it is null rather than false when unset, and callers must check for null
     * before unboxing.
     */
    private Boolean requiresusernameupdate;
    private String session;

    public String getJWT() {
        return JWT;
    }

    public void setJWT(String JWT) {
        this.JWT = JWT;
    }

    public Boolean getRequiresusernameupdate() {
        return requiresusernameupdate;
    }

    public void setRequiresusernameupdate(Boolean requiresusernameupdate) {
        this.requiresusernameupdate = requiresusernameupdate;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

}
