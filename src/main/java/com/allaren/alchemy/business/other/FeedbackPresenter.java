/*
 * Presenter contract for the feedback screen, typed to FeedbackView through the base Presenter.
 */
package com.allaren.alchemy.business.other;

import com.allaren.base.Presenter;

interface FeedbackPresenter extends Presenter<FeedbackView> {

}
