/*
 * Response model that Gson fills from a JSON body, keeping only its "status" value.
 */
package com.galtatra.analytics.customerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomerIOBaseResponse implements Serializable {
    @SerializedName("status")
    private String status;

}
