/*
 * Write-only holder: both fields have setters but no getters, and both stay null until set.
 */
package site;

/** Filter of `v1/DolphinSiteService/QueryFinanceSite`. */
public final class FinanceSiteRequest {
    private String siteCode;
    private Boolean enabled;

    public void setSiteCode(String siteCode) { this.siteCode = siteCode; }
    public void setEnabled(Boolean enabled) { this.enabled = enabled; }
}
