package com.zenmetix.truckalliance.model.customerservice;

import com.blankj.utilcode.util.SPUtils;

/**
 * The customer-service agent the user is talking to (id 0 = none), shared by every instance
 * through the "service" preferences.
 */
public class ServiceModel {
    /**
     * Every instance opens the same "service" file, so a value set through one is seen by all.
     */
    private final SPUtils sp = SPUtils.getInstance("service");

    public long getServiceId() {
        return sp.getLong("serviceId", 0);
    }

    public void setServiceId(long serviceId) {
        sp.put("serviceId", serviceId);
    }

    public String getServiceName() {
        // Returns an empty string, not null, when never set.
        return sp.getString("serviceName");
    }

    public void setServiceName(String serviceName) {
        sp.put("serviceName", serviceName);
    }
}
