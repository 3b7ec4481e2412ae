// Stand-in for the Alibaba OpenIM SDK (not served on Maven Central): a customer-service contact to
// open a chat with.
package com.alibaba.mobileim.conversation;

public class EServiceContact {

    private final String serviceId;
    private final int groupId;
    public boolean changeToMainAccount;

    public EServiceContact(String serviceId, int groupId) {
        this.serviceId = serviceId;
        this.groupId = groupId;
    }
}
