// Stand-in for Google Play Billing's PurchaseHistoryRecord: what the code reads of a past purchase. The stand-in
// billing client makes none.
package com.android.billingclient.api;

import java.util.List;

public abstract class PurchaseHistoryRecord {

    public abstract List<String> getSkus();

    public abstract String getPurchaseToken();
}
