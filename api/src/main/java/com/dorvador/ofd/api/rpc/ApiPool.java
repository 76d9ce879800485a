/*
 * Pool type that API.Builder registers as "api" with the launcher, so taking from it yields
 * ApiSlaver workers.
 */
package com.dorvador.ofd.api.rpc;

import com.dorvador.rpc.Master;
import com.dorvador.rpc.SlaverPool;

public class ApiPool extends SlaverPool<ApiSlaver> {

    public ApiPool(Master mgr, String name) {
        super (mgr, name);
    }

    @Override
    protected Class<ApiSlaver> slaverClass() {
        return ApiSlaver.class;
    }

    @Override
    protected long slaverMaxHoldupTime() {
        return 0L;
    }
}
