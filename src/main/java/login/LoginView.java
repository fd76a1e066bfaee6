/*
 * Model contract that reports whether it is available and accepts a NoticePresenter.Callback for
 * delivering notice results.
 */
package login;

import mvp.IModel;

/**
 * LoginView
 */
public interface LoginView extends IModel {

    boolean isAvailable();

    void bindListener(NoticePresenter.Callback controller);
}
