package login;

import mvp.IPresenter;

/**
 * LoginPresenterView
 */
public interface LoginPresenterView extends IPresenter {
}
