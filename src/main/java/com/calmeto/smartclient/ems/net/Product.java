/*
 * Product kinds with numeric codes; the EMS code is sent as the source parameter of the authSource
 * request.
 */
package com.calmeto.smartclient.ems.net;

/**
 * 产品种类定义
 *
 */
public enum Product {
    Solor(0), EMS(1);

    private int code;

    Product(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
