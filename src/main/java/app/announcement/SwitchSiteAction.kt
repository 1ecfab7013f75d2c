/*
 * Site action that requests switching to the site with this id.
 */
package app.announcement

data class SwitchSiteAction(val siteId: String) : SiteAction()
