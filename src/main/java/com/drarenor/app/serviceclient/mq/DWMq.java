package com.drarenor.app.serviceclient.mq;

import com.drarenor.app.merge.DWAppMergedInfo;
import com.drarenor.app.merge.DWSourceAppAwareUtils;
import com.drarenor.app.merge.DWSourceAppInfo;

import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Queue;

/**
 * Mq: declares a durable queue named after each app id (the target app and each merged source app).
 * 
 */
public class DWMq {

    private AmqpAdmin amqpAdmin;

    public DWMq(AmqpAdmin amqpAdmin) {
        this.amqpAdmin = amqpAdmin;
    }

    public void init() {
        DWAppMergedInfo mergedInfo = DWSourceAppAwareUtils.getAppMergedInfo();
        // The queue names equal the app ids, for example "dw-api-gateway" and "appB". The queues
        // are durable, so they outlive a broker restart.
        this.amqpAdmin.declareQueue(new Queue(mergedInfo.getTargetAppInfo().getAppId(), true));
        for (DWSourceAppInfo app : mergedInfo.getSourceAppList()) {
            this.amqpAdmin.declareQueue(new Queue(app.getAppId(), true));
        }
    }
}
