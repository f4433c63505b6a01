/*
 * Holds the user record built from a log-in or sign-up answer. Id, premium flag, token and name
 * are set only through the constructor and have no setters, while email, password and the
 * kickstarter flag are filled in afterwards through their setters.
 */
package com.bratavo.me.model;

/**
 * The user as the server answers a log-in or sign-up.
 */
public class HTUser {

    private String id;
    private boolean premium;
    private String token;
    private String name;
    private String email;
    private String password;
    private boolean kickstarter;

    /**
     * Email and password stay null and kickstarter stays false until their setters run.
     */
    public HTUser(String id, boolean premium, String token, String name) {
        this.id = id;
        this.premium = premium;
        this.token = token;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public boolean isPremium() {
        return premium;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isKickstarter() {
        return kickstarter;
    }

    public void setKickstarter(boolean kickstarter) {
        this.kickstarter = kickstarter;
    }
}
