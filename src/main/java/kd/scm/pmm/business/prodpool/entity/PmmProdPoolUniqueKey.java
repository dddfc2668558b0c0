/*
 * Identifies a product pool row by goods id plus either protocol and protocol entry, or, when
 * there is no protocol, the pool id. Ids are primitive longs, so 0 means unset, and equality
 * treats a protocolId of 0 as no protocol.
 */
package kd.scm.pmm.business.prodpool.entity;

import java.util.Objects;

public class PmmProdPoolUniqueKey {

    private long goodsId;
    private long protocolId;
    private long protocolEntryId;

    private long prodPoolId;

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public long getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(long protocolId) {
        this.protocolId = protocolId;
    }

    public long getProtocolEntryId() {
        return protocolEntryId;
    }

    public void setProtocolEntryId(long protocolEntryId) {
        this.protocolEntryId = protocolEntryId;
    }

    public long getProdPoolId() {
        return prodPoolId;
    }

    public void setProdPoolId(long prodPoolId) {
        this.prodPoolId = prodPoolId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Example: goods 5, protocol 7, entry 9 equals goods 5, protocol 7, entry 9 whatever their
        // pool ids. Goods 5 with protocol 0 and pool 3 equals another protocol-0 key for goods 5
        // only if its pool is also 3. A key with protocol 7 never equals one with protocol 0.
        PmmProdPoolUniqueKey that = (PmmProdPoolUniqueKey) o;
        // 有协议时按协议及协议分录比较，无协议时按商品池id比较
        return goodsId == that.goodsId &&
                (((protocolId != 0 || that.protocolId != 0) && protocolId == that.protocolId && protocolEntryId == that.protocolEntryId)
                        || (protocolId == 0 && that.protocolId == 0 && prodPoolId == that.prodPoolId));
    }

    @Override
    public int hashCode() {
        // Leaves prodPoolId out of the hash, so protocol-less keys for the same goods and entry
        // that differ only in pool id share a hash and are told apart by equals.
        return Objects.hash(goodsId, protocolId, protocolEntryId);
    }

    @Override
    public String toString() {
        return "PmmProdPoolUniqueKey{" +
                "goodsId=" + goodsId +
                ", protocolId=" + protocolId +
                ", protocolEntryId=" + protocolEntryId +
                ", prodPoolId=" + prodPoolId +
                '}';
    }
}
