/*
 * Abstract base for the player's login identities. Each subclass fixes a numeric type from Type, a
 * name and a password, and supplies its request parameters and the tag that AccountManager uses to
 * persist and send it. Instances are Serializable so they can be written to and read from file.
 * The login id is the only field that can change after construction.
 */
package com.dorrefen.bk.account;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Serializable;
import java.util.Map;

@SuppressFBWarnings(justification = "We need this class to be serializable to save it to and restore from file",
        value = "IMPLEMENTS_SERIALIZABLE")
public abstract class Account implements Serializable {

    /**
     * Numeric account kinds that getTypeName and AccountManager switch on, so a new kind needs a
     * case in each place.
     */
    public interface Type {
        int DEVICE = 0;
        int EMAIL = 1;
        int GOOGLE = 2;
        int FACEBOOK = 3;
        int APPLE = 4;
    }

    protected final int mType;
    protected final String mName;
    final String mPassword;
    private String mLoginId;

    public Account(int type, String name, String password) {
        mType = type;
        mName = name;
        mPassword = password;
    }

    public abstract Map buildRequestParams(AccountManager advertisingIdContainer);

    /**
     * Maps mType to an uppercase label used for tracking; for example, 3 gives "FACEBOOK". Any
     * value outside 0..4 throws DumbDeveloperException.
     */
    String getTypeName() {
        switch (mType) {
            case Type.DEVICE:
                return "DEVICE";
            case Type.EMAIL:
                return "EMAIL";
            case Type.GOOGLE:
                return "GOOGLE";
            case Type.FACEBOOK:
                return "FACEBOOK";
            case Type.APPLE:
                return "APPLE";
            default:
                throw new DumbDeveloperException("Unexpected account Type");
        }
    }

    public String getLoginId() {
        return mLoginId;
    }

    public void setLoginId(String loginId) {
        this.mLoginId = loginId;
    }

    public String getName() {
        return mName;
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * Returns a tag to identify the type of the account;
     *
     * @return The account type.
     */
    public abstract String getTypeTag();

    public int getType() {
        return mType;
    }

    public boolean isExpiring() {
        return false;
    }
}
