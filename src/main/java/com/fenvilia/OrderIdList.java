/*
 * One pending order's payload, product, currency and price, matched by product id.
 */
package com.fenvilia;

class OrderIdList {
    public String devOrderId = "";
    public String productId = "";
    public String currency = "";
    public double price = 0;
}
