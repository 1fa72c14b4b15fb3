// Stand-in for the Torch SDK's ad material bean.
package com.ak.torch.base.bean;

import org.json.JSONArray;

public class AdContentBean {
    private String contentImg, title, adLogo, description, adSourceName, adSourceIcon, buttonText;
    private JSONArray imageList;
    private int imageWidth, imageHeight, adSourceId;

    public void setContentImg(String contentImg) {
        this.contentImg = contentImg;
    }

    public void setImageList(JSONArray imageList) {
        this.imageList = imageList;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setAdLogo(String adLogo) {
        this.adLogo = adLogo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAdSourceName(String adSourceName) {
        this.adSourceName = adSourceName;
    }

    public void setAdSourceIcon(String adSourceIcon) {
        this.adSourceIcon = adSourceIcon;
    }

    public void setAdSourceId(int adSourceId) {
        this.adSourceId = adSourceId;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }
}
