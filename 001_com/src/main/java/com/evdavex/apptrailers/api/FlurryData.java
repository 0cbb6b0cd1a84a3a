/*
 * Plain holder for one native ad's display texts and image references, together with the
 * FlurryAdNative object they belong to. It has no Gson annotations, so code fills it through the
 * setters rather than by parsing a reply.
 */
package com.evdavex.apptrailers.api;

import com.flurry.android.ads.FlurryAdNative;

public class FlurryData {

  public String getHeadline() {
    return headline;
  }

  public void setHeadline(final String headline) {
    this.headline = headline;
  }

  public String getSource() {
    return source;
  }

  public void setSource(final String source) {
    this.source = source;
  }

  public String getSecOrigImg() {
    return secOrigImg;
  }

  public void setSecOrigImg(final String secOrigImg) {
    this.secOrigImg = secOrigImg;
  }

  public String getCallToAction() {
    return callToAction;
  }

  public void setCallToAction(final String callToAction) {
    this.callToAction = callToAction;
  }

  public String getSponsoredByLabel() {
    return sponsoredByLabel;
  }

  public void setSponsoredByLabel(final String sponsoredByLabel) {
    this.sponsoredByLabel = sponsoredByLabel;
  }

  public String getSecHqBrandingLogo() {
    return secHqBrandingLogo;
  }

  public void setSecHqBrandingLogo(final String secHqBrandingLogo) {
    this.secHqBrandingLogo = secHqBrandingLogo;
  }

  public FlurryAdNative getAdNative() {
    return adNative;
  }

  public void setAdNative(final FlurryAdNative adNative) {
    this.adNative = adNative;
  }

  /**
   * Fields are declared after the accessors; each stays null until its setter runs.
   */
  private String headline;

  private String source;

  private String secOrigImg;

  private String sponsoredByLabel;

  private String secHqBrandingLogo;

  private String callToAction;

  /**
   * The only non-String field; the getter hands back the same reference the setter stored, so
   * anything done to it is seen through every holder of this object.
   */
  private FlurryAdNative adNative;

}
