package kd.scm.common.es.storage;

/**
 * Stand-in of a search condition: field name, compare and keywords.
 */
public class EsFilterField {

    private String name;
    private String cp;
    private Object[] keywords;

    public EsFilterField(String name, String cp, Object[] keywords) {
        this.name = name;
        this.cp = cp;
        this.keywords = keywords;
    }

    public String getName() {
        return name;
    }

    public String getCp() {
        return cp;
    }

    public Object[] getKeywords() {
        return keywords;
    }
}
