/*
 * View callbacks that report an error, an announcement or a maintenance notice.
 */
package login;

import mvp.IView;

/**
 * NoticeView
 */
public interface NoticeView extends IView {
    void showError(int code, String msg);

    void showAnnouncement(GameInfo gameInfo);

    void showMaintenance(GameInfo gameInfo);
}
