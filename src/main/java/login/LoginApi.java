/*
 * Model contract that exchanges a user's credentials for a login result delivered through a
 * ModelCallback.
 */
package login;

import mvp.IModel;
import mvp.ModelCallback;

/**
 * LoginApi
 */
public interface LoginApi extends IModel {

    void requestToken(String uid, String nick, String type, String token, ModelCallback callback);
}
