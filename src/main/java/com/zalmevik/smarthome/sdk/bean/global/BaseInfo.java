package com.zalmevik.smarthome.sdk.bean.global;

import java.io.Serializable;

/**
 * Base of the smart-home API's reply beans.
 */
public class BaseInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
