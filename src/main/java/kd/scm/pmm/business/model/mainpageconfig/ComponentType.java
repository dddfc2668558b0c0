/*
 * Maps each constant to a fixed component name string returned by getVal. The enum offers no
 * lookup from a string back to a constant, so matching a stored string means comparing it with
 * getVal of each constant.
 */
package kd.scm.pmm.business.model.mainpageconfig;

/**
 * 门户组件类型，值为组件的展示方式（show_way）
 */
public enum ComponentType {
    GOODS_LIST_ONE("GoodsListOne"),
    GOODS_LIST_TWO("GoodsListTwo"),
    GOODS_LIST_THREE("GoodsListThree"),
    GOODS_LIST_FOUR("GoodsListFour"),
    GOODS_LIST_FIVE("GoodsListFive"),
    GOODS_LIST_SIX("GoodsListSix"),
    GOODS_LIST_SEVEN("GoodsListSeven"),
    GOODS_LIST_EIGHT("GoodsListEight"),
    MODULE_TITLE("ModuleTitle");

    private final String val;

    ComponentType(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
