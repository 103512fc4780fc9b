/*
 * Broadcast receiver that stores the uid string carried by a matching intent in the controller's
 * uidData and then unregisters whatever receiver the controller holds in uidReceiver.
 */
package com.dalvotec.lynn.sell.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class UidReceiver extends BroadcastReceiver
{
    private VendingController controller;
    
    public UidReceiver(VendingController controller)
    {
        this.controller = controller;
    }
    
    private void handleUidIntent(Intent intent)
    {
        // Intents with another action or without the extra are ignored, leaving uidData unchanged.
        if ("tb_action_uid_send".equals(intent.getAction()) && intent.hasExtra("tb_action_uid_intent"))
        {
            String uidData = intent.getStringExtra("tb_action_uid_intent");
            this.controller.uidData = uidData;
            // Clearing the field after unregistering keeps a repeated intent from unregistering
            // twice, which Android rejects with an IllegalArgumentException.
            if (this.controller.uidReceiver != null)
            {
                this.controller.context.unregisterReceiver(this.controller.uidReceiver);
                this.controller.uidReceiver = null;
            }
        }
    }
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        handleUidIntent(intent);
    }
}
