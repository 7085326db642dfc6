/*
 * Presenter for FeedbackView built on BasePresenter; both of its data lifecycle hooks, loadData
 * and releaseData, are empty overrides.
 */
package com.allaren.alchemy.business.other;

import java.io.File;

class FeedbackPresenterImpl extends com.allaren.base.presenter.BasePresenter<FeedbackView> implements FeedbackPresenter {

    private File file = null;

    @Override
    public void loadData() {

    }

    @Override
    public void releaseData() {

    }

}
