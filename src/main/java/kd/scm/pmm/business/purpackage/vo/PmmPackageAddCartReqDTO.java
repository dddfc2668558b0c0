/*
 * Open API request body that carries the required list of package goods items to add to the cart,
 * exposed through a plain getter and setter.
 */
package kd.scm.pmm.business.purpackage.vo;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class PmmPackageAddCartReqDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiParam(value = "加购商品列表", required = true)
    private List<PmmPackageAddCartItemDTO> items;

    public List<PmmPackageAddCartItemDTO> getItems() {
        return items;
    }

    public void setItems(List<PmmPackageAddCartItemDTO> items) {
        this.items = items;
    }
}
