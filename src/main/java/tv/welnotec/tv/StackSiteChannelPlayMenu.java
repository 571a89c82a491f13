package tv.welnotec.tv;

/**
 * One item of a channel's play menu, as SitesJsonParserChannelPlayMenu fills it: the same
 * fields as a category (title, link, about and image).
 */
public class StackSiteChannelPlayMenu extends StackSiteChannels {
}
