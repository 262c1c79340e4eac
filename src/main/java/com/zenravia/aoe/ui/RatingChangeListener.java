/*
 * The star bar of SaCat's rating panel: keeps the picked stars in SaCat.ratingValue (read by the
 * panel's OK button) and shows them on the label under the bar. Gdpr's rating dialog uses it
 * with its review box too: the stars go to Gdpr.selectedRating and a rating under four stars
 * shows the review box.
 */
package com.zenravia.aoe.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

public final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    public final SaCat activity;
    public final TextView label;
    public Gdpr gdpr;
    public EditText review;

    public RatingChangeListener(SaCat activity, TextView label) {
        this.activity = activity;
        this.label = label;
    }

    public RatingChangeListener(Gdpr gdpr, TextView label, EditText review) {
        this((SaCat) null, label);
        this.gdpr = gdpr;
        this.review = review;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (gdpr != null) {
            gdpr.selectedRating = (int) rating;
            review.setVisibility(rating > 0 && rating < 4 ? View.VISIBLE : View.GONE);
        } else
        activity.ratingValue = (int) rating;
        label.setText((int) rating + " / " + ratingBar.getNumStars());
    }
}
