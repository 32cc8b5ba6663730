package com.galretec.ttskompas.api;

import android.content.Context;

/**
 * Redeems a user's points for one item: the request of ApiGetPoin plus point_redeem_list_id. The
 * reply's "PointListByUser" in modelPoin carries the messages and the new balance.
 */
public abstract class ApiUsePoin extends ApiGetPoin {

    /**
     * Only point_redeem_list_id is added; the email and the rest of the request come from
     * ApiGetPoin, so idPoin picks the item to redeem.
     */
    public ApiUsePoin(Context ctx, String email, String idPoin) {
        super(ctx, email);
        params.put("point_redeem_list_id", idPoin);
    }
}
