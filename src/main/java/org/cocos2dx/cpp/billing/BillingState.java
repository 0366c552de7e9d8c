/*
 * Phase markers that BillingDelegate checks to route callbacks and refuse overlapping requests.
 */
package org.cocos2dx.cpp.billing;

enum BillingState{
    Ready,
    queryConsuming,
    querySubscribing,
    Purchasing,
    Retoring,
}
