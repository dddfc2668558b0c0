/*
 * Holds a card's component name and id together with an untyped data payload.
 */
package kd.scm.pmm.business.model.mainpageconfig;

/**
 * 卡片：组件、id 与数据（映射或列表）
 */
public class CardBody {

    private String component;
    private String id;
    /**
     * Typed as Object, so readers must check its type or cast it before use; any value, including
     * null, is stored as given.
     */
    private Object data;

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
