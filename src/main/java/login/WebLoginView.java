package login;

import mvp.IPresenter;

/**
 * WebLoginView
 */
public interface WebLoginView extends IPresenter {
}
