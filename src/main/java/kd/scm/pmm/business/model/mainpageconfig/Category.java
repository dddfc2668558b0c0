/*
 * Describes one goods category with id, number, name, longNumber, a numeric level and a source
 * string, and carries no logic. Banner and CategoryGoods hold instances of it.
 */
package kd.scm.pmm.business.model.mainpageconfig;

/**
 * 商品分类
 */
public class Category {

    private String id;
    private String number;
    private String name;
    private String longNumber;
    /**
     * Primitive int, so an unset level reads as 0. NavMenuData repeats these same six fields and
     * adds sort, parentid and children.
     */
    private int level;
    private String source;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
