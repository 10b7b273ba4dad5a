/*
 * Describes one guide image: its server address, a local copy, a click target, a start and end
 * time, and a validity value.
 */
package cn.belnovia.model;

/**
 * 引导图
 */
public class GuideImg {

    private String id;
    private String img;		//服务器地址
    private String localPath;
    private String url;		//点击图片地址
    private String startTime;
    private String endTime;
    private String createAt;
    /**
     * Integer rather than int, so it can be null when the server leaves it out.
     */
    private Integer validity;

    /**
     * Two objects are equal only when both are exactly GuideImg and both ids are non-null and
     * match. An object whose id is null equals nothing, so list lookups such as contains or remove
     * will not find it.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if( o != null && getClass() == o.getClass() ) {
            GuideImg guideImg = (GuideImg)o;
            if( id != null && guideImg.getId() != null ) {
                isEqual = id.equals(guideImg.getId());
            }
        }
        return isEqual;
    }

    public String getCreateAt() {
        return createAt;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getUrl() {
        return url;
    }

    public Integer getValidity() {
        return validity;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setValidity(Integer validity) {
        this.validity = validity;
    }
}
