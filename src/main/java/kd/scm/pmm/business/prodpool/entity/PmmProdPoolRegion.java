/*
 * A region row of a product pool, holding a region id and its long number, with equality and hash
 * code based on the id alone so that sets and maps deduplicate regions by id.
 */
package kd.scm.pmm.business.prodpool.entity;

import java.util.Objects;

/**
 * 商品池的区域行：行政区划 id 与长编码；按 id 判等
 */
public class PmmProdPoolRegion {

    private Long id;
    private String longNumber;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The long number is ignored, so two rows with the same id but different long numbers are
        // equal, and two rows whose ids are both null are equal too.
        return Objects.equals(id, ((PmmProdPoolRegion) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
