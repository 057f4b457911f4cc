// Stand-in for the RichLinkPreview library (io.github.ponnamkarthik.richlinkpreview): the data read from
// a web page for its preview (url, image url, description, title, site name, media type, favicon).
package io.github.ponnamkarthik.richlinkpreview;

public class MetaData {

    private String url = "";
    private String imageurl = "";
    private String description = "";
    private String title = "";
    private String sitename = "";
    private String mediatype = "";
    private String favicon = "";

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getImageurl() { return imageurl; }
    public void setImageurl(String imageurl) { this.imageurl = imageurl; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSitename() { return sitename; }
    public void setSitename(String sitename) { this.sitename = sitename; }
    public String getMediatype() { return mediatype; }
    public void setMediatype(String mediatype) { this.mediatype = mediatype; }
    public String getFavicon() { return favicon; }
    public void setFavicon(String favicon) { this.favicon = favicon; }
}
