/*
 * Lists the states and results that a purchase or restore flow can report.
 */
package org.cocos2dx.cpp.billing;

enum PayStatus {
    PaySuccess,
    Paying,
    WaitPay,
    PayFail,

    RetoreSuccess,
    Retoring,
    RetoreFail,

    ProductNoExist,
    NotNetwork,
    NotSupport,
    Initing,
    RemoveAds,
    Other,
}
