/*
 * Stand-in for AppsFlyer's event parameter names in this project.
 */
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";
    public static final String CURRENCY = "af_currency";
    public static final String LEVEL = "af_level";
    public static final String SUCCESS = "af_success";
    public static final String PARAM_1 = "af_param_1";
    public static final String PARAM_2 = "af_param_2";
}
