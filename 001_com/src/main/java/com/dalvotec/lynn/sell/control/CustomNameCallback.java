/*
 * Calls FileLogger.deleteTbLog on every successful reply and, when the reply parses as JSON with a
 * cstm_name key, stores that value in the controller's simCustomer field.
 */
package com.dalvotec.lynn.sell.control;

import com.dalvotec.lynn.sell.util.JsonUtils;
import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.PostListener;

import org.json.JSONObject;

final class CustomNameCallback implements PostListener
{
    private VendingController controller;

    CustomNameCallback(VendingController controller)
    {
        this.controller = controller;
    }

    /**
     * Failures are ignored: simCustomer keeps its previous value and deleteTbLog is not called.
     */
    @Override // com.dalvotec.lynn.sell.util.PostListener
    public final void onError()
    {
    }

    @Override // com.dalvotec.lynn.sell.util.PostListener
    public final void onSuccess(String result)
    {
        JSONObject obj;
        FileLogger.deleteTbLog();
        // A reply that fails to parse or lacks the key leaves simCustomer unchanged.
        if ((obj = JsonUtils.parseJson(result)) != null && obj.has("cstm_name"))
        {
            VendingController vendingController = this.controller;
            String string = JsonUtils.getString(obj, "cstm_name");
            vendingController.simCustomer = string;
        }
    }
}
