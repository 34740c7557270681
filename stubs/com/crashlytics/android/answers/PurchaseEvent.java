// Stand-in for Crashlytics Answers' purchase event (not served).
package com.crashlytics.android.answers;

/**
 * Empty in this stub. The real event has put methods for the item, price and outcome.
 */
public class PurchaseEvent {
}
