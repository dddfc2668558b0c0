/*
 * Describes one scene entry with its own id, a sceneId, a component name, a title, an image path
 * and a free-form data map.
 */
package kd.scm.pmm.business.model.mainpageconfig;

import java.util.Map;

/**
 * 场景采购卡片中的一个场景
 */
public class ScenesCardDataInfo {

    private String id;
    private String sceneId;
    private String component;
    private String title;
    private String imgpath;
    /**
     * A raw Map without type parameters, so keys and values come back as Object and need casts.
     * The map is stored by reference, not copied.
     */
    private Map data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public Map getData() {
        return data;
    }

    public void setData(Map data) {
        this.data = data;
    }
}
