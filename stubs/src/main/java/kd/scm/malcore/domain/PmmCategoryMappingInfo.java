package kd.scm.malcore.domain;

import java.util.Objects;
import java.util.Set;

/**
 * Stand-in of the mall core's category mapping info; equal by id and platform.
 */
public class PmmCategoryMappingInfo {

    private long id;
    private String name;
    private String number;
    private String longNumber;
    private String palform;
    private long mappingSelfClassId;
    private Set<Long> mappingEcClassIds;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public String getPalform() {
        return palform;
    }

    public void setPalform(String palform) {
        this.palform = palform;
    }

    public void setMappingSelfClassId(long mappingSelfClassId) {
        this.mappingSelfClassId = mappingSelfClassId;
    }

    public Set<Long> getMappingEcClassIds() {
        return mappingEcClassIds;
    }

    public void setMappingEcClassIds(Set<Long> mappingEcClassIds) {
        this.mappingEcClassIds = mappingEcClassIds;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PmmCategoryMappingInfo)) {
            return false;
        }
        PmmCategoryMappingInfo that = (PmmCategoryMappingInfo) o;
        return id == that.id && Objects.equals(palform, that.palform);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, palform);
    }
}
