/*
 * Plain holder of four strings that the feed parsers fill through the setters; list adapters show
 * it through toString.
 */
package tv.welnotec.tv;

/**
 * One category of the channels feed, as SitesJsonParserChannels fills it.
 */
public class StackSiteChannels {
	private String name;
	private String link;
	/**
	 * Holds whatever a parser maps in: the id for a category, the http_url for a play-menu item,
	 * as FeedFilesTest shows.
	 */
	private String about;
	private String imgUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	@Override
	public String toString() {
		// ArrayAdapter rows display this name.
		return name;
	}
}
