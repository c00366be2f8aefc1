/*
 * Plain bean for one image search thumbnail: a ThumbnailMetadata block plus media URL, content
 * type, width, height and file size, each with a getter and setter.
 */
package it.called.android.models.bing;

public class BingThumbnail {
    private ThumbnailMetadata __metadata;

    public ThumbnailMetadata get__metadata() {
        return __metadata;
    }

    public void set__metadata(ThumbnailMetadata __metadata) {
        this.__metadata = __metadata;
    }

    private String MediaUrl;
    private String ContentType;
    /**
     * Width, Height and FileSize are kept as strings and must be parsed before any arithmetic.
     */
    private String Width;
    private String Height;
    private String FileSize;

    public String getMediaUrl() {
        return MediaUrl;
    }

    public void setMediaUrl(String MediaUrl) {
        this.MediaUrl = MediaUrl;
    }

    public String getContentType() {
        return ContentType;
    }

    public void setContentType(String ContentType) {
        this.ContentType = ContentType;
    }

    public String getWidth() {
        return Width;
    }

    public void setWidth(String Width) {
        this.Width = Width;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String Height) {
        this.Height = Height;
    }

    public String getFileSize() {
        return FileSize;
    }

    public void setFileSize(String FileSize) {
        this.FileSize = FileSize;
    }
}
