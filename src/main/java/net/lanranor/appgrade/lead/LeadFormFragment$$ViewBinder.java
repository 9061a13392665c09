/*
 * Binds LeadFormFragment's views and click handlers through ButterKnife. bind() looks up each view
 * by id in source, casts it into the target's field, and attaches click listeners for the photo
 * and save buttons. unbind() sets every field back to null. bind must run before the fragment
 * touches these fields, and they must not be used after unbind.
 */
package net.lanranor.appgrade.lead;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class LeadFormFragment$$ViewBinder<T extends LeadFormFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is absent from source. The quoted description names the
   * field, and the method where there is one, for the error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lead_name, "field 'mLeadName'");
    target.mLeadName = finder.castView(view, R.id.lead_name, "field 'mLeadName'");
    // The same view both fills mPhoto and gets a click listener, which is why the description
    // names both.
    view = finder.findRequiredView(source, R.id.profile_image, "field 'mPhoto' and method 'setProfilePhotoOnClickListener'");
    target.mPhoto = finder.castView(view, R.id.profile_image, "field 'mPhoto'");
    // DebouncingOnClickListener ignores clicks that arrive while a previous one is still being
    // handled, so a quick double tap calls the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setProfilePhotoOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.lead_description, "field 'mLeadDescription'");
    target.mLeadDescription = finder.castView(view, R.id.lead_description, "field 'mLeadDescription'");
    view = finder.findRequiredView(source, R.id.lead_company, "field 'mLeadCompany'");
    target.mLeadCompany = finder.castView(view, R.id.lead_company, "field 'mLeadCompany'");
    view = finder.findRequiredView(source, R.id.ratingBar, "field 'mRating'");
    target.mRating = finder.castView(view, R.id.ratingBar, "field 'mRating'");
    view = finder.findRequiredView(source, R.id.lead_job_title, "field 'mLeadJobTitle'");
    target.mLeadJobTitle = finder.castView(view, R.id.lead_job_title, "field 'mLeadJobTitle'");
    view = finder.findRequiredView(source, R.id.lead_phone, "field 'mLeadPhone'");
    target.mLeadPhone = finder.castView(view, R.id.lead_phone, "field 'mLeadPhone'");
    view = finder.findRequiredView(source, R.id.lead_email, "field 'mLeadEmail'");
    target.mLeadEmail = finder.castView(view, R.id.lead_email, "field 'mLeadEmail'");
    view = finder.findRequiredView(source, R.id.lead_info, "field 'mLeadInfo'");
    target.mLeadInfo = finder.castView(view, R.id.lead_info, "field 'mLeadInfo'");
    view = finder.findRequiredView(source, R.id.lead_participant_title, "field 'mParticipantTitle'");
    target.mParticipantTitle = finder.castView(view, R.id.lead_participant_title, "field 'mParticipantTitle'");
    view = finder.findRequiredView(source, R.id.lead_qualification_title, "field 'mQualificationTitle'");
    target.mQualificationTitle = finder.castView(view, R.id.lead_qualification_title, "field 'mQualificationTitle'");
    view = finder.findRequiredView(source, R.id.lead_rating_title, "field 'mRatingTitle'");
    target.mRatingTitle = finder.castView(view, R.id.lead_rating_title, "field 'mRatingTitle'");
    view = finder.findRequiredView(source, R.id.lead_contact_title, "field 'mContactTitle'");
    target.mContactTitle = finder.castView(view, R.id.lead_contact_title, "field 'mContactTitle'");
    view = finder.findRequiredView(source, R.id.lead_info_title, "field 'mInfoTitle'");
    target.mInfoTitle = finder.castView(view, R.id.lead_info_title, "field 'mInfoTitle'");
    // The save button is the second view with a handler; every other field is bound only for
    // display or input.
    view = finder.findRequiredView(source, R.id.save_lead, "field 'mLeadButtonSave' and method 'saveLeadOnClickListener'");
    target.mLeadButtonSave = finder.castView(view, R.id.save_lead, "field 'mLeadButtonSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.saveLeadOnClickListener();
      }
    });
  }

  /**
   * Covers exactly the fifteen fields that bind() sets.
   */
  @Override public void unbind(T target) {
    target.mLeadName = null;
    target.mPhoto = null;
    target.mLeadDescription = null;
    target.mLeadCompany = null;
    target.mRating = null;
    target.mLeadJobTitle = null;
    target.mLeadPhone = null;
    target.mLeadEmail = null;
    target.mLeadInfo = null;
    target.mParticipantTitle = null;
    target.mQualificationTitle = null;
    target.mRatingTitle = null;
    target.mContactTitle = null;
    target.mInfoTitle = null;
    target.mLeadButtonSave = null;
  }
}
