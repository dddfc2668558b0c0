/*
 * Node of a category navigation tree: category fields plus a sort key, a parentid link and a list
 * of child nodes of the same type. compareTo orders nodes by sort alone, so sorting a children
 * list with Collections.sort puts lower sort values first.
 */
package kd.scm.pmm.business.model.mainpageconfig;

import java.util.List;

/**
 * 分类导航菜单项；按 sort 排序
 */
public class NavMenuData implements Comparable<NavMenuData> {

    private String id;
    private String number;
    private String name;
    private String longNumber;
    private int level;
    /**
     * Only field used by compareTo. Ties compare as equal even when ids differ, and equals is not
     * overridden, so in a TreeSet two nodes with the same sort would collapse into one.
     */
    private int sort;
    private String source;
    private String parentid;
    private List<NavMenuData> children;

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

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public List<NavMenuData> getChildren() {
        return children;
    }

    public void setChildren(List<NavMenuData> children) {
        this.children = children;
    }

    @Override
    public int compareTo(NavMenuData other) {
        // Integer.compare avoids the overflow that subtracting ints can cause; for example, sort 3
        // against sort 7 gives a negative result, so 3 comes first.
        return Integer.compare(sort, other.sort);
    }
}
