/*
 * Loading-capable view contract for the feedback screen, paired with FeedbackPresenter through
 * LoadView.
 */
package com.allaren.alchemy.business.other;

import com.allaren.base.LoadView;

interface FeedbackView extends LoadView<FeedbackPresenter> {

}
