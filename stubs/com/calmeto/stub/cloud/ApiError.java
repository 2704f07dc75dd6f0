/* Part of the cloud server stand-in (see CloudServer): an error envelope {"err":err,"desc":desc}. */
package com.calmeto.stub.cloud;

public class ApiError extends Exception {
    final int err;
    final String desc;

    public ApiError(int err, String desc) {
        super(desc);
        this.err = err;
        this.desc = desc;
    }
}
